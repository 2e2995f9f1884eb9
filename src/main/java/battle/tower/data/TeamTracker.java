package battle.tower.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The trainers each player has met in the current run, by name. Kept in memory only.
 */
public class TeamTracker {
    private static final Map<UUID, Set<String>> usedTeams = new HashMap<>();

    public static void markTeamUsed(UUID playerId, String trainerName) {
        usedTeams.computeIfAbsent(playerId, id -> new HashSet<>()).add(trainerName);
    }

    public static boolean hasUsedTeam(UUID playerId, String trainerName) {
        Set<String> used = usedTeams.get(playerId);
        return used != null && used.contains(trainerName);
    }

    public static void clearUsedTeams(UUID playerId) {
        usedTeams.remove(playerId);
    }
}
