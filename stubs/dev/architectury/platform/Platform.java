// Stand-in for Architectury's Platform: the game folder and which mods are loaded. The host sets
// both; the game folder is a new temporary folder unless set.
package dev.architectury.platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Platform {
    private static final Set<String> LOADED_MODS = ConcurrentHashMap.newKeySet();
    private static Path gameFolder;

    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }

    public static synchronized Path getGameFolder() {
        if (gameFolder == null) {
            try {
                gameFolder = Files.createTempDirectory("game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gameFolder;
    }

    // made when first asked for, as the loader does
    public static Path getConfigFolder() {
        Path config = getGameFolder().resolve("config");
        try {
            return Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // host-side
    public static void setModLoaded(String id, boolean loaded) {
        if (loaded) {
            LOADED_MODS.add(id);
        } else {
            LOADED_MODS.remove(id);
        }
    }

    // host-side
    public static synchronized void setGameFolder(Path folder) {
        gameFolder = folder;
    }
}
