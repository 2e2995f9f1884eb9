/*
 * Keeps one PlayerTowerData per player in a static cache, reading it from that player's JSON file
 * on first request. savePlayerData writes the cached object back as pretty-printed JSON.
 * getPlayerData returns the cached object itself, so changes made to it are what a later save
 * writes. Nothing here evicts entries.
 */
package battle.tower.data;

import battle.tower.BattleTower;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Loads and saves each player's tower data under <game folder>/battle_tower/playerdata/<uuid>.json.
 */
public class TowerDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<UUID, PlayerTowerData> cache = new HashMap<>();

    public static PlayerTowerData getPlayerData(UUID playerId) {
        return cache.computeIfAbsent(playerId, TowerDataManager::load);
    }

    public static void savePlayerData(UUID playerId) {
        // A player who was never loaded has no entry, so nothing is written rather than writing
        // defaults.
        PlayerTowerData data = cache.get(playerId);
        if (data == null) {
            return;
        }
        Path file = fileFor(playerId);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // Failures are logged, not thrown, and the cached data stays in memory.
            BattleTower.LOGGER.error("Failed to save tower data for {}", playerId, e);
        }
    }

    private static PlayerTowerData load(UUID playerId) {
        Path file = fileFor(playerId);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                PlayerTowerData data = GSON.fromJson(reader, PlayerTowerData.class);
                // Gson gives null for an empty file; that case, a missing file and a read error
                // all fall through to fresh default data.
                if (data != null) {
                    return data;
                }
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to load tower data for {}, starting fresh", playerId, e);
            }
        }
        return new PlayerTowerData();
    }

    private static Path fileFor(UUID playerId) {
        return Platform.getGameFolder().resolve("battle_tower").resolve("playerdata").resolve(playerId + ".json");
    }
}
