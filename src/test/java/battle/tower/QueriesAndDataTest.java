/*
 * Checks the manager's lookup and cleanup calls against live sessions, and that a locked team is
 * restored from its saved JSON file. It also checks the floor team tables and the item-use table.
 * Sessions are dropped either by battle id or by player id. Both leave the battle object itself
 * open, so the test ends it by hand.
 */
package battle.tower;

import static battle.tower.TowerTestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import architectury_inject_cobblemon_battle_tower_common_96be1bdce24d4d4d9ac58e28fba7ab7a_6e5c4e46049e0e27791cbf894375a8fea8a0d977036d42df1aa48fc4091f2a72cobblemon_battle_towercommon1814devjar.PlatformMethods;
import battle.tower.battle.BattleTowerManager;
import battle.tower.config.ItemUsageConfig;
import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.BattleTowerTeams;
import battle.tower.data.TowerDataManager;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class QueriesAndDataTest {

    @Test
    void queriesAndCleanupsFollowTheSessions() {
        class_3222 player = player(3);
        class_3222 watcher = player(3);
        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        // The battle id is the key for the battle-level queries below.
        UUID battleId = battleOf(player).getBattleId();

        assertTrue(BattleTowerManager.hasActiveSession(player.method_5667()));
        assertTrue(BattleTowerManager.isBattleTowerBattle(battleId));
        assertFalse(BattleTowerManager.isBossEncounterBattle(battleId));
        assertFalse(BattleTowerManager.isPlayerInActiveBossEncounter(player.method_5667()));
        // Every online player hears who is climbing.
        assertTrue(payloads(watcher, BattleTowerNetwork.ActivePlayersPayload.class).get(0).players()
            .contains(new ActivePlayerTracker.ActivePlayer(player.method_5667(), player.method_5820(), 1, "SINGLES")));

        // A second start while the session exists is refused.
        start(player);
        assertTrue(keys(player).contains("battle.already_in_battle"));

        // Removing by battle id unregisters the session and the battle id. The battle object stays
        // open, so battleOf still returns it and the test ends it.
        BattleTowerManager.removeSessionsForBattle(battleId);
        assertFalse(BattleTowerManager.hasActiveSession(player.method_5667()));
        assertFalse(BattleTowerManager.isBattleTowerBattle(battleId));
        // A fresh broadcast sends a list in which the removed player no longer appears.
        BattleTowerManager.broadcastActivePlayersToAll(SERVER);
        BattleTowerNetwork.ActivePlayersPayload last = payloads(watcher, BattleTowerNetwork.ActivePlayersPayload.class)
            .get(payloads(watcher, BattleTowerNetwork.ActivePlayersPayload.class).size() - 1);
        assertTrue(last.players().stream().noneMatch(p -> p.uuid().equals(player.method_5667())));
        battleOf(player).end();

        start(player);
        UUID next = battleOf(player).getBattleId();
        // Removing by player id has the same effect on the new battle.
        BattleTowerManager.removeSession(player.method_5667());
        assertNull(BattleTowerManager.getSession(player.method_5667()));
        assertFalse(BattleTowerManager.isBattleTowerBattle(next));
        battleOf(player).end();
        assertEquals("fabric", PlatformMethods.getCurrentTarget());
    }

    @Test
    void lockedTeamSurvivesSaveAndReload() throws Exception {
        class_3222 saved = player(3);
        lockIn(saved, "SINGLES", "OPEN", "FLOOR", false, 1);

        // A second player holding the same Pokemon, whose data is the saved file: the rebuilt
        // snapshot must match the party.
        class_3222 reloaded = player();
        for (int i = 0; i < 3; i++) {
            Pokemon original = Cobblemon.INSTANCE.getStorage().getParty(saved).get(i);
            // Clones of the saved player's party go into the reloaded player's party, so the
            // snapshot rebuilt from the copied file matches it.
            Cobblemon.INSTANCE.getStorage().getParty(reloaded).add(original.clone(false, SERVER.method_30611()));
        }
        Path folder = Platform.getGameFolder().resolve("battle_tower/playerdata");
        // The file is copied under the reloaded player's id before any data is read for that id,
        // so getPlayerData loads it.
        Files.copy(folder.resolve(saved.method_5667() + ".json"), folder.resolve(reloaded.method_5667() + ".json"));

        assertTrue(TowerDataManager.getPlayerData(reloaded.method_5667()).isPartyLockedIn());
        // The start gives a battle only because the rebuilt snapshot matches the party.
        start(reloaded);
        PokemonBattle battle = battleOf(reloaded);
        assertNotNull(battle);
        battle.end();
    }

    @Test
    void floorTeamsAreNotRepeatedAndNamesResolve() {
        UUID playerId = UUID.randomUUID();
        Set<String> met = new HashSet<>();
        // Three draws on floor 5 for one player give three different trainers, each with six
        // Pokemon at level 50.
        for (int i = 0; i < 3; i++) {
            BattleTowerTeams.TeamResult team = BattleTowerTeams.getTeamForFloor(5, playerId);
            assertEquals(6, team.team.length);
            assertEquals(50, team.team[0].getLevel());
            met.add(team.trainerName);
        }
        assertEquals(3, met.size());
        // Name lookup on floor 25 returns the named team, or null for an unknown name.
        assertEquals("Elite Tamsin", BattleTowerTeams.getTeamByName(25, "Elite Tamsin").trainerName);
        assertNull(BattleTowerTeams.getTeamByName(25, "Nobody"));

        // Allowed item uses rise with the floor: 1 at floor 10, 2 at floor 11 and 3 at floor 40.
        assertEquals(1, ItemUsageConfig.get().getMaxItemUsesForFloor(10));
        assertEquals(2, ItemUsageConfig.get().getMaxItemUsesForFloor(11));
        assertEquals(3, ItemUsageConfig.get().getMaxItemUsesForFloor(40));
    }
}
