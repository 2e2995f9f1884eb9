package battle.tower.battle;

import battle.tower.data.BattleSettings;
import battle.tower.util.TranslationHelper;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Groups players for a shared boss battle by the boss player count (2 or 3).
 */
public class BossMatchmaking {

    private static final MatchQueue QUEUE = new MatchQueue();

    public record QueuedPartner(class_3222 player, class_5321<class_1937> terminalDimension, class_2338 terminalPos,
                                class_243 returnPos, float returnYaw, float returnPitch) {}

    public record BossMatchResult(List<QueuedPartner> partners) {
        public boolean hasMatch() {
            return !partners.isEmpty();
        }
    }

    /**
     * Returns the other members of a full group, taken off the queue, once count - 1 compatible
     * players wait. Until then the player waits and is told how many more are needed.
     */
    public static BossMatchResult joinQueue(class_3222 player, BattleSettings settings, int floor,
                                            class_5321<class_1937> terminalDim, class_2338 terminalPos) {
        int playerCount = Math.max(1, Math.min(3, settings.getBossPlayerCount()));
        List<MatchQueue.Waiting> match = QUEUE.match(player, playerCount, playerCount - 1, terminalDim, terminalPos);
        if (match == null) {
            player.method_43496(TranslationHelper.translate("boss.waiting", playerCount - QUEUE.countWaiting(playerCount))
                .method_27692(class_124.field_1054));
            return new BossMatchResult(List.of());
        }
        return new BossMatchResult(match.stream()
            .map(w -> new QueuedPartner(w.player(), w.terminalDimension(), w.terminalPos(),
                w.returnPos(), w.returnYaw(), w.returnPitch()))
            .toList());
    }

    public static void leaveQueue(class_3222 player) {
        QUEUE.remove(player);
    }
}
