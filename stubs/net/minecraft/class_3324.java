// Stand-in for Minecraft's PlayerManager (class_3324): the server's online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final Map<UUID, class_3222> players;

    // players: the server's map of online players, read through
    public class_3324(Map<UUID, class_3222> players) {
        this.players = players;
    }

    // getPlayer(uuid): null when not online
    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    // getPlayerList
    public List<class_3222> method_14571() {
        return new ArrayList<>(players.values());
    }
}
