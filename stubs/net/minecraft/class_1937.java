// Stand-in for Minecraft's World (class_1937): its key, its entities, the chunks asked for and
// its weather properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    final MinecraftServer server;
    final List<class_1297> entities = new ArrayList<>();
    private final class_5321<class_1937> key;
    private final Set<Long> loadedChunks = new HashSet<>();
    private final class_5268 properties = new class_5268();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    // getRegistryKey
    public class_5321<class_1937> method_27983() {
        return key;
    }

    // spawnEntity: a removed entity or one already here is refused
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.contains(entity)) {
            return false;
        }
        entity.world = this;
        entities.add(entity);
        return true;
    }

    // getChunk(chunkX, chunkZ): loads the chunk, which stays loaded
    public void method_8497(int chunkX, int chunkZ) {
        loadedChunks.add(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL));
    }

    // getLevelProperties
    public class_5268 method_8401() {
        return properties;
    }

    // host-side: the entities in this world that are not removed
    public List<class_1297> getEntities() {
        List<class_1297> live = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!entity.method_31481()) {
                live.add(entity);
            }
        }
        return live;
    }
}
