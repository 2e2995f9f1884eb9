/*
 * Chooses an arena and turns its config into world data. selectArena walks the configured arenas
 * in config order and returns the first whose id is not in the caller's occupied set. When it
 * finds none, it gives one of two failure reasons. buildPositions converts an arena's coordinate
 * arrays into block positions and its dimension id into a world key, without checking that the
 * world exists.
 */
package battle.tower.battle;

import battle.tower.config.BattleTowerConfig;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Picks a free configured arena and turns its config into world positions.
 */
public class BattleArenaService {

    /**
     * The two reasons let a caller tell an empty config from a config whose arenas are all taken.
     */
    public enum SelectionFailure { NO_ARENAS_CONFIGURED, NO_AVAILABLE_ARENAS }

    /**
     * Every return of selectArena sets exactly one of arena and failure.
     */
    public record SelectionOutcome(BattleArena arena, SelectionFailure failure) {
        public boolean hasArena() {
            return arena != null;
        }
    }

    public record ArenaPositions(
        class_5321<class_1937> dimension,
        class_2338 soloPlayerPos,
        class_2338 coopPlayerOnePos,
        class_2338 coopPlayerTwoPos,
        class_2338 npcPos,
        float playerYaw,
        float npcYaw
    ) {}

    /**
     * The first configured arena that is not occupied. An arena whose world is not loaded is
     * still picked; the teleport then fails and the manager falls back to the terminal.
     */
    public static SelectionOutcome selectArena(MinecraftServer server, Set<String> occupiedIds) {
        List<BattleArena> arenas = BattleTowerConfig.get().arenas;
        // A JSON null for arenas is treated like an empty list.
        if (arenas == null || arenas.isEmpty()) {
            return new SelectionOutcome(null, SelectionFailure.NO_ARENAS_CONFIGURED);
        }
        // Config order is priority: with arenas a, b and c and only a occupied, b is returned.
        for (BattleArena arena : arenas) {
            if (!occupiedIds.contains(arena.id())) {
                return new SelectionOutcome(arena, null);
            }
        }
        return new SelectionOutcome(null, SelectionFailure.NO_AVAILABLE_ARENAS);
    }

    public static ArenaPositions buildPositions(BattleArena arena) {
        return new ArenaPositions(
            dimensionKey(arena),
            toBlockPos(arena.soloPlayerPos()),
            toBlockPos(arena.coopPlayerOnePos()),
            toBlockPos(arena.coopPlayerTwoPos()),
            toBlockPos(arena.npcPos()),
            arena.playerYaw(),
            arena.npcYaw()
        );
    }

    private static class_5321<class_1937> dimensionKey(BattleArena arena) {
        // An id such as "minecraft:overworld" becomes a key in the dimension registry; nothing
        // here checks that this world is loaded.
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(arena.dimension()));
    }

    private static class_2338 toBlockPos(int[] pos) {
        // Reads the first three elements as x, y and z; an array with fewer than three elements
        // throws ArrayIndexOutOfBoundsException.
        return new class_2338(pos[0], pos[1], pos[2]);
    }
}
