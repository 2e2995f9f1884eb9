/*
 * Drives boss-floor encounters end to end through the test host. Players lock in for the BOSS
 * mode, optionally have wins replayed onto their run data to reach a floor, start, and then the
 * boss is knocked out tick by tick until its battle ends. In a two-player group, each player gets
 * their own battle against one shared boss Pokemon whose health pool is drained across both
 * battles. Further cases check how a loss, a forfeit or a disconnect by one participant ends or
 * spares the others' runs. The last cases cover the two-phase Giratina fight on floor 33, with its
 * weather, status effect and client payloads.
 */
package battle.tower;

import static battle.tower.TowerTestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import battle.tower.battle.BattleTowerManager;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TowerDataManager;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_5268;

import org.junit.jupiter.api.Test;

class BossBattleTest {

    private static PlayerTowerData data(class_3222 player) {
        return TowerDataManager.getPlayerData(player.method_5667());
    }

    /**
     * Builds a locked-in boss player whose party is sized 6 / players: six for a solo boss and
     * three each for a pair. It moves the run to the given floor by starting a run and recording
     * floor - 1 wins, so floor 33 takes 32 calls to onWin.
     */
    private static class_3222 bossPlayer(int players, int floor) {
        class_3222 player = player(6 / players);
        lockIn(player, "BOSS", "OPEN", "FLOOR", false, players);
        if (floor > 1) {
            data(player).startRun();
            for (int i = 1; i < floor; i++) {
                data(player).onWin();
            }
        }
        return player;
    }

    private static Pokemon boss(class_3222 player) {
        return BattleTowerManager.getSession(player.method_5667()).opponentTeam[0];
    }

    /**
     * Finds the spawned entity carrying this exact boss object in the overworld. A null result
     * means the boss has been despawned, which the group test relies on.
     */
    private static PokemonEntity bossEntity(Pokemon boss) {
        for (class_1297 entity : OVERWORLD.getEntities()) {
            if (entity instanceof PokemonEntity pokemonEntity && pokemonEntity.getPokemon() == boss) {
                return pokemonEntity;
            }
        }
        return null;
    }

    /**
     * Knocks the boss out in its battles until the shared pool is gone. Returns the hits needed.
     */
    private static int defeat(Pokemon boss, PokemonBattle battle) {
        // Each pass knocks the current boss out and ticks once so the server handles the faint;
        // counting stops only when the battle reports that it has ended.
        int hits = 0;
        while (!battle.isEnded()) {
            boss.setCurrentHealth(0);
            SERVER.tick();
            hits++;
        }
        return hits;
    }

    @Test
    void soloBossSharedPoolIsDrainedAndRefilledUntilWon() {
        class_3222 player = bossPlayer(1, 1);
        start(player);
        Pokemon boss = boss(player);
        PokemonEntity entity = bossEntity(boss);
        assertEquals("G-Max Meowth", entity.method_5477().getString());
        assertTrue(entity.method_6059(class_1294.field_5912));
        assertTrue(BattleTowerManager.isPlayerInActiveBossEncounter(player.method_5667()));

        // Damage is taken from the shared pool rather than from the boss. After one tick the boss
        // is back at full health, so those 10 points came out of the pool.
        boss.setCurrentHealth(boss.getMaxHealth() - 10);
        SERVER.tick();
        assertEquals(boss.getMaxHealth(), boss.getCurrentHealth());

        // The pool is 20 times the boss's health on floor 1, less the 10 already taken.
        assertEquals(20, defeat(boss, battleOf(player)));
        assertTrue(entity.method_31481());
        // The win moves the run from floor 1 to floor 2 and removes the session.
        assertEquals(2, data(player).getCurrentFloor());
        assertFalse(BattleTowerManager.hasActiveSession(player.method_5667()));
    }

    @Test
    void bossGroupLosesWhenEveryParticipantIsOut() {
        class_3222 first = bossPlayer(2, 1);
        class_3222 single = bossPlayer(1, 1);
        class_3222 second = bossPlayer(2, 1);
        start(first);
        // With only one of the two required players started, the first player waits and has no
        // battle.
        assertTrue(keys(first).contains("boss.waiting"));
        assertNull(battleOf(first));

        start(second);
        // Each member gets a separate battle, while both sessions point at the same boss Pokemon
        // object.
        PokemonBattle firstBattle = battleOf(first);
        PokemonBattle secondBattle = battleOf(second);
        assertNotNull(firstBattle);
        assertNotSame(firstBattle, secondBattle);
        Pokemon boss = boss(first);
        assertSame(boss, boss(second));
        // The player locked in for a one-player boss is not pulled into the pair's group, even
        // though it locked in between them.
        assertNull(battleOf(single));

        // The first loses their battle; the fight goes on for the second, who then forfeits.
        finish(first, false);
        // Losing alone does not end the first player's run while a partner still fights.
        assertTrue(data(first).isRunActive());
        assertFalse(secondBattle.isEnded());
        send(second, new BattleTowerNetwork.ForfeitRunPayload());

        assertTrue(secondBattle.isEnded());
        // The forfeit by the last participant still fighting ends every run in the group and
        // despawns the boss.
        assertFalse(data(first).isRunActive());
        assertFalse(data(second).isRunActive());
        assertTrue(keys(second).contains("result.defeat"));
        assertNull(bossEntity(boss));
    }

