package battle.tower.battle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * A queue of players waiting at a terminal for partners, shared by coop and boss matchmaking.
 * Players only match others queued under an equal key.
 */
class MatchQueue {

    record Waiting(class_3222 player, Object key, class_5321<class_1937> terminalDimension, class_2338 terminalPos,
                   class_243 returnPos, float returnYaw, float returnPitch) {}

    private final List<Waiting> waiting = new ArrayList<>();

    /**
     * Takes the first `count` waiting players with the same key off the queue (the caller leaves it
     * too) and returns them. With fewer, the caller is queued (a second join replaces its entry)
     * with its current position and view, and null is returned. Players who left the server are
     * dropped.
     */
    List<Waiting> match(class_3222 player, Object key, int count,
                        class_5321<class_1937> terminalDimension, class_2338 terminalPos) {
        waiting.removeIf(w -> w.player().method_31481());
        List<Waiting> found = new ArrayList<>();
        for (Waiting w : waiting) {
            if (found.size() < count && w.key().equals(key) && !w.player().method_5667().equals(player.method_5667())) {
                found.add(w);
            }
        }
        remove(player);
        if (found.size() == count) {
            waiting.removeAll(found);
            return found;
        }
        waiting.add(new Waiting(player, key, terminalDimension, terminalPos,
            player.method_19538(), player.method_36454(), player.method_36455()));
        return null;
    }

    /**
     * How many players wait under this key.
     */
    int countWaiting(Object key) {
        return (int) waiting.stream().filter(w -> w.key().equals(key)).count();
    }

    void remove(class_3222 player) {
        waiting.removeIf(w -> w.player().method_5667().equals(player.method_5667()));
    }
}
