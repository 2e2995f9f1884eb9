package battle.tower.config;

import battle.tower.BattleTower;
import battle.tower.battle.BattleArena;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Server settings from config/battle_tower.json, written with the defaults when absent.
 */
public class BattleTowerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static BattleTowerConfig instance;

    // Restricted Pokemon a team may bring when legendaries are not allowed.
    public int maxLegendaries = 0;
    // When false, NPC trainers lose their mega stones before battle.
    public boolean allowNpcMega = false;
    // Species refused at lock-in unless legendaries are allowed; case-insensitive.
    public List<String> bannedPokemon = new ArrayList<>();
    // Wait after a run ends before the next may start.
    public int runCooldownSeconds = 300;
    public List<BattleArena> arenas = new ArrayList<>();

    public static BattleTowerConfig get() {
        if (instance == null) {
            instance = load(Platform.getConfigFolder().resolve("battle_tower.json"), BattleTowerConfig.class, new BattleTowerConfig());
        }
        return instance;
    }

    public boolean isPokemonBanned(String speciesName) {
        for (String banned : bannedPokemon) {
            if (banned.equalsIgnoreCase(speciesName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a config file, or writes the defaults to it when it does not exist yet. A file that
     * cannot be read gives the defaults.
     */
    static <T> T load(Path file, Class<T> type, T defaults) {
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    T loaded = GSON.fromJson(reader, type);
                    return loaded != null ? loaded : defaults;
                }
            }
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(defaults, writer);
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to load config {}, using defaults", file, e);
        }
        return defaults;
    }
}
