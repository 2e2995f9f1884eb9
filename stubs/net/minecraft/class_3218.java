// Stand-in for Minecraft's ServerWorld (class_3218): a world on the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key);
    }

    // getScoreboard: the server's scoreboard, shared by every world
    public class_2995 method_14170() {
        return server.method_3845();
    }

    // spawnParticles: particles are sent to the players within 32 blocks; returns how many
    public int method_14199(class_2394 effect, double x, double y, double z, int count,
                            double deltaX, double deltaY, double deltaZ, double speed) {
        int players = 0;
        for (class_1297 entity : getEntities()) {
            class_243 pos = entity.method_19538();
            double dx = pos.field_1352 - x, dy = pos.field_1351 - y, dz = pos.field_1350 - z;
            if (entity instanceof class_3222 && dx * dx + dy * dy + dz * dz < 32 * 32) {
                players++;
            }
        }
        return players;
    }

    // playSound: only clients hear sounds, the server keeps nothing
    public void method_60511(class_1297 source, double x, double y, double z, class_3414 sound,
                             class_3419 category, float volume, float pitch) {
    }
}
