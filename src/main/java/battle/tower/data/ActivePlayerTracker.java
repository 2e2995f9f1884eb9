/*
 * Holds the players now in a tower run in a static map keyed by UUID. updateSession replaces a
 * player's whole entry and removeSession drops it. getActivePlayers hands out a copied list, which
 * NetworkHelper sends to clients.
 */
package battle.tower.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Players currently in a tower run, as shown to every client.
 */
public class ActivePlayerTracker {

    public record ActivePlayer(UUID uuid, String name, int floor, String mode) {}

    /**
     * Insertion-ordered, so updating a player who is already present keeps their first position in
     * the list.
     */
    private static final Map<UUID, ActivePlayer> sessions = new LinkedHashMap<>();

    public static void updateSession(UUID playerId, String name, int floor, String mode) {
        sessions.put(playerId, new ActivePlayer(playerId, name, floor, mode));
    }

    public static void removeSession(UUID playerId) {
        sessions.remove(playerId);
    }

    public static List<ActivePlayer> getActivePlayers() {
        return new ArrayList<>(sessions.values());
    }
}
