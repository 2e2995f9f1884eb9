/*
 * Runs single-player tower battles from lock-in through start to finish. It checks session state,
 * the trainer entity and NPC, floor, streak, battle points, cooldown and the data payloads. Arena
 * cases register a second world and configured arenas, then check teleporting, falling back to the
 * terminal, returning to the saved position, and that a server stop frees arena reservations.
 * Further cases cover a forced battle level, a forced trainer name read from a hand-written data
 * file, and random teams. They also cover the items, AI bias and gimmicks given to trainers on
 * higher floors. The after-each hook empties the arenas and resets the cooldown to 300 seconds.
 */
package battle.tower;

import static battle.tower.TowerTestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import battle.tower.battle.BattleArena;
import battle.tower.battle.BattleTowerManager;
import battle.tower.config.BattleTowerConfig;
import battle.tower.data.BattleSettings;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TowerDataManager;
import battle.tower.entity.BattleTowerTrainerEntity;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.TrainerBattleActor;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoloBattleTest {

    @AfterEach
    void resetConfig() {
        BattleTowerConfig.get().arenas.clear();
        BattleTowerConfig.get().runCooldownSeconds = 300;
    }

    private static PlayerTowerData data(class_3222 player) {
        return TowerDataManager.getPlayerData(player.method_5667());
    }

    private static TrainerNPC trainerOf(class_3222 player) {
        // The opposing trainer is the first actor on side 2.
        return ((TrainerBattleActor) battleOf(player).getSide2().getActors()[0]).getTrainer();
    }

    /**
     * Creates a player with a three-member party locked into singles with the given level and team
     * modes.
     */
    private static class_3222 lockedPlayer(String levelMode, String teamMode) {
        class_3222 player = player(3);
        lockIn(player, "SINGLES", levelMode, teamMode, false, 1);
        return player;
    }

    @Test
    void soloBattleAtTerminalWinRaisesFloorAndStreak() {
        class_3222 player = lockedPlayer("OPEN", "FLOOR");
        start(player);

        BattleTowerManager.BattleTowerSession session = BattleTowerManager.getSession(player.method_5667());
        assertNotNull(session);
        assertEquals(1, session.floor);
        assertEquals("battle.floor", keys(player).get(keys(player).size() - 1));
        // No arena is configured, so the trainer stands on the terminal block and nobody moves.
        assertEquals(10.5, session.trainerEntity.method_23317());
        assertTrue(OVERWORLD.getEntities().contains(session.trainerEntity));
        assertEquals(session.trainerEntity.method_5477().getString(), trainerOf(player).getName().getString());
        // On floor 1, no NPC holds an item from the mega_showdown namespace.
        for (Pokemon npc : trainerOf(player).getTeam()) {
            assertFalse(class_7923.field_41178.method_10221(npc.heldItem().method_7909()).method_12836().equals("mega_showdown"));
        }

        // The win moves the run from floor 1 to floor 2, starts a streak of 1, clears the session
        // and despawns the trainer. The second data payload already carries floor 2.
        finish(player, true);
        assertEquals(2, data(player).getCurrentFloor());
        assertEquals(1, data(player).getCurrentStreak());
        assertNull(BattleTowerManager.getSession(player.method_5667()));
        assertTrue(session.trainerEntity.method_31481());
        assertTrue(keys(player).containsAll(List.of("result.victory", "result.floor_streak")));
        assertEquals(2, payloads(player, BattleTowerNetwork.TowerDataPayload.class).get(1).currentFloor());
    }

    @Test
    void lossEndsRunWithBattlePointsAndCooldown() {
        class_3222 player = lockedPlayer("OPEN", "FLOOR");
        start(player);
        finish(player, true);
        start(player);
        finish(player, false);

        assertFalse(data(player).isRunActive());
        // Losing on floor 2 after one win pays 1 battle point and starts the 300-second cooldown,
        // so more than 290 seconds remain.
        assertEquals(1, data(player).getBattlePoints());
        assertEquals("Battle Points earned: 1", player.getMessages().get(player.getMessages().size() - 1).getString());
        assertTrue(data(player).getRemainingCooldown() > 290);
        List<BattleTowerNetwork.TowerDataPayload> sent = payloads(player, BattleTowerNetwork.TowerDataPayload.class);
        BattleTowerNetwork.TowerDataPayload last = sent.get(sent.size() - 1);
        // The last payload carries a best floor of 2 and 1 battle point.
        assertEquals(List.of(2, 1), List.of(last.bestFloor(), last.battlePoints()));
        assertTrue(last.cooldownSeconds() > 290);

        // During the cooldown a new lock-in is accepted, but the start is refused with the
        // cooldown key and the lock is dropped.
        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        assertTrue(keys(player).contains("run.cooldown"));
        assertFalse(data(player).isPartyLockedIn());
        assertNull(battleOf(player));
    }

    @Test
    void changedPartyIsRefusedAtStart() {
        class_3222 player = lockedPlayer("OPEN", "FLOOR");
        // Giving the first party member a life orb after lock-in makes the party differ from the
        // locked snapshot.
        Cobblemon.INSTANCE.getStorage().getParty(player).get(0)
            .swapHeldItem(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:life_orb"))), false, false);
        start(player);
        assertTrue(keys(player).containsAll(List.of("team.changed", "team.restore")));
        assertNull(battleOf(player));
    }

    @Test
    void arenaTeleportsPlayerAndReturnsThemAfterwards() {
        class_3218 arenaWorld = new class_3218(SERVER, worldKey("battle_tower:arena"));
        SERVER.addWorld(arenaWorld);
        // The hall arena is in the registered world. Its first point gives the player an x of 0.5,
        // and {0, 70, 8} with 180f gives the trainer a z of 8.5 and a yaw of 180.
        BattleTowerConfig.get().arenas.add(new BattleArena("hall", "battle_tower:arena",
            new int[]{0, 70, 0}, new int[]{-2, 70, 0}, new int[]{2, 70, 0}, new int[]{0, 70, 8}, 0f, 180f));
        // This arena names a world that is never added, so it is never used.
        BattleTowerConfig.get().arenas.add(new BattleArena("unloaded", "battle_tower:nowhere",
            new int[]{0, 70, 0}, new int[]{-2, 70, 0}, new int[]{2, 70, 0}, new int[]{0, 70, 8}, 0f, 180f));

        class_3222 first = lockedPlayer("OPEN", "FLOOR");
        // The starting position and angles are set so that the return can be checked against them.
        first.method_14251(OVERWORLD, 3.25, 64, 4.75, 45f, 10f);
        start(first);
        assertSame(arenaWorld, first.method_51469());
        assertEquals(0.5, first.method_23317());
        assertEquals("arena.teleport", keys(first).get(keys(first).size() - 2));
        BattleTowerTrainerEntity trainer = BattleTowerManager.getSession(first.method_5667()).trainerEntity;
        assertEquals(8.5, trainer.method_23321());
        assertEquals(180f, trainer.method_36454());

        // The only other arena's world is not loaded: the second player fights at the terminal.
        class_3222 second = lockedPlayer("OPEN", "FLOOR");
        start(second);
        assertSame(OVERWORLD, second.method_51469());
        assertTrue(keys(second).contains("arena.fallback_terminal"));

        // Finishing sends the first player back to the overworld at x 3.25 with yaw 45, where it
        // stood before the start.
        finish(first, true);
        assertSame(OVERWORLD, first.method_51469());
        assertEquals(3.25, first.method_23317());
        assertEquals(45f, first.method_36454());

        // The arena is free again; a stopping server drops every reservation.
        start(first);
        assertSame(arenaWorld, first.method_51469());
        // The first player still holds the arena, but stopping the server frees it, so the third
        // player is also sent there.
        SERVER.stop();
        class_3222 third = lockedPlayer("OPEN", "FLOOR");
        start(third);
        assertSame(arenaWorld, third.method_51469());
        // Each run is closed so no session carries over into other tests.
        finish(first, false);
        finish(second, false);
        finish(third, false);
    }

    @Test
    void forcedLevelAppliesToBattleAndLeavesPartyLevels() {
        class_3222 player = lockedPlayer("LEVEL_100", "FLOOR");
        start(player);
        PokemonBattle battle = battleOf(player);
        // LEVEL_100 sets the format's adjust level, and each of the player's battle Pokemon is at
        // level 100. The party Pokemon is still at level 50 after the battle.
        assertEquals(100, battle.getFormat().getAdjustLevel());
        for (BattlePokemon pokemon : battle.getSide1().getActors()[0].getPokemonList()) {
            assertEquals(100, pokemon.getEffectedPokemon().getLevel());
        }
        finish(player, true);
        assertEquals(50, Cobblemon.INSTANCE.getStorage().getParty(player).get(0).getLevel());
    }

    @Test
    void forcedTeamNameFromSavedDataIsFoughtOnce() throws Exception {
        class_3222 player = player(3);
        Path file = Platform.getGameFolder().resolve("battle_tower/playerdata/" + player.method_5667() + ".json");
        Files.createDirectories(file.getParent());
        // The file is written before any data is loaded for this player, so the forced name is
        // read from it.
        Files.writeString(file, "{\"forcedTeamName\": \"Veteran Oskar\"}");

        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        assertEquals("Veteran Oskar", trainerOf(player).getName().getString());
        // The start consumes the forced name, so a second consume returns null.
        assertNull(data(player).consumeForcedTeamName());
        finish(player, false);
    }

    @Test
    void randomTeamHasSixDistinctUnrestrictedSpecies() {
        class_3222 player = lockedPlayer("OPEN", "RANDOM");
        assertEquals(BattleSettings.TeamMode.RANDOM, data(player).getBattleSettings().getTeamMode());
        start(player);
        Set<String> species = new HashSet<>();
        for (Pokemon pokemon : trainerOf(player).getTeam()) {
            species.add(pokemon.getSpecies().getName());
            // Random team mode draws six different species, none labelled legendary, mythical,
            // ultra_beast or paradox.
            assertTrue(pokemon.getSpecies().getLabels().stream().noneMatch(Set.of("legendary", "mythical", "ultra_beast", "paradox")::contains));
        }
        assertEquals(6, species.size());
        finish(player, false);
    }

    @Test
    void higherFloorsGiveTrainerItemsStrongerAiAndGimmicks() {
        class_3222 player = lockedPlayer("OPEN", "FLOOR");
        PlayerTowerData data = data(player);
        data.startRun();
        // Eleven wins put the run on floor 12.
        for (int i = 1; i < 12; i++) {
            data.onWin();
        }
        start(player);
        TrainerNPC trainer = trainerOf(player);
        // On floor 12 the trainer's bag holds exactly these four items and the AI move bias is
        // 0.75. The lead Pokemon is set for a Z-move rather than Dynamax.
        assertEquals(Set.of("cobblemon:potion", "cobblemon:super_potion", "cobblemon:hyper_potion", "cobblemon:full_heal"), trainer.getBag().getItems().keySet());
        assertEquals(0.75, trainer.getAI().getConfig().getMoveBias());
        assertTrue(trainer.getGimmicks().get(trainer.getTeam()[0]).isZMove());
        assertFalse(trainer.getGimmicks().get(trainer.getTeam()[0]).isDynamax());
        finish(player, false);
    }
}
