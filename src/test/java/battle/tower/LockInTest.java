/*
 * Exercises locking a party into the tower through the lock-in request and the unlock payload.
 * Each case checks the chat keys sent, the stored team snapshot, the saved player file and the
 * data payload. Refusals cover party size for each mode, duplicate species and held items, and
 * banned or restricted Pokemon against the configured legendary limit. They also cover the boss
 * mode's dependence on the mega_showdown mod. Tests change shared config and the mod-loaded state,
 * which the after-each hook restores so later tests see the defaults.
 */
package battle.tower;

import static battle.tower.TowerTestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import battle.tower.config.BattleTowerConfig;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TowerDataManager;
import battle.tower.network.BattleTowerNetwork;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LockInTest {

    @AfterEach
    void resetConfig() {
        BattleTowerConfig.get().maxLegendaries = 0;
        BattleTowerConfig.get().bannedPokemon.clear();
        Platform.setModLoaded("mega_showdown", true);
    }

    private static PlayerTowerData data(class_3222 player) {
        return TowerDataManager.getPlayerData(player.method_5667());
    }

    @Test
    void lockInRequestStoresTeamSavesAndSendsData() {
        class_3222 player = player(3);
        lockIn(player, "SINGLES", "LEVEL_50", "FLOOR", false, 1);

        assertTrue(data(player).isPartyLockedIn());
        assertEquals(3, data(player).getTeamSnapshot().getOriginalTeam().size());
        // Success sends exactly two messages, and the second spells out the chosen level, battle
        // and team modes.
        assertEquals(List.of("team.locked", "team.mode"), keys(player));
        assertEquals("Level: Level 50, Battle: Singles, Teams: Floor Teams", player.getMessages().get(1).getString());
        assertTrue(payloads(player, BattleTowerNetwork.TowerDataPayload.class).get(0).partyLockedIn());
        // Locking in writes the player's data file at once, under battle_tower/playerdata and
        // named by the player's id.
        assertTrue(Files.exists(Platform.getGameFolder().resolve("battle_tower/playerdata/" + player.method_5667() + ".json")));
    }

    @Test
    void unlockReleasesTeamOnlyWithoutRun() {
        class_3222 player = player(3);
        send(player, new BattleTowerNetwork.UnlockTeamPayload());
        assertEquals(List.of("team.unlock.not_locked"), keys(player));

        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        send(player, new BattleTowerNetwork.UnlockTeamPayload());
        assertFalse(data(player).isPartyLockedIn());
        // Index 3 follows the earlier not-locked key and the two lock-in keys.
        assertEquals("team.unlock.success", keys(player).get(3));

        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        // Once a run has started, the team stays locked. The finish call afterwards closes the run
        // so it does not affect other tests.
        send(player, new BattleTowerNetwork.UnlockTeamPayload());
        assertTrue(data(player).isPartyLockedIn());
        assertTrue(keys(player).contains("team.unlock.run_active"));
        finish(player, false);
    }

    /**
     * Locks in with OPEN levels and FLOOR teams. It then asserts that nothing was locked and that
     * the chat keys are exactly the expected ones, in order.
     */
    private static void assertRefused(class_3222 player, String settingsMode, int bossPlayers, String... expectedKeys) {
        lockIn(player, settingsMode, "OPEN", "FLOOR", false, bossPlayers);
        assertFalse(data(player).isPartyLockedIn());
        assertEquals(List.of(expectedKeys), keys(player));
    }

    @Test
    void lockInRefusesTeamsOutsideTheRules() {
        // Singles refuses a two-member party, co-op doubles refuses four members, and a two-player
        // boss refuses five.
        assertRefused(player(2), "SINGLES", 1, "team.min_required");
        assertRefused(player(4), "COOP_DOUBLES", 1, "team.max_required");
        assertRefused(player("species=garchomp", "species=garchomp", "species=lucario"), "SINGLES", 1,
            "team.duplicate_species", "team.duplicate_species.found");
        assertRefused(player("species=garchomp held_item=cobblemon:life_orb", "species=lucario held_item=cobblemon:life_orb", "species=scizor"),
            "SINGLES", 1, "team.duplicate_items", "team.duplicate_items.found");
        assertRefused(player(5), "BOSS", 2, "boss.requirements.two_player_exact");

        BattleTowerConfig.get().bannedPokemon.add("Lucario");
        // Banning Lucario by name is enough to refuse the default party of three, so the ban list
        // is cleared right after.
        assertRefused(player(3), "SINGLES", 1, "team.banned_pokemon", "team.banned_pokemon_info");
        BattleTowerConfig.get().bannedPokemon.clear();

        class_3222 legendary = player("species=mewtwo", "species=garchomp", "species=lucario");
        // With the legendary limit at 0, a single Mewtwo is refused and is named as restricted in
        // the first message.
        assertRefused(legendary, "SINGLES", 1, "team.restricted", "team.legendary_warning");
        assertTrue(legendary.getMessages().get(0).getString().endsWith("is restricted (Legendary)."));

        Platform.setModLoaded("mega_showdown", false);
        // Without mega_showdown loaded, the boss mode is refused even for a full party of six.
        assertRefused(player(6), "BOSS", 1, "boss.requires_mega_showdown");
    }

    @Test
    void restrictedLimitCountsAgainstConfiguredMaximum() {
        // With a limit of 1, two restricted species exceed it and one is accepted with the ok key.
        // Passing true as the fifth lockIn argument lets two through.
        BattleTowerConfig.get().maxLegendaries = 1;
        assertRefused(player("species=mewtwo", "species=rayquaza", "species=lucario"), "SINGLES", 1,
            "team.legendary_limit_exceeded", "team.legendary_limit_info");

        class_3222 allowed = player("species=mewtwo", "species=garchomp", "species=lucario");
        lockIn(allowed, "SINGLES", "OPEN", "FLOOR", false, 1);
        assertTrue(data(allowed).isPartyLockedIn());
        assertEquals("team.legendary_limit_ok", keys(allowed).get(0));

        class_3222 legendsAllowed = player("species=mewtwo", "species=rayquaza", "species=lucario");
        lockIn(legendsAllowed, "SINGLES", "OPEN", "FLOOR", true, 1);
        assertTrue(data(legendsAllowed).isPartyLockedIn());
    }

    @Test
    void lockInRefusedWhileRunActive() {
        class_3222 player = player(3);
        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        start(player);
        // A second lock-in during a run is refused with the already-locked key.
        lockIn(player, "SINGLES", "OPEN", "FLOOR", false, 1);
        assertTrue(keys(player).contains("team.already_locked"));
        finish(player, false);
    }
}
