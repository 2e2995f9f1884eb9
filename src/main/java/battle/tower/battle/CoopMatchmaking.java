/*
 * Pairs two players for a coop battle through a MatchQueue of its own. The queue key is the list
 * of battle mode and level mode, and the queue is asked for one partner. A match returns the
 * partner's terminal and the position and view it queued from, so each player's way back is known.
 * Without a match the caller is left waiting in the queue.
 */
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
 * Pairs two players for a coop battle: same battle mode and level mode.
 */
public class CoopMatchmaking {

    /**
     * Separate from the boss queue, so coop and boss waiters never match each other.
     */
    private static final MatchQueue QUEUE = new MatchQueue();

    public record CoopMatchResult(class_3222 partner, class_5321<class_1937> partnerTerminalDimension,
                                  class_2338 partnerTerminalPos, class_243 partnerReturnPos,
                                  float partnerReturnYaw, float partnerReturnPitch) {
        public boolean hasPartner() {
            return partner != null;
        }
    }

    /**
     * Returns the first compatible waiting partner, taken off the queue. Without one the player
     * waits and is told so.
     */
    public static CoopMatchResult joinQueue(class_3222 player, BattleSettings settings, int floor,
                                            class_5321<class_1937> terminalDim, class_2338 terminalPos) {
        // List equality compares elements in order: two players with the same battle mode and
        // level mode match, and a different level mode alone keeps them apart.
        List<MatchQueue.Waiting> match = QUEUE.match(player,
            List.of(settings.getBattleMode(), settings.getLevelMode()), 1, terminalDim, terminalPos);
        // Null means the caller is now queued at its current position, so a later join by another
        // player can pick it.
        if (match == null) {
            player.method_43496(TranslationHelper.translate("coop.waiting").method_27692(class_124.field_1054));
            // hasPartner is false here; the zero yaw and pitch carry no position.
            return new CoopMatchResult(null, null, null, null, 0, 0);
        }
        // The queue was asked for one partner, so the list has exactly one entry.
        MatchQueue.Waiting partner = match.get(0);
        return new CoopMatchResult(partner.player(), partner.terminalDimension(), partner.terminalPos(),
            partner.returnPos(), partner.returnYaw(), partner.returnPitch());
    }

    public static void leaveQueue(class_3222 player) {
        QUEUE.remove(player);
    }
}