    @Test
    void bossForfeitEndsThatRunWhileThePartnerWinsOn() {
        class_3222 quitter = bossPlayer(2, 3);
        class_3222 partner = bossPlayer(2, 3);
        start(quitter);
        start(partner);
        // The forfeit at floor 3 pays 2 battle points, one per floor cleared, and ends only the
        // quitter's run.
        send(quitter, new BattleTowerNetwork.ForfeitRunPayload());
        assertFalse(data(quitter).isRunActive());
        assertEquals(2, data(quitter).getBattlePoints());
        assertTrue(keys(quitter).contains("result.defeat"));

        // The partner still beats the shared boss alone. The win moves the partner to floor 4,
        // while the quitter stays at floor 3 and gets no victory message.
        defeat(boss(partner), battleOf(partner));
        assertEquals(4, data(partner).getCurrentFloor());
        assertEquals(3, data(quitter).getCurrentFloor());
        assertFalse(keys(quitter).contains("result.victory"));
    }

    @Test
    void giratinaChangesFormThenOriginPhaseDecidesTheFloor() throws InterruptedException {
        class_3222 player = bossPlayer(1, 33);
        start(player);
        // A solo start on floor 33 sends one phase-one payload and spawns a boss without the
        // origin-forme aspect.
        assertEquals(1, payloads(player, BattleTowerNetwork.GiratinaPhase1Payload.class).size());
        Pokemon phaseOne = boss(player);
        assertFalse(phaseOne.getAspects().contains("origin-forme"));

        // Beating phase one does not clear the floor, which stays at 33. Instead it applies
        // thunder, a status effect on the player, one phase-two payload and exactly one
        // screen-shake payload.
        defeat(phaseOne, battleOf(player));
        class_5268 weather = player.method_51469().method_8401();
        assertTrue(weather.isThundering());
        assertTrue(player.method_6059(class_1294.field_38092));
        assertEquals(1, payloads(player, BattleTowerNetwork.GiratinaPhase2Payload.class).size());
        assertEquals(List.of(new BattleTowerNetwork.BossScreenShakePayload(46, 1.7f, 0.95f)),
            payloads(player, BattleTowerNetwork.BossScreenShakePayload.class));
        assertEquals(33, data(player).getCurrentFloor());

        // Waits in real time before ticking. After that tick, a new boss object with the
        // origin-forme aspect is in a battle.
        Thread.sleep(3300);
        SERVER.tick();
        Pokemon origin = boss(player);
        assertTrue(origin.getAspects().contains("origin-forme"));
        assertNotNull(battleOf(player));

        // Only the defeat in phase two advances to floor 34, and it also undoes the thunder, the
        // status effect and the music.
        defeat(origin, battleOf(player));
        assertEquals(34, data(player).getCurrentFloor());
        assertFalse(weather.isThundering());
        assertFalse(player.method_6059(class_1294.field_38092));
        assertEquals(1, payloads(player, BattleTowerNetwork.GiratinaStopMusicPayload.class).size());
    }

    @Test
    void disconnectDuringGiratinaChangeCancelsGroupAsLoss() throws InterruptedException {
        class_3222 first = bossPlayer(2, 33);
        class_3222 second = bossPlayer(2, 33);
        start(first);
        start(second);
        PokemonBattle battle = battleOf(first);
        // Phase one is beaten in the first player's battle, which leaves the group between phases
        // with the runs still active.
        defeat(boss(first), battle);
        assertTrue(data(first).isRunActive());

        // A disconnect in that gap ends both runs as a loss. The first player gets 32 points, one
        // per floor cleared below 33, along with a chat message.
        SERVER.removePlayer(second);
        assertFalse(data(first).isRunActive());
        assertFalse(data(second).isRunActive());
        assertEquals(32, data(first).getBattlePoints());
        assertTrue(first.getMessages().stream().anyMatch(m -> m.getString().startsWith("A participant disconnected")));

        // After the same real-time wait and tick, the cancelled group gets no origin battle and
        // keeps no session.
        Thread.sleep(3300);
        SERVER.tick();
        assertNull(battleOf(first));
        assertFalse(BattleTowerManager.hasActiveSession(first.method_5667()));
    }
}
