/*
 * Covers ending runs through the forfeit payload and pairing players for co-op doubles. Forfeits
 * are checked in three situations: mid-battle, with no run at all, and with only a lock held. The
 * co-op case checks that waiting players pair only when their level modes match, and that the pair
 * shares one multi battle with two actors on each side. It also checks that a win advances both
 * players and that leaving the server removes a player from the queue.
 */
package battle.tower;

import static battle.tower.TowerTestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import battle.tower.battle.BattleTowerManager;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TowerDataManager;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.gitlab.srcmc.rctapi.api.battle.TrainerBattleActor;

import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ForfeitAndCoopTest {

    private static PlayerTowerData data(class_3222 player) {
        return TowerDataManager.getPlayerData(player.method_5667());
    }

    @Test
    void forfeitEndsBattleAndPaysBattlePoints() {
        class_3222 player = player(3);
        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        // One win first puts the forfeit on floor 2, so it pays 1 battle point.
        finish(player, true);
        start(player);
        PokemonBattle battle = battleOf(player);
        BattleTowerManager.BattleTowerSession session = BattleTowerManager.getSession(player.method_5667());

        send(player, new BattleTowerNetwork.ForfeitRunPayload());
        assertTrue(battle.isEnded());
        assertTrue(session.trainerEntity.method_31481());
        assertFalse(data(player).isRunActive());
        assertEquals(1, data(player).getBattlePoints());
        // The last two messages must come in this order: the forfeit notice, then the points
        // earned.
        assertEquals(List.of("run.forfeited", "result.bp_earned"), keys(player).subList(keys(player).size() - 2, keys(player).size()));
        // The battle id is unregistered from the tower as well as ended.
        assertFalse(BattleTowerManager.isBattleTowerBattle(battle.getBattleId()));
    }

    @Test
    void forfeitWithoutRunReleasesLockOrSaysNoRun() {
        class_3222 player = player(3);
        // With neither a run nor a lock, the only response is the no-run key.
        send(player, new BattleTowerNetwork.ForfeitRunPayload());
        assertEquals(List.of("run.no_active"), keys(player));

        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        // With a lock but no started run, a forfeit only releases the lock and sets no cooldown.
        send(player, new BattleTowerNetwork.ForfeitRunPayload());
        assertFalse(data(player).isPartyLockedIn());
        assertEquals(0, data(player).getRemainingCooldown());
    }

    @Test
    void coopPairsTwoWaitingPlayersIntoOneMultiBattle() {
        class_3222 first = player(3);
        class_3222 other = player(3);
        class_3222 second = player(3);
        lockIn(first, "COOP_DOUBLES", "OPEN", "FLOOR", false, 1);
        lockIn(other, "COOP_DOUBLES", "LEVEL_50", "FLOOR", false, 1);
        lockIn(second, "COOP_DOUBLES", "OPEN", "FLOOR", false, 1);

        start(first);
        assertNull(battleOf(first));
        assertTrue(keys(first).contains("coop.waiting"));
        // Another level mode does not match.
        start(other);
        assertNull(battleOf(other));

        // This player has the same modes as the first, so the pair forms here and the LEVEL_50
        // player keeps waiting.
        start(second);
        PokemonBattle battle = battleOf(first);
        assertSame(battle, battleOf(second));
        assertNull(battleOf(other));
        assertEquals(2, battle.getSide1().getActors().length);
        assertEquals(2, battle.getSide2().getActors().length);
        // Side 2 holds two trainer actors, and the second one's team has three Pokemon.
        assertEquals(3, ((TrainerBattleActor) battle.getSide2().getActors()[1]).getTrainer().getTeam().length);
        assertTrue(keys(first).containsAll(List.of("battle.coop_floor", "battle.partner")));

        // Winning the shared battle and ticking moves both players to floor 2 and clears their
        // sessions.
        battle.winWith(battle.getSide1());
        SERVER.tick();
        assertEquals(2, data(first).getCurrentFloor());
        assertEquals(2, data(second).getCurrentFloor());
        assertFalse(BattleTowerManager.hasActiveSession(second.method_5667()));

        // A player who leaves the server leaves the queue too.
        SERVER.removePlayer(other);
        class_3222 late = player(3);
        lockIn(late, "COOP_DOUBLES", "LEVEL_50", "FLOOR", false, 1);
        // With the other LEVEL_50 player gone, the new LEVEL_50 entrant finds no partner and gets
        // no battle.
        start(late);
        assertNull(battleOf(late));
    }
}
