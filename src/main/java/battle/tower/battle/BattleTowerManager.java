/*
 * Runs Battle Tower play from team lock-in to the result of each battle: it checks and locks a
 * party, starts solo, coop or boss battles, and settles wins, losses and forfeits. The normal path
 * is lockInTeam, then startBattle, which picks the solo, coop or boss starter and may wait in a
 * matchmaking queue, then one of onBattleWin, onBattleLoss or forfeitRun. Static collections hold
 * state that every method shares: player sessions, tower-owned battle ids, arena reservations and
 * pre-battle party levels. A floor-33 Giratina boss win starts a second battle three seconds
 * later, and three concurrent collections carry the players and teams between the two phases.
 */
package battle.tower.battle;

import battle.tower.BattleTower;
import battle.tower.BattleTowerEntities;
import battle.tower.config.BattleTowerConfig;
import battle.tower.config.ItemUsageConfig;
import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.BattleSettings;
import battle.tower.data.BattleTowerTeams;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TeamSnapshot;
import battle.tower.data.TeamTracker;
import battle.tower.data.TowerDataManager;
import battle.tower.entity.BattleTowerTrainerEntity;
import battle.tower.network.BattleTowerNetwork;
import battle.tower.platform.NetworkHelper;
import battle.tower.util.TranslationHelper;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5268;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class BattleTowerManager {
    
    /**
     * Keyed by player UUID. Coop and boss battles add one entry per player, all with the same
     * battleId, so code that needs every session of a battle has to scan the values.
     */
    private static final Map<UUID, BattleTowerSession> activeSessions = new HashMap<>();
    /**
     * Battle ids that belong to the tower. An id stays here until unregisterBattleId finds that no
     * remaining session refers to it, so a shared coop or boss id outlives the first player to
     * leave.
     */
    private static final Set<UUID> activeBattleIds = new HashSet<>();
    /**
     * Players whose phase-1 Giratina win is waiting for phase 2. onBattleWin returns early for
     * these players, so their run is not advanced and their session is not torn down between the
     * two phases.
     */
    private static final Set<UUID> GIRATINA_PHASE2_PENDING = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Each pending player maps to the same immutable set holding the whole group. A disconnect of
     * any one member can then find and cancel the transition for all of them.
     */
    private static final Map<UUID, Set<UUID>> GIRATINA_PHASE2_GROUPS = new ConcurrentHashMap<>();
    /**
     * For each player, copies of the Pokemon that survived phase 1, filled by
     * captureGiratinaPhase1Teams. startGiratinaOriginBattle removes and uses them, and reads the
     * live party only when no entry exists.
     */
    private static final Map<UUID, List<BattlePokemon>> GIRATINA_PHASE2_TEAMS = new ConcurrentHashMap<>();
    /**
     * Battle id to original party levels (player UUID, then Pokemon UUID, then level) for battles
     * whose parties were levelled directly. restoreForcedLevels writes them back and drops the
     * entry.
     */
    private static final Map<UUID, ForcedLevelSnapshot> forcedLevelSnapshots = new HashMap<>();
    /**
     * Kept in step with occupiedArenaIds by reserveArena and releaseArenaReservation, so a battle
     * id can release exactly the arena it reserved.
     */
    private static final Map<UUID, String> battleArenaByBattleId = new HashMap<>();
    /**
     * Passed to BattleArenaService.selectArena so that an arena already holding a tower battle is
     * not handed out again.
     */
    private static final Set<String> occupiedArenaIds = new HashSet<>();

    /**
     * True only for a boss session on floor 33 with a non-empty opponent team whose first Pokemon
     * lacks the "origin-forme" aspect. captureGiratinaPhase1Teams uses this to decide whose
     * surviving team to copy.
     */
    private static boolean isGiratinaPhase1Session(BattleTowerSession session) {
        if (session == null || !session.bossEncounter || session.floor != 33) {
            return false;
        }
        if (session.opponentTeam == null || session.opponentTeam.length == 0) {
            return false;
        }
        Pokemon opponent = session.opponentTeam[0];
        return opponent != null && !opponent.getAspects().contains("origin-forme");
    }
    
    /**
     * Lock in a team for Battle Tower
     */
    public static boolean lockInTeam(class_3222 player, BattleSettings settings) {
        // The checks run in a fixed order: boss support, existing run, party read, party size,
        // duplicate species, duplicate held items, banlist, restricted count. The first check that
        // fails messages the player and returns false before anything is saved. Only non-null,
        // non-fainted party members are checked and locked, so fainted members are left out of the
        // team.
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        
        // Check if boss mode is available
        if (settings.getBattleMode().isBoss() && !BattleTower.isMegaShowdownAvailable()) {
            player.method_43496(TranslationHelper.translate("boss.requires_mega_showdown")
                    .method_27692(class_124.field_1061));
            return false;
        }
        
        // Check if a run is already active
        if (data.isRunActive()) {
            player.method_43496(TranslationHelper.translate("team.already_locked").method_27692(class_124.field_1054));
            return false;
        }
        
        // Get player's current party
        List<Pokemon> validPokemon = new ArrayList<>();
        
        // Any exception while reading the party aborts the lock-in with the failed_party message
        // instead of locking a partial team.
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null && !pokemon.isFainted()) {
                    validPokemon.add(pokemon);
                }
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to get player party: {}", e.getMessage());
            player.method_43496(TranslationHelper.translate("error.failed_party")
                    .method_27692(class_124.field_1061));
            return false;
        }
        
        // Check if player has any Pokemon
        if (validPokemon.isEmpty()) {
            // An empty usable party returns false without sending the player any message.
            return false;
        }
        
        int minRequired;
        int maxRequired;

        // In boss mode the minimum and maximum are both the boss party cap, so the team size must
        // match it exactly. Other modes take their range from the battle mode.
        if (settings.getBattleMode().isBoss()) {
            minRequired = settings.getBossPartyPokemonCap();
            maxRequired = settings.getBossPartyPokemonCap();
        } else {
            minRequired = settings.getBattleMode().getMinPokemon();
            maxRequired = settings.getBattleMode().getMaxPokemon();
        }

        // The boss exact-size message depends on the player count clamped to 1..3. A count of 0
        // picks the one-player key and 5 picks the three-player key.
        if (settings.getBattleMode().isBoss() && validPokemon.size() != maxRequired) {
            int bossPlayers = Math.max(1, Math.min(3, settings.getBossPlayerCount()));
            String key = switch (bossPlayers) {
                case 1 -> "boss.requirements.one_player_exact";
                case 2 -> "boss.requirements.two_player_exact";
                default -> "boss.requirements.three_player_exact";
            };
            player.method_43496(TranslationHelper.translate(key).method_27692(class_124.field_1054));
            return false;
        }

        // In boss mode these two range checks can no longer fail, because the exact-size check
        // above already forced the size to equal both bounds. They only apply to the other modes.
        if (validPokemon.size() < minRequired) {
            player.method_43496(TranslationHelper.translate("team.min_required", minRequired, settings.getBattleMode().getDisplayName())
                    .method_27692(class_124.field_1061));
            return false;
        }
        
        if (validPokemon.size() > maxRequired) {
            player.method_43496(TranslationHelper.translate("team.max_required", maxRequired, settings.getBattleMode().getDisplayName())
                    .method_27692(class_124.field_1061));
            return false;
        }
        
        // Check for duplicate species
        Set<String> seenSpecies = new HashSet<>();
        // Species are compared by name and the first repeat is reported. For example, two Pokemon
        // of the same species stop the lock-in at the second one.
        for (Pokemon pokemon : validPokemon) {
            String speciesName = pokemon.getSpecies().getName();
            if (seenSpecies.contains(speciesName)) {
                player.method_43496(TranslationHelper.translate("team.duplicate_species")
                        .method_27692(class_124.field_1061));
                player.method_43496(TranslationHelper.translate("team.duplicate_species.found", speciesName)
                        .method_27692(class_124.field_1054));
                return false;
            }
            seenSpecies.add(speciesName);
        }
        
        // Check for duplicate held items
        Set<String> seenItems = new HashSet<>();
        // Held items are compared by registry id, so two separate stacks of the same item clash.
        // Empty stacks are skipped, so any number of team members may hold nothing.
        for (Pokemon pokemon : validPokemon) {
            class_1799 heldItemStack = pokemon.heldItem();
            if (!heldItemStack.method_7960()) {
                String itemId = class_7923.field_41178.method_10221(heldItemStack.method_7909()).toString();
                if (seenItems.contains(itemId)) {
                    String itemName = heldItemStack.method_7964().getString();
                    player.method_43496(TranslationHelper.translate("team.duplicate_items")
                            .method_27692(class_124.field_1061));
                    player.method_43496(TranslationHelper.translate("team.duplicate_items.found", itemName)
                            .method_27692(class_124.field_1054));
                    return false;
                }
                seenItems.add(itemId);
            }
        }
        
        // Check banlist (if legendaries not allowed)
        BattleTowerConfig config = BattleTowerConfig.get();
        
        // The banlist and the restricted-Pokemon limit below apply only when the settings disallow
        // legendaries. With legendaries allowed, both checks are skipped.
        if (!settings.isAllowLegendaries()) {
            for (Pokemon pokemon : validPokemon) {
                String speciesName = pokemon.getSpecies().getName();
                if (config.isPokemonBanned(speciesName)) {
                    player.method_43496(TranslationHelper.translate("team.banned_pokemon", speciesName)
                            .method_27692(class_124.field_1061));
                    player.method_43496(TranslationHelper.translate("team.banned_pokemon_info")
                            .method_27692(class_124.field_1054));
                    return false;
                }
            }
        }
        
        // Check for restricted Pokemon
        if (!settings.isAllowLegendaries()) {
            // Counts restricted members and keeps the first one for the message. firstRestricted
            // is non-null whenever the limit is exceeded, because the count is then at least 1.
            int restrictedCount = 0;
            Pokemon firstRestricted = null;
            
            for (Pokemon pokemon : validPokemon) {
                if (LegendaryChecker.isRestricted(pokemon)) {
                    restrictedCount++;
                    if (firstRestricted == null) {
                        firstRestricted = pokemon;
                    }
                }
            }
            
            int maxLegendaries = BattleTowerConfig.get().maxLegendaries;
            
            // With a limit of 0 the first restricted Pokemon is named along with its reason.
            // Otherwise only the counts are shown. For example, 2 restricted with a limit of 1 is
            // rejected, while 1 restricted with a limit of 1 passes and sends the informational
            // legendary_limit_ok message.
            if (restrictedCount > maxLegendaries) {
                if (maxLegendaries == 0) {
                    // Show which Pokemon is restricted and why
                    player.method_43496(TranslationHelper.translate("team.restricted",
                            firstRestricted.getSpecies().getName(),
                            LegendaryChecker.getRestrictionReason(firstRestricted))
                            .method_27692(class_124.field_1061));
                    player.method_43496(TranslationHelper.translate("team.legendary_warning")
                            .method_27692(class_124.field_1054));
                } else {
                    // Show count of restricted Pokemon
                    player.method_43496(TranslationHelper.translate("team.legendary_limit_exceeded",
                            restrictedCount, maxLegendaries)
                            .method_27692(class_124.field_1061));
                    player.method_43496(TranslationHelper.translate("team.legendary_limit_info")
                            .method_27692(class_124.field_1054));
                }
                return false;
            } else if (restrictedCount > 0 && maxLegendaries > 0) {
                // Informational: they're using allowed restricted Pokemon
                player.method_43496(TranslationHelper.translate("team.legendary_limit_ok",
                        restrictedCount, maxLegendaries)
                        .method_27692(class_124.field_1060));
            }
        }
        
        // Create team snapshot
        TeamSnapshot snapshot = new TeamSnapshot();
        // The snapshot holds only the usable members gathered above. validatePartyMatchesSnapshot
        // later compares the live party against it.
        snapshot.captureTeam(validPokemon, player.method_5667());
        
        // Lock in the team
        data.lockInTeam(snapshot, settings);
        TowerDataManager.savePlayerData(player.method_5667());
        
        player.method_43496(TranslationHelper.translate("team.locked").method_27692(class_124.field_1060));
        // For boss mode the message shows the literal labels "Coop" and "Boss" in place of the
        // battle mode and team mode names.
        player.method_43496(TranslationHelper.translate("team.mode", 
                settings.getLevelMode().getDisplayName(), 
                settings.getBattleMode() == BattleSettings.BattleMode.BOSS ? "Coop" : settings.getBattleMode().getDisplayName(),
                settings.getBattleMode() == BattleSettings.BattleMode.BOSS ? "Boss" : settings.getTeamMode().getDisplayName())
                .method_27692(class_124.field_1075));
        
        return true;
    }
    
    /**
     * Unlock a locked team (only works if no active run)
     */
    public static boolean unlockTeam(class_3222 player) {
        // A team can be unlocked only while it is locked and no run is active. clearPendingRun
        // drops the lock and the change is saved right away.
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        
        if (!data.isPartyLockedIn()) {
            player.method_43496(TranslationHelper.translate("team.unlock.not_locked").method_27692(class_124.field_1054));
            return false;
        }
        
        if (data.isRunActive()) {
            player.method_43496(TranslationHelper.translate("team.unlock.run_active").method_27692(class_124.field_1061));
            return false;
        }
        
        data.clearPendingRun();
        TowerDataManager.savePlayerData(player.method_5667());
        
        player.method_43496(TranslationHelper.translate("team.unlock.success").method_27692(class_124.field_1060));
        return true;
    }
    
    /**
     * Forfeit an active run
     */
    public static void forfeitRun(class_3222 player) {
        // There are two paths. A locked team with no run is cleared silently. An active run is
        // ended: the player leaves the queues, the battle is cleaned up, and the run is settled
        // with forfeitRun.
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        
        // Handle case where team is locked in but no run active
        if (!data.isRunActive() && data.isPartyLockedIn()) {
            // Just clear the pending run/locked team
            data.clearPendingRun();
            TowerDataManager.savePlayerData(player.method_5667());
            return;
        }
        
        if (!data.isRunActive()) {
            player.method_43496(TranslationHelper.translate("run.no_active").method_27692(class_124.field_1054));
            return;
        }

        // Leaves both matchmaking queues whatever the mode, so a waiting coop or boss player is no
        // longer offered as a partner.
        CoopMatchmaking.leaveQueue(player);
        BossMatchmaking.leaveQueue(player);

        // Find and clean up the active battle
        BattleTowerSession session = activeSessions.get(player.method_5667());
        if (session != null) {
            // While a boss instance is still running, the forfeit is handed to
            // BossInstance.forfeitByPlayer and this method returns at once. The session removal
            // and forfeitRun on the player data below do not run on that path.
            if (session.bossEncounter) {
                BossInstance instance = BossInstance.getForBattle(session.battleId);
                if (instance != null && !instance.isFinished()) {
                    instance.forfeitByPlayer(player.method_5667());
                    return;
                }

                // Reached for a boss session whose instance is missing or already finished. The
                // session is dropped here because no instance callback will remove it.
                activeSessions.remove(player.method_5667());
                unregisterBattleId(session.battleId);

                try {
                    // Writes back the same level-data values that onBattleLoss and the phase-2 end
                    // handler use, which reverse the ones triggerGiratinaPhase2 sets, and removes
                    // the effect added in phase 2. This runs for any boss session, not only
                    // Giratina.
                    class_5268 levelData = (class_5268) player.method_51469().method_8401();
                    levelData.method_167(6000);
                    levelData.method_164(0);
                    levelData.method_173(0);
                    levelData.method_157(false);
                    levelData.method_147(false);
                    player.method_6016(class_1294.field_38092);
                } catch (Exception e) {
                    BattleTower.LOGGER.error("Error clearing Giratina effects on forfeit", e);
                }
                BattleTowerNetwork.sendToPlayer(player, new BattleTowerNetwork.GiratinaStopMusicPayload());
            } else {
                activeSessions.remove(player.method_5667());
                unregisterBattleId(session.battleId);
            }

            // End the battle via RCT
            try {
                // Ends the underlying battle through RCT when it has state for this id. A null at
                // any step skips the call, and an exception is logged while the rest of the
                // cleanup still runs.
                RCTApi rctApi = BattleTower.getRCTApi();
                if (rctApi != null) {
                    BattleState battleState = rctApi.getBattleManager().getState(session.battleId);
                    if (battleState != null) {
                        PokemonBattle pokemonBattle = battleState.getBattle();
                        if (pokemonBattle != null) {
                            pokemonBattle.end();
                        }
                    }
                }
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to end battle during forfeit: {}", e.getMessage());
            }
            // Cleanup order: restore forced levels, clear the tower's battle tracking, untrack
            // this session's Pokemon, remove the trainer and dummy entities, then teleport back if
            // the player was moved to an arena.
            restoreForcedLevels(session.battleId, player.method_5682());
            BattleTower.cleanupBattle(session.battleId);
            cleanupTrackedPokemon(session.trackedPokemon);

            if (session.trainerEntity != null && !session.trainerEntity.method_31481()) {
                session.trainerEntity.method_31472();
            }
            if (session.dummyEntity != null && !session.dummyEntity.method_31481()) {
                session.dummyEntity.method_31472();
            }

            returnPlayerToTerminalIfNeeded(player, session);
        }
        
        // Read before forfeitRun changes the data. A player forfeiting on floor 8 is told 7 floors
        // were reached.
        int floorsReached = data.getCurrentFloor() - 1;
        // forfeitRun settles the run and returns the battle points earned, which are shown to the
        // player below.
        int earnedBP = data.forfeitRun();
        TeamTracker.clearUsedTeams(player.method_5667());
        ActivePlayerTracker.removeSession(player.method_5667());
        TowerDataManager.savePlayerData(player.method_5667());
        
        player.method_43496(TranslationHelper.translate("run.forfeited", floorsReached)
                .method_27692(class_124.field_1061));
        player.method_43496(TranslationHelper.translate("result.bp_earned", earnedBP)
                .method_27692(class_124.field_1065));
        NetworkHelper.sendDataToClient(player);
        // Every online client is refreshed so that the list of active tower players drops this
        // player.
        broadcastActivePlayersToAll(player.method_5682());
    }
    
    /**
     * Start a battle for a player
     */
    public static BattleTowerSession startBattle(class_3222 player, class_2338 blockPos) {
        // Check if already in a battle
        if (activeSessions.containsKey(player.method_5667())) {
            // Each player can have only one session. Every refusal returns null, and so does a
            // coop or boss request that is still waiting in a queue.
            player.method_43496(TranslationHelper.translate("battle.already_in_battle")
                    .method_27692(class_124.field_1054));
            return null;
        }
        
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        
        // Check if team is locked in
        if (!data.isPartyLockedIn()) {
            player.method_43496(TranslationHelper.translate("team.not_locked").method_27692(class_124.field_1061));
            return null;
        }
        
        // Check cooldown before starting run
        if (!data.isRunActive()) {
            // The cooldown is checked only before a new run. Remaining seconds are formatted as
            // minutes and seconds: 125 becomes "2m 5s" and 45 becomes "45s". A player still on
            // cooldown also loses the locked team and has to lock in again.
            int remainingCooldown = data.getRemainingCooldown();
            if (remainingCooldown > 0) {
                int minutes = remainingCooldown / 60;
                int seconds = remainingCooldown % 60;
                String timeStr = minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
                player.method_43496(TranslationHelper.translate("run.cooldown", timeStr)
                        .method_27692(class_124.field_1061));
                
                // Clear pending run data
                data.clearPendingRun();
                TowerDataManager.savePlayerData(player.method_5667());
                NetworkHelper.sendDataToClient(player);
                return null;
            }
        }
        
        // Start run if not already active
        if (!data.isRunActive()) {
            // The run is started and saved before the party is compared with the snapshot. If the
            // check below fails, the run stays active and the player can retry once the party is
            // restored.
            data.startRun();
            TowerDataManager.savePlayerData(player.method_5667());
        }
        
        // Validate party matches snapshot
        TeamSnapshot snapshot = data.getTeamSnapshot();
        // A party that no longer matches the locked team blocks the battle but keeps the run, and
        // the player is told to put the team back.
        if (!validatePartyMatchesSnapshot(player, snapshot)) {
            player.method_43496(TranslationHelper.translate("team.changed")
                    .method_27692(class_124.field_1061));
            player.method_43496(TranslationHelper.translate("team.restore")
                    .method_27692(class_124.field_1054));
            return null;
        }
        
        BattleSettings settings = data.getBattleSettings();
        int currentFloor = data.getCurrentFloor();
        // Records where the player stood and faced at the terminal. The block position is the
        // fallback spot for the trainer, and the exact position, yaw and pitch are where the
        // player is sent back after an arena battle.
        TerminalOrigin terminalOrigin = new TerminalOrigin(
            player.method_37908().method_27983(),
            blockPos,
            player.method_19538(),
            player.method_36454(),
            player.method_36455()
        );
        
        if (settings.getBattleMode().isBoss()) {
            // Boss support is checked again at battle start, not only at lock-in.
            if (!BattleTower.isMegaShowdownAvailable()) {
                player.method_43496(TranslationHelper.translate("boss.requires_mega_showdown")
                    .method_27692(class_124.field_1061));
                return null;
            }

            // The boss player count is clamped to 1..3 before sizing teams. A setting of 0 acts as
            // solo and 4 acts as three players.
            int requiredPlayers = Math.max(1, Math.min(3, settings.getBossPlayerCount()));
            if (!validateBossPartySize(player, requiredPlayers, true)) {
                return null;
            }

            // A one-player boss starts at once. Larger groups wait in BossMatchmaking until enough
            // partners are found.
            if (requiredPlayers == 1) {
                return startBossBattle(List.of(player), List.of(terminalOrigin), requiredPlayers);
            } else {
                BossMatchmaking.BossMatchResult matchResult = BossMatchmaking.joinQueue(
                    player,
                    settings,
                    currentFloor,
                    terminalOrigin.dimension(),
                    terminalOrigin.terminalPos()
                );
                // With no match yet, the player stays queued and null is returned. The call that
                // completes a group starts the battle for every member.
                if (!matchResult.hasMatch()) {
                    return null;
                }

                List<class_3222> participants = new ArrayList<>();
                List<TerminalOrigin> participantOrigins = new ArrayList<>();
                participants.add(player);
                participantOrigins.add(terminalOrigin);

                // Partners whose player is null are skipped. If that leaves fewer participants
                // than required (say 2 of 3), the start is refused with failed_battle.
                for (BossMatchmaking.QueuedPartner partner : matchResult.partners()) {
                    if (partner.player() == null) {
                        continue;
                    }
                    participants.add(partner.player());
                    participantOrigins.add(new TerminalOrigin(
                        partner.terminalDimension(),
                        partner.terminalPos(),
                        partner.returnPos(),
                        partner.returnYaw(),
                        partner.returnPitch()
                    ));
                }

                if (participants.size() != requiredPlayers) {
                    player.method_43496(TranslationHelper.translate("error.failed_battle")
                        .method_27692(class_124.field_1061));
                    return null;
                }

                return startBossBattle(participants, participantOrigins, requiredPlayers);
            }
        }

        // Check if this is a coop or solo battle
        if (settings.getBattleMode().isCoop()) {
            // Coop mode - try to match with a partner
            CoopMatchmaking.CoopMatchResult matchResult = CoopMatchmaking.joinQueue(
                player,
                settings,
                currentFloor,
                terminalOrigin.dimension(),
                terminalOrigin.terminalPos()
            );
            
            // No partner yet means the player is queued or the wait timed out. Either way no
            // battle starts from this call.
            if (!matchResult.hasPartner()) {
                // Waiting for partner or timed out
                return null;
            }
            
            // Found a partner, start the coop battle
            class_3222 partner = matchResult.partner();
            TerminalOrigin partnerOrigin = new TerminalOrigin(
                matchResult.partnerTerminalDimension(),
                matchResult.partnerTerminalPos(),
                matchResult.partnerReturnPos(),
                matchResult.partnerReturnYaw(),
                matchResult.partnerReturnPitch()
            );
            // The player who completes the match becomes player1, and player1's floor, settings
            // and terminal decide the battle.
            return startCoopBattle(player, partner, terminalOrigin, partnerOrigin);
        } else {
            // Solo mode
            return startSoloBattle(player, terminalOrigin);
        }
    }
    
    /**
     * Start a solo battle
     */
    private static BattleTowerSession startSoloBattle(class_3222 player, TerminalOrigin terminalOrigin) {
        // Floor and settings are read again from the player data, so this method depends only on
        // the player and the terminal origin.
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        BattleSettings settings = data.getBattleSettings();
        int currentFloor = data.getCurrentFloor();

        class_2338 trainerSpawnPos = terminalOrigin.terminalPos();
        // By default the trainer appears at the terminal block, turned 180 degrees from the player
        // so the two face each other.
        float trainerYaw = player.method_36454() + 180;

        // Check for arena system and try to teleport
        String selectedArenaId = null;
        boolean teleportedToArena = false;
        // Tries to take a free arena. Only a successful teleport switches the trainer spawn to the
        // arena's NPC position and marks the session for a return teleport.
        BattleArenaService.SelectionOutcome arenaSelection = BattleArenaService.selectArena(
            player.method_5682(),
            occupiedArenaIds
        );

        if (arenaSelection.hasArena()) {
            BattleArena arena = arenaSelection.arena();
            BattleArenaService.ArenaPositions positions = BattleArenaService.buildPositions(arena);
            boolean teleported = teleportPlayerToBattlePosition(
                player,
                positions.dimension(),
                positions.soloPlayerPos(),
                positions.playerYaw()
            );
            if (teleported) {
                trainerSpawnPos = positions.npcPos();
                trainerYaw = positions.npcYaw();
                selectedArenaId = arena.id();
                teleportedToArena = true;
                player.method_43496(TranslationHelper.translate("arena.teleport", selectedArenaId)
                    .method_27692(class_124.field_1075));
            } else {
                // The teleport failed, so the battle goes ahead at the terminal and the player is
                // told so.
                player.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                    .method_27692(class_124.field_1054));
            }
        } else if (arenaSelection.failure() == BattleArenaService.SelectionFailure.NO_AVAILABLE_ARENAS) {
            player.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                .method_27692(class_124.field_1054));
        }
        
        // Get RCT API
        RCTApi rctApi = BattleTower.getRCTApi();
        // Every failure exit after a successful arena teleport sends the player back to the
        // terminal first, so nobody is left in an arena without a battle.
        if (rctApi == null) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player, terminalOrigin);
            }
            player.method_43496(TranslationHelper.translate("error.rct_unavailable")
                    .method_27692(class_124.field_1061));
            BattleTower.LOGGER.error("RCT API not initialized");
            return null;
        }
        
        // Get trainer team (checking for a forced team first)
        BattleTowerTeams.TeamResult teamResult;
        // The forced team name is consumed whether or not it resolves. An unknown name falls back
        // to the normal team for the floor.
        String forcedTeamName = data.consumeForcedTeamName();
        if (forcedTeamName != null) {
            teamResult = BattleTowerTeams.getTeamByName(currentFloor, forcedTeamName);
            if (teamResult == null) {
                teamResult = BattleTowerTeams.getTeamForFloor(currentFloor, player.method_5667());
            }
        } else {
            // Use random or floor team depending on team mode
            teamResult = settings.getTeamMode() == BattleSettings.TeamMode.RANDOM
                ? BattleTowerTeams.getRandomTeamForFloor(currentFloor, player.method_5667(), settings.isAllowLegendaries())
                : BattleTowerTeams.getTeamForFloor(currentFloor, player.method_5667());
        }

        Pokemon[] opponentTeam = teamResult.team;
        String trainerName = teamResult.trainerName;
        
        if (opponentTeam == null || opponentTeam.length == 0) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player, terminalOrigin);
            }
            player.method_43496(TranslationHelper.translate("error.failed_team")
                    .method_27692(class_124.field_1061));
            return null;
        }
        
        // Apply forced level and mega stone stripping for NPCs
        int forcedLevel = settings.getLevelMode().isForced()
                ? settings.getLevelMode().getLevel()
                : 0;
        if (forcedLevel > 0 && forcedLevel <= 100 && isAcademyPresent()) {
            for (Pokemon pokemon : opponentTeam) {
                if (pokemon != null) {
                    pokemon.setLevel(forcedLevel);
                    pokemon.heal();
                }
            }
        }
        // Unless config allows NPC megas, mega stones are removed from the opponent team before
        // the trainer is built.
        if (!BattleTowerConfig.get().allowNpcMega) {
            stripMegaStones(opponentTeam);
        }
        
        // Create trainer
        TrainerResult trainerResult = createTrainer(player, trainerSpawnPos, trainerYaw, currentFloor, opponentTeam, settings, trainerName);
        if (trainerResult == null || trainerResult.trainer == null) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player, terminalOrigin);
            }
            player.method_43496(TranslationHelper.translate("error.failed_trainer")
                    .method_27692(class_124.field_1061));
            return null;
        }
        
        TrainerNPC trainer = trainerResult.trainer;
        BattleTowerTrainerEntity trainerEntity = trainerResult.visualEntity;
        class_1642 dummyEntity = trainerResult.dummyEntity;
        
        // Configure battle rules
        BattleRules.Builder rulesBuilder = new BattleRules.Builder();
        
        // The number of items the player may use grows or shrinks by floor, as set in
        // ItemUsageConfig.
        int maxItemUses = ItemUsageConfig.get().getMaxItemUsesForFloor(currentFloor);
        rulesBuilder.withMaxItemUses(maxItemUses);
        
        // Level adjustment flags are set for any forced level mode, even if its level falls
        // outside the 1..100 range applied elsewhere.
        if (settings.getLevelMode().isForced()) {
            rulesBuilder.withAdjustPlayerLevels(true);
            rulesBuilder.withAdjustNPCLevels(true);
        }
        
        BattleRules battleRules = rulesBuilder.build();
        
        // DOUBLES and COOP_DOUBLES map to Gen 9 doubles. Every other mode, including plain
        // singles, maps to Gen 9 singles.
        BattleFormat rctFormat = switch (settings.getBattleMode()) {
            case DOUBLES, COOP_DOUBLES -> BattleFormat.GEN_9_DOUBLES;
            default -> BattleFormat.GEN_9_SINGLES;
        };
        
        com.cobblemon.mod.common.battles.BattleFormat cobblemonFormat = rctFormat.getCobblemonBattleFormat();
        Map<UUID, Map<UUID, Integer>> forcedLevelSnapshot = new HashMap<>();

        // With a forced level, the battle format is always copied with that adjust level. The
        // player's real party is levelled directly, and its old levels kept for later restore,
        // only when isAcademyPresent is true.
        if (forcedLevel > 0 && forcedLevel <= 100) {
            if (isAcademyPresent()) {
                Map<UUID, Integer> originalLevels = applyForcedLevelFallback(player, forcedLevel);
                if (!originalLevels.isEmpty()) {
                    forcedLevelSnapshot.put(player.method_5667(), originalLevels);
                }
            }
            cobblemonFormat = copyBattleFormatWithLevel(cobblemonFormat, forcedLevel);
        }
        
        // Create trainer player
        TrainerPlayer playerTrainer = new TrainerPlayer(player);
        
        // Start battle
        com.cobblemon.mod.common.battles.BattleFormat finalFormat = cobblemonFormat;

        // RCT returns null when the battle could not be started. The trainer entity and any arena
        // teleport are then undone further down.
        UUID battleId = rctApi.getBattleManager().startBattle(
            List.of(playerTrainer),
            List.of(trainer),
            () -> finalFormat,
            battleRules
        );
        // On failure there is no battle id to store the levels under, so the original party levels
        // are written back here.
        if (battleId == null && !forcedLevelSnapshot.isEmpty()) {
            restoreForcedLevelsSnapshot(forcedLevelSnapshot, player.method_5682());
        }
        if (battleId != null) {
            if (!forcedLevelSnapshot.isEmpty()) {
                // The original levels are stored under the new battle id. The win, loss, forfeit
                // and cleanup paths restore them when the battle ends.
                recordForcedLevelSnapshot(battleId, forcedLevelSnapshot);
            }
            // Track in our system
            BattleTower.trackBattle(battleId);
            BattleTower.registerBattleMode(battleId, settings.getBattleMode().name());
            BattleTower.registerBattleGimmicks(battleId, currentFloor);
            
            // Track all Pokemon UUIDs from both teams
            Set<UUID> trackedPokemon = new HashSet<>();
            
            // Get the battle from RCT to track Pokemon
            try {
                // Tracks every Pokemon of every actor, including the trainer's. If this fails it
                // is logged and the session is still created with whatever was collected.
                BattleState battleState = rctApi.getBattleManager().getState(battleId);
                if (battleState != null) {
                    PokemonBattle pokemonBattle = battleState.getBattle();
                    
                    for (BattleActor actor : pokemonBattle.getActors()) {
                        for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                            Pokemon effectedPokemon = battlePokemon.getEffectedPokemon();
                            BattleTower.trackPokemon(effectedPokemon.getUuid());
                            trackedPokemon.add(effectedPokemon.getUuid());
                        }
                    }
                }
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to track Pokemon UUIDs", e);
            }
            
            // Create session
            BattleTowerSession session = new BattleTowerSession(
                battleId,
                    player.method_5667(),
                    currentFloor,
                    opponentTeam,
                    trainerEntity,
                    dummyEntity,
                    selectedArenaId,
                    terminalOrigin.dimension(),
                    terminalOrigin.returnPos(),
                    terminalOrigin.returnYaw(),
                    terminalOrigin.returnPitch(),
                    teleportedToArena,
                    false
            );
            session.trackedPokemon.addAll(trackedPokemon);
            activeSessions.put(player.method_5667(), session);
            // The id is registered before the arena reservation, and unregisterBattleId later
            // releases both together.
            activeBattleIds.add(battleId);
            reserveArena(battleId, selectedArenaId);
            
            ActivePlayerTracker.updateSession(
                player.method_5667(),
                player.method_5477().getString(),
                currentFloor,
                settings.getBattleMode().name()
            );

            broadcastActivePlayersToAll(player.method_5682());
            
            player.method_43496(TranslationHelper.translate("battle.floor", currentFloor)
                    .method_27692(class_124.field_1065));
            return session;
        } else {
            // On failure, an arena teleport is undone and the spawned trainer removed.
            trainerEntity.method_31472();
            if (teleportedToArena) {
                teleportPlayerToTerminal(player, terminalOrigin);
            }
            player.method_43496(TranslationHelper.translate("error.failed_battle")
                    .method_27692(class_124.field_1061));
            return null;
        }
    }

    private static BattleTowerSession startBossBattle(List<class_3222> participants, List<TerminalOrigin> participantOrigins, int requiredPlayers) {
        // Participants and origins are parallel lists: origin i belongs to participant i. The
        // first participant is the host, and the host's floor and settings decide the encounter
        // for everyone.
        if (participants == null || participants.isEmpty() || participantOrigins == null || participantOrigins.size() != participants.size()) {
            return null;
        }

        class_3222 host = participants.get(0);
        PlayerTowerData hostData = TowerDataManager.getPlayerData(host.method_5667());
        int currentFloor = hostData.getCurrentFloor();
        BattleSettings settings = hostData.getBattleSettings();
        int forcedLevel = settings.getLevelMode().isForced() ? settings.getLevelMode().getLevel() : 0;

        // Every participant's usable party must match the exact boss size. One mismatch aborts
        // before any teleport or entity spawn.
        for (class_3222 participant : participants) {
            if (!validateBossPartySize(participant, requiredPlayers, true)) {
                return null;
            }
        }

        String selectedArenaId = null;
        boolean teleportedToArena = false;
        // The boss spawns at the host's terminal unless every participant reaches the arena.
        class_2338 bossSpawnPos = participantOrigins.get(0).terminalPos();

        BattleArenaService.SelectionOutcome arenaSelection = BattleArenaService.selectArena(
            host.method_5682(),
            occupiedArenaIds
        );
        if (arenaSelection.hasArena()) {
            BattleArena arena = arenaSelection.arena();
            BattleArenaService.ArenaPositions positions = BattleArenaService.buildPositions(arena);
            List<Integer> teleportedIndexes = new ArrayList<>();
            boolean allTeleported = true;

            // Teleports are all-or-nothing. At the first failure the loop stops, and the
            // participants already moved are sent back to their own terminals.
            for (int i = 0; i < participants.size(); i++) {
                class_3222 participant = participants.get(i);
                class_2338 targetPos = getBossBattlePositionForParticipant(positions, i, participants.size());
                boolean teleported = teleportPlayerToBattlePosition(
                    participant,
                    positions.dimension(),
                    targetPos,
                    positions.playerYaw()
                );
                if (!teleported) {
                    allTeleported = false;
                    break;
                }
                teleportedIndexes.add(i);
            }

            if (allTeleported) {
                bossSpawnPos = positions.npcPos();
                selectedArenaId = arena.id();
                teleportedToArena = true;
            } else {
                for (int idx : teleportedIndexes) {
                    teleportPlayerToTerminal(participants.get(idx), participantOrigins.get(idx));
                }
            }
        }

        // The boss species depends on the floor, and the display name and Pokemon come from that
        // species.
        String bossSpecies = BossBattleTeams.getBossSpeciesForFloor(currentFloor);
        String bossName = BossBattleTeams.getBossNameForSpecies(bossSpecies);
        Pokemon worldBossPokemon = BossBattleTeams.getBossForSpecies(bossSpecies, currentFloor);
        // The forced level is applied to the boss whether or not isAcademyPresent is true, unlike
        // the NPC teams in solo and coop.
        if (forcedLevel > 0 && forcedLevel <= 100) {
            worldBossPokemon.setLevel(forcedLevel);
            worldBossPokemon.heal();
        }

        // Each participant fights the boss in a separate Gen 9 singles battle.
        com.cobblemon.mod.common.battles.BattleFormat bossBattleFormat = com.cobblemon.mod.common.battles.BattleFormat.Companion.getGEN_9_SINGLES();
        if (forcedLevel > 0 && forcedLevel <= 100) {
            bossBattleFormat = copyBattleFormatWithLevel(bossBattleFormat, forcedLevel);
        }

        // The boss entity goes into the host's current world, which is the arena dimension after a
        // successful teleport.
        class_3218 bossLevel = (class_3218) host.method_37908();
        PokemonEntity bossEntity = new PokemonEntity(bossLevel, worldBossPokemon, CobblemonEntities.POKEMON);
        boolean bossShouldFly = bossEntity.canFly();
        // The boss is centred on the spawn block. A boss that can fly is raised 2.0 and given the
        // HOVER pose; otherwise it uses STAND.
        double bossSpawnX = bossSpawnPos.method_10263() + 0.5;
        double bossSpawnY = bossSpawnPos.method_10264() + (bossShouldFly ? 2.0 : 0.0);
        double bossSpawnZ = bossSpawnPos.method_10260() + 0.5;
        bossEntity.method_5814(bossSpawnX, bossSpawnY, bossSpawnZ);
        bossEntity.method_5684(true);
        bossEntity.method_5977(true);
        if (bossShouldFly) {
            bossEntity.setFlying(true);
            bossEntity.method_5875(true);
            bossEntity.method_5841().method_12778(PokemonEntity.getPOSE_TYPE(), PoseType.HOVER);
        } else {
            bossEntity.setFlying(false);
            bossEntity.method_5875(false);
            bossEntity.method_5841().method_12778(PokemonEntity.getPOSE_TYPE(), PoseType.STAND);
        }
        bossEntity.method_5971();
        // An empty drop table and a custom name are set before the entity is added to the world.
        bossEntity.setDrops(new DropTable());
        bossEntity.method_5665(class_2561.method_43470(bossName));
        bossEntity.method_5880(true);
        bossLevel.method_8649(bossEntity);
        applyBossVisualGlow(bossEntity);
        orientBossTowardPlayers(bossEntity, participants);
        applyBossSpawnShockwave(bossLevel, new class_243(bossSpawnX, bossSpawnY, bossSpawnZ), participants);

        // The shared HP pool is the boss's max health times the floor multiplier. For example, 300
        // max health with a multiplier of 4 gives the group 1200 HP to deplete.
        worldBossPokemon.setCurrentHealth(worldBossPokemon.getMaxHealth());
        float baseEntityHp = worldBossPokemon.getMaxHealth();
        float sharedMaxHp = baseEntityHp * BossBattleTeams.getBossHpMultiplier(currentFloor);

        // One BossInstance ties every participant's battle to the same boss and the same shared HP
        // pool.
        BossInstance bossInstance = new BossInstance(currentFloor, bossName, sharedMaxHp, baseEntityHp, participants, bossEntity);
        class_2561 announcement = class_2561.method_43470("A " + bossName + " appears! Defeat it together!")
            .method_27695(class_124.field_1061, class_124.field_1067);
        for (class_3222 participant : participants) {
            if (participant != null && !participant.method_31481()) {
                participant.method_43496(announcement);
            }
        }

        String finalSelectedArenaId = selectedArenaId;
        boolean finalTeleportedToArena = teleportedToArena;
        class_2338 finalBossSpawnPos = bossSpawnPos;
        // Phase 1 of the Giratina encounter is floor 33 with species "giratina". Its win leads to
        // phase 2 instead of a normal win.
        boolean isGiratinaPhase1 = currentFloor == 33 && "giratina".equals(bossSpecies);
        // Minimum and maximum are the same cap, so each team must have exactly 6, 3 or 2 members
        // for 1, 2 or 3 players.
        int minPerPlayer = getBossPartyMinRequired(requiredPlayers);
        int maxPerPlayer = getBossPartyCap(requiredPlayers);

        BattleTowerSession firstSession = null;
        int startedCount = 0;

        for (int i = 0; i < participants.size(); i++) {
            class_3222 participant = participants.get(i);
            TerminalOrigin origin = participantOrigins.get(i);

            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(participant);
            List<BattlePokemon> battleTeam = new ArrayList<>();
            // Builds the battle team from non-fainted party members. A forced level is set and
            // healed on each wrapper's effected Pokemon, and no level snapshot is stored for boss
            // battles.
            for (int slot = 0; slot < party.size(); slot++) {
                Pokemon p = party.get(slot);
                if (p == null || p.isFainted()) continue;
                BattlePokemon battlePokemon = BattlePokemon.Companion.safeCopyOf(p);
                if (forcedLevel > 0 && forcedLevel <= 100) {
                    battlePokemon.getEffectedPokemon().setLevel(forcedLevel);
                    battlePokemon.getEffectedPokemon().heal();
                }
                battleTeam.add(battlePokemon);
            }

            // A participant whose team no longer fits is skipped. The all-or-nothing check after
            // the loop then aborts the whole encounter.
            if (battleTeam.size() < minPerPlayer || battleTeam.size() > maxPerPlayer) {
                BattleTower.LOGGER.error(
                    "Player {} does not satisfy boss party requirements: usable={} required=[{}, {}]",
                    participant.method_5477().getString(),
                    battleTeam.size(),
                    minPerPlayer,
                    maxPerPlayer
                );
                continue;
            }

            PlayerBattleActor playerActor = new PlayerBattleActor(participant.method_5667(), battleTeam);
            // Every participant faces the same boss Pokemon object, used as both original and
            // effected Pokemon. The flee distance is five times the configured default, and the AI
            // strength comes from the floor.
            PokemonBattleActor wildActor = new PokemonBattleActor(
                worldBossPokemon.getUuid(),
                new BattlePokemon(worldBossPokemon, worldBossPokemon, pokemonEntity -> Unit.INSTANCE),
                Cobblemon.config.getDefaultFleeDistance() * 5.0F,
                createBossWildBattleAI(currentFloor)
            );

            BattleStartResult startResult;
            try {
                // The method is found by reflection each time. The receiver is null when
                // startBattle is static and BattleRegistry.INSTANCE otherwise, so either
                // declaration works. A lookup or invoke error skips this participant.
                Method startBattleMethod = BattleRegistry.class.getMethod(
                        "startBattle",
                        com.cobblemon.mod.common.battles.BattleFormat.class,
                        BattleSide.class,
                        BattleSide.class,
                        boolean.class
                );

                Object receiver = Modifier.isStatic(startBattleMethod.getModifiers()) ? null : BattleRegistry.INSTANCE;
                startResult = (BattleStartResult) startBattleMethod.invoke(
                        receiver,
                        bossBattleFormat,
                        new BattleSide(playerActor),
                        new BattleSide(wildActor),
                        false
                );
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to invoke BattleRegistry.startBattle via reflection", e);
                continue;
            }

            // Any result other than SuccessfulBattleStart skips the participant, which leads to
            // the abort below.
            if (!(startResult instanceof SuccessfulBattleStart successResult)) {
                BattleTower.LOGGER.error("Failed to start boss battle for player {}", participant.method_5477().getString());
                continue;
            }

            UUID battleId = successResult.getBattle().getBattleId();
            PokemonBattle pokemonBattle = successResult.getBattle();
            // The battle is added to the shared instance and to the tower's tracking before the
            // session exists.
            bossInstance.addBattle(battleId, pokemonBattle);
            BattleTower.LOGGER.info("[BossBattle] Registered battleId={} with BossInstance instanceId={}", battleId, bossInstance.getInstanceId());
            BattleTower.trackBattle(battleId);
            BattleTower.registerBattleMode(battleId, BattleSettings.BattleMode.BOSS.name());
            BattleTower.trackPokemon(worldBossPokemon.getUuid());
            BattleTower.registerBattleGimmicks(battleId, currentFloor);
            activeBattleIds.add(battleId);

            for (BattlePokemon bp : battleTeam) {
                BattleTower.trackPokemon(bp.getEffectedPokemon().getUuid());
            }

            // A boss session has no trainer or dummy entity, holds the boss as its only opponent,
            // and is marked as a boss encounter.
            BattleTowerSession session = new BattleTowerSession(
                battleId,
                participant.method_5667(),
                currentFloor,
                new Pokemon[]{worldBossPokemon},
                null,
                null,
                finalSelectedArenaId,
                origin.dimension(),
                origin.returnPos(),
                origin.returnYaw(),
                origin.returnPitch(),
                finalTeleportedToArena,
                true
            );
            // Only the player's own Pokemon go into the session's set. The boss UUID is tracked
            // globally above but not added to any session.
            for (BattlePokemon bp : battleTeam) {
                session.trackedPokemon.add(bp.getEffectedPokemon().getUuid());
            }
            activeSessions.put(participant.method_5667(), session);

            ActivePlayerTracker.updateSession(
                participant.method_5667(),
                participant.method_5477().getString(),
                currentFloor,
                "BOSS"
            );

            startedCount++;
            if (firstSession == null) {
                firstSession = session;
            }
        }

        // All-or-nothing start. If any participant did not get a battle, the BossInstance is
        // aborted and every participant's session, battle id and tracker entry is removed. Any
        // arena teleport is also undone for everyone.
        if (startedCount != participants.size() || firstSession == null) {
            bossInstance.abortStartup();
            for (int i = 0; i < participants.size(); i++) {
                class_3222 participant = participants.get(i);
                BattleTowerSession removed = activeSessions.remove(participant.method_5667());
                if (removed != null) {
                    unregisterBattleId(removed.battleId);
                    BattleTower.cleanupBattle(removed.battleId);
                }
                ActivePlayerTracker.removeSession(participant.method_5667());
                if (finalTeleportedToArena) {
                    teleportPlayerToTerminal(participant, participantOrigins.get(i));
                }
                participant.method_43496(TranslationHelper.translate("error.failed_battle")
                    .method_27692(class_124.field_1061));
            }
            // Every client is refreshed so that participants briefly listed as active are dropped
            // again.
            broadcastActivePlayersToAll(host.method_5682());
            return null;
        }

        // The end callback runs once for the whole encounter. A loss settles every live
        // participant through onBattleLoss. A win calls onBattleWin for each, except in Giratina
        // phase 1.
        bossInstance.setOnEnd(playersWon -> {
            if (!playersWon) {
                for (class_3222 participant : participants) {
                    if (participant != null && !participant.method_31481()) {
                        onBattleLoss(participant);
                    }
                }
                return;
            }

            if (isGiratinaPhase1) {
                // Players are added to the pending set before phase 2 is triggered, so any
                // onBattleWin that fires for them in the meantime returns early.
                Set<UUID> phase2Group = new HashSet<>();
                for (class_3222 participant : participants) {
                    if (participant == null || participant.method_31481()) {
                        continue;
                    }
                    GIRATINA_PHASE2_PENDING.add(participant.method_5667());
                    phase2Group.add(participant.method_5667());
                }
                if (!phase2Group.isEmpty()) {
                    // All members share one immutable set, so cancelling from any member's entry
                    // reaches the same group.
                    Set<UUID> groupSnapshot = Set.copyOf(phase2Group);
                    for (UUID participantId : groupSnapshot) {
                        GIRATINA_PHASE2_GROUPS.put(participantId, groupSnapshot);
                    }
                }
                triggerGiratinaPhase2(participants, participantOrigins, finalSelectedArenaId, finalTeleportedToArena, finalBossSpawnPos, host.method_5682());
            } else {
                for (class_3222 participant : participants) {
                    if (participant != null && !participant.method_31481()) {
                        onBattleWin(participant);
                    }
                }
            }
        });

        // The arena is reserved under the first battle id only. It is released when that id loses
        // its last session.
        reserveArena(firstSession.battleId, selectedArenaId);

        if (isGiratinaPhase1) {
            for (class_3222 participant : participants) {
                if (participant == null || participant.method_31481()) {
                    continue;
                }
                // Clients receive the phase-1 notice only after every battle has started.
                BattleTowerNetwork.sendToPlayer(participant, new BattleTowerNetwork.GiratinaPhase1Payload());
            }
        }

        broadcastActivePlayersToAll(host.method_5682());
        return firstSession;
    }

    private static void triggerGiratinaPhase2(List<class_3222> participants, List<TerminalOrigin> participantOrigins,
                                               String arenaId, boolean teleportedToArena,
                                               class_2338 bossSpawnPos, MinecraftServer server) {
        // For each live participant, sets level-data values that the log calls Giratina phase 2
        // weather, and adds a status effect. Loss, forfeit, abort and the phase-2 end all set the
        // reverse values and remove the effect.
        for (class_3222 p : participants) {
            if (p != null && !p.method_31481()) {
                try {
                    class_5268 levelData = (class_5268) p.method_51469().method_8401();
                    levelData.method_167(0);
                    levelData.method_164(6000);
                    levelData.method_173(6000);
                    levelData.method_157(true);
                    levelData.method_147(true);
                } catch (Exception e) {
                    BattleTower.LOGGER.error("Failed to set Giratina Phase 2 weather", e);
                }
                p.method_6092(new class_1293(class_1294.field_38092, 160, 0, false, false));
            }
        }

        for (class_3222 p : participants) {
            if (p != null && !p.method_31481()) {
                BattleTowerNetwork.sendToPlayer(p, new BattleTowerNetwork.GiratinaPhase2Payload());
            }
        }

        // Sends a stronger and longer shake than the spawn shockwave: 46 ticks at 1.7 degrees yaw
        // and 0.95 degrees pitch.
        applyBossScreenShake(participants, 46, 1.7f, 0.95f);

        class_2561 transitionMsg = class_2561.method_43470("★ Giratina has changed form! Brace yourself! ★")
            .method_27695(class_124.field_1064, class_124.field_1067);
        for (class_3222 p : participants) {
            if (p != null && !p.method_31481()) {
                p.method_43496(transitionMsg);
            }
        }

        // delayedExecutor runs its task on a background thread after 3 seconds. server.execute
        // then moves the battle start back onto the server thread. Phase-1 sessions stay in
        // activeSessions until then.
        CompletableFuture.delayedExecutor(3, TimeUnit.SECONDS).execute(() -> {
            server.execute(() -> startGiratinaOriginBattle(participants, participantOrigins, arenaId, teleportedToArena, bossSpawnPos, server));
        });
    }

    private static void startGiratinaOriginBattle(List<class_3222> participants, List<TerminalOrigin> participantOrigins,
                                                    String arenaId, boolean teleportedToArena,
                                                    class_2338 bossSpawnPos, MinecraftServer server) {
        // A participant counts as live only if not removed and still in the server's player list.
        // If anyone drops, the group is cancelled through cancelPendingGiratinaPhase2Transition
        // and no phase-2 battle starts.
        List<class_3222> liveParticipants = new ArrayList<>();
        List<TerminalOrigin> liveOrigins = new ArrayList<>();
        for (int i = 0; i < participants.size(); i++) {
            class_3222 p = participants.get(i);
            if (p != null && !p.method_31481() && server.method_3760().method_14602(p.method_5667()) != null) {
                liveParticipants.add(p);
                liveOrigins.add(participantOrigins.get(i));
            }
        }

        if (liveParticipants.size() != participants.size()) {
            UUID disconnectedPlayerId = null;
            for (class_3222 participant : participants) {
                if (participant != null && (participant.method_31481() || server.method_3760().method_14602(participant.method_5667()) == null)) {
                    disconnectedPlayerId = participant.method_5667();
                    break;
                }
            }
            cancelPendingGiratinaPhase2Transition(getPhase2ParticipantIds(participants), disconnectedPlayerId, server);
            return;
        }

        // The first live participant is the host, and the host's settings decide the forced level
        // for phase 2.
        class_3222 host = liveParticipants.get(0);
        PlayerTowerData hostData = TowerDataManager.getPlayerData(host.method_5667());
        BattleSettings settings = hostData.getBattleSettings();
        int forcedLevel = settings.getLevelMode().isForced() ? settings.getLevelMode().getLevel() : 0;

        // Phase-1 sessions and pending marks are removed here, not by onBattleWin. Id, level and
        // battle cleanup run for every phase-1 battle id.
        List<UUID> phase1BattleIds = new ArrayList<>();
        for (class_3222 p : liveParticipants) {
            BattleTowerSession phase1Session = activeSessions.remove(p.method_5667());
            if (phase1Session != null) {
                phase1BattleIds.add(phase1Session.battleId);
            }
            GIRATINA_PHASE2_PENDING.remove(p.method_5667());
            GIRATINA_PHASE2_GROUPS.remove(p.method_5667());
        }
        // Cleanup runs after every phase-1 session is removed, so unregisterBattleId sees no
        // remaining sessions and can release each id and its arena.
        for (UUID phase1BattleId : phase1BattleIds) {
            unregisterBattleId(phase1BattleId);
            restoreForcedLevels(phase1BattleId, server);
            BattleTower.cleanupBattle(phase1BattleId);
        }

        // Phase 2 is fixed to floor 33 for its boss, HP multiplier, AI and gimmicks, whatever
        // floor the data now shows.
        Pokemon originPokemon = BossBattleTeams.createGiratinaOriginBoss(33);
        if (forcedLevel > 0 && forcedLevel <= 100) {
            originPokemon.setLevel(forcedLevel);
            originPokemon.heal();
        }

        com.cobblemon.mod.common.battles.BattleFormat bossBattleFormat = com.cobblemon.mod.common.battles.BattleFormat.Companion.getGEN_9_SINGLES();
        if (forcedLevel > 0 && forcedLevel <= 100) {
            bossBattleFormat = copyBattleFormatWithLevel(bossBattleFormat, forcedLevel);
        }

        class_3218 bossLevel = (class_3218) host.method_37908();
        PokemonEntity bossEntity = new PokemonEntity(bossLevel, originPokemon, CobblemonEntities.POKEMON);
        boolean bossShouldFly = bossEntity.canFly();
        double bossSpawnX = bossSpawnPos.method_10263() + 0.5;
        double bossSpawnY = bossSpawnPos.method_10264() + (bossShouldFly ? 2.0 : 0.0);
        double bossSpawnZ = bossSpawnPos.method_10260() + 0.5;
        bossEntity.method_5814(bossSpawnX, bossSpawnY, bossSpawnZ);
        bossEntity.method_5684(true);
        bossEntity.method_5977(true);
        if (bossShouldFly) {
            bossEntity.setFlying(true);
            bossEntity.method_5875(true);
            bossEntity.method_5841().method_12778(PokemonEntity.getPOSE_TYPE(), PoseType.HOVER);
        } else {
            bossEntity.setFlying(false);
            bossEntity.method_5875(false);
            bossEntity.method_5841().method_12778(PokemonEntity.getPOSE_TYPE(), PoseType.STAND);
        }
        bossEntity.method_5971();
        bossEntity.setDrops(new DropTable());
        // The phase-2 name comes from the "giratina_origin" entry, not from the phase-1 species.
        String bossName = BossBattleTeams.getBossNameForSpecies("giratina_origin");
        bossEntity.method_5665(class_2561.method_43470(bossName));
        bossEntity.method_5880(true);
        bossLevel.method_8649(bossEntity);
        applyBossVisualGlow(bossEntity);
        orientBossTowardPlayers(bossEntity, liveParticipants);
        applyBossSpawnShockwave(bossLevel, new class_243(bossSpawnX, bossSpawnY, bossSpawnZ), liveParticipants);

        originPokemon.setCurrentHealth(originPokemon.getMaxHealth());
        float baseEntityHp = originPokemon.getMaxHealth();
        float sharedMaxHp = baseEntityHp * BossBattleTeams.getBossHpMultiplier(33);
        BossInstance bossInstance = new BossInstance(33, bossName, sharedMaxHp, baseEntityHp, liveParticipants, bossEntity);

        class_2561 announcement = class_2561.method_43470("Giratina's true form is unleashed! Defeat the Origin Forme!")
            .method_27695(class_124.field_1064, class_124.field_1067);
        for (class_3222 p : liveParticipants) {
            if (!p.method_31481()) {
                p.method_43496(announcement);
            }
        }

        BattleTowerSession firstSession = null;
        int startedCount = 0;
        // The size limits use the live count, which equals the original count here because any
        // drop returned earlier.
        int minPerPlayer = getBossPartyMinRequired(liveParticipants.size());
        int maxPerPlayer = getBossPartyCap(liveParticipants.size());

        for (int i = 0; i < liveParticipants.size(); i++) {
            class_3222 participant = liveParticipants.get(i);
            TerminalOrigin origin = liveOrigins.get(i);

            List<BattlePokemon> battleTeam = new ArrayList<>();
            // The team captured at the end of phase 1 is removed from the map as it is used. Only
            // when none was captured is the live party read again.
            List<BattlePokemon> transitionTeam = GIRATINA_PHASE2_TEAMS.remove(participant.method_5667());
            if (transitionTeam != null && !transitionTeam.isEmpty()) {
                battleTeam.addAll(transitionTeam);
            } else {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(participant);
                for (int slot = 0; slot < party.size(); slot++) {
                    Pokemon p = party.get(slot);
                    if (p == null || p.isFainted()) continue;
                    BattlePokemon battlePokemon = BattlePokemon.Companion.safeCopyOf(p);
                    if (forcedLevel > 0 && forcedLevel <= 100) {
                        battlePokemon.getEffectedPokemon().setLevel(forcedLevel);
                    }
                    battleTeam.add(battlePokemon);
                }
            }

            if (battleTeam.size() < minPerPlayer || battleTeam.size() > maxPerPlayer) {
                BattleTower.LOGGER.error("Player {} does not satisfy Phase 2 party requirements: usable={}",
                    participant.method_5477().getString(), battleTeam.size());
                continue;
            }

            PlayerBattleActor playerActor = new PlayerBattleActor(participant.method_5667(), battleTeam);
            PokemonBattleActor wildActor = new PokemonBattleActor(
                originPokemon.getUuid(),
                new BattlePokemon(originPokemon, originPokemon, pokemonEntity -> Unit.INSTANCE),
                Cobblemon.config.getDefaultFleeDistance() * 5.0F,
                createBossWildBattleAI(33)
            );

            BattleStartResult startResult;
            try {
                Method startBattleMethod = BattleRegistry.class.getMethod(
                        "startBattle",
                        com.cobblemon.mod.common.battles.BattleFormat.class,
                        BattleSide.class,
                        BattleSide.class,
                        boolean.class
                );
                // Chooses the receiver by the method's modifiers, the same way as the phase-1
                // start.
                Object receiver = Modifier.isStatic(startBattleMethod.getModifiers()) ? null : BattleRegistry.INSTANCE;
                startResult = (BattleStartResult) startBattleMethod.invoke(
                        receiver,
                        bossBattleFormat,
                        new BattleSide(playerActor),
                        new BattleSide(wildActor),
                        false
                );
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to start Giratina Phase 2 battle for player {}", participant.method_5477().getString(), e);
                continue;
            }

            if (!(startResult instanceof SuccessfulBattleStart successResult)) {
                BattleTower.LOGGER.error("Phase 2 battle start failed for player {}", participant.method_5477().getString());
                continue;
            }

            UUID battleId = successResult.getBattle().getBattleId();
            PokemonBattle pokemonBattle = successResult.getBattle();
            bossInstance.addBattle(battleId, pokemonBattle);
            BattleTower.trackBattle(battleId);
            BattleTower.registerBattleMode(battleId, BattleSettings.BattleMode.BOSS.name());
            BattleTower.trackPokemon(originPokemon.getUuid());
            BattleTower.registerBattleGimmicks(battleId, 33);
            activeBattleIds.add(battleId);
            for (BattlePokemon bp : battleTeam) {
                BattleTower.trackPokemon(bp.getEffectedPokemon().getUuid());
            }

            BattleTowerSession session = new BattleTowerSession(
                battleId,
                participant.method_5667(),
                33,
                new Pokemon[]{originPokemon},
                null,
                null,
                arenaId,
                origin.dimension(),
                origin.returnPos(),
                origin.returnYaw(),
                origin.returnPitch(),
                teleportedToArena,
                true
            );
            for (BattlePokemon bp : battleTeam) {
                session.trackedPokemon.add(bp.getEffectedPokemon().getUuid());
            }
            activeSessions.put(participant.method_5667(), session);

            ActivePlayerTracker.updateSession(participant.method_5667(), participant.method_5477().getString(), 33, "BOSS");
            startedCount++;
            if (firstSession == null) {
                firstSession = session;
            }
        }

        // If any phase-2 start failed, the instance is aborted and each live participant's
        // session, tracker entry and arena position are undone. The phase-2 level data and effect
        // are also reverted, with any error ignored.
        if (startedCount != liveParticipants.size() || firstSession == null) {
            bossInstance.abortStartup();
            for (int i = 0; i < liveParticipants.size(); i++) {
                class_3222 p = liveParticipants.get(i);
                BattleTowerSession removed = activeSessions.remove(p.method_5667());
                if (removed != null) {
                    unregisterBattleId(removed.battleId);
                    BattleTower.cleanupBattle(removed.battleId);
                }
                ActivePlayerTracker.removeSession(p.method_5667());
                if (teleportedToArena) {
                    teleportPlayerToTerminal(p, liveOrigins.get(i));
                }
                try {
                    class_5268 levelData = (class_5268) p.method_51469().method_8401();
                    levelData.method_167(6000);
                    levelData.method_164(0);
                    levelData.method_173(0);
                    levelData.method_157(false);
                    levelData.method_147(false);
                    p.method_6016(class_1294.field_38092);
                } catch (Exception ignored) {
                }
                p.method_43496(TranslationHelper.translate("error.failed_battle").method_27692(class_124.field_1061));
            }
            broadcastActivePlayersToAll(server);
            return;
        }

        // The phase-2 end first clears the phase-2 level data, effect and music for every live
        // participant, then settles them. Their pending marks were removed earlier, so onBattleWin
        // runs in full.
        bossInstance.setOnEnd(playersWon -> {
            for (class_3222 p : liveParticipants) {
                if (p != null && !p.method_31481()) {
                    try {
                        class_5268 levelData = (class_5268) p.method_51469().method_8401();
                        levelData.method_167(6000);
                        levelData.method_164(0);
                        levelData.method_173(0);
                        levelData.method_157(false);
                        levelData.method_147(false);
                        p.method_6016(class_1294.field_38092);
                    } catch (Exception e) {
                        BattleTower.LOGGER.error("Error clearing Giratina Phase 2 weather", e);
                    }
                    BattleTowerNetwork.sendToPlayer(p, new BattleTowerNetwork.GiratinaStopMusicPayload());
                }
            }
            for (class_3222 p : liveParticipants) {
                if (p != null && !p.method_31481()) {
                    if (playersWon) {
                        onBattleWin(p);
                    } else {
                        onBattleLoss(p);
                    }
                }
            }
        });

        reserveArena(firstSession.battleId, arenaId);
        broadcastActivePlayersToAll(server);
    }

    private static class_2338 getBossBattlePositionForParticipant(BattleArenaService.ArenaPositions positions, int index, int participantCount) {
        // One player takes the solo spot and two take the two coop spots. With three, index 0
        // takes the solo spot, 1 coop spot one, and 2 or more coop spot two.
        if (participantCount <= 1) {
            return positions.soloPlayerPos();
        }
        if (participantCount == 2) {
            return index == 0 ? positions.coopPlayerOnePos() : positions.coopPlayerTwoPos();
        }
        return switch (index) {
            case 0 -> positions.soloPlayerPos();
            case 1 -> positions.coopPlayerOnePos();
            default -> positions.coopPlayerTwoPos();
        };
    }

    public static boolean handlePendingGiratinaDisconnect(UUID disconnectedPlayerId, MinecraftServer server) {
        // Returns true only when the player belongs to a pending Giratina group, after cancelling
        // that group. Otherwise nothing changes and false is returned.
        if (disconnectedPlayerId == null || server == null) {
            return false;
        }

        Set<UUID> participantIds = GIRATINA_PHASE2_GROUPS.get(disconnectedPlayerId);
        if (participantIds == null || participantIds.isEmpty()) {
            return false;
        }

        cancelPendingGiratinaPhase2Transition(participantIds, disconnectedPlayerId, server);
        return true;
    }

    private static Set<UUID> getPhase2ParticipantIds(List<class_3222> participants) {
        // Collects the non-null participants' UUIDs. A null list gives an empty set.
        Set<UUID> participantIds = new HashSet<>();
        if (participants == null) {
            return participantIds;
        }
        for (class_3222 participant : participants) {
            if (participant != null) {
                participantIds.add(participant.method_5667());
            }
        }
        return participantIds;
    }

    private static void cancelPendingGiratinaPhase2Transition(Set<UUID> participantIds, UUID disconnectedPlayerId, MinecraftServer server) {
        if (server == null || participantIds == null || participantIds.isEmpty()) {
            return;
        }

        // Works on a copy of the group, because the map entries holding the original set are
        // removed in the next loop.
        Set<UUID> group = new HashSet<>(participantIds);
        BattleTower.LOGGER.info("Cancelling Giratina Phase 2 transition for participants {} due to disconnect of {}", group, disconnectedPlayerId);

        // All three Giratina maps are cleared for the group before anyone is settled, so no
        // phase-2 state survives the cancellation.
        for (UUID participantId : group) {
            GIRATINA_PHASE2_PENDING.remove(participantId);
            GIRATINA_PHASE2_GROUPS.remove(participantId);
            GIRATINA_PHASE2_TEAMS.remove(participantId);
        }

        for (UUID participantId : group) {
            class_3222 participant = server.method_3760().method_14602(participantId);
            if (participant != null && !participant.method_31481()) {
                // Members still online are settled with onBattleLoss. Everyone except the player
                // who disconnected is also told why.
                if (disconnectedPlayerId != null && !participantId.equals(disconnectedPlayerId)) {
                    participant.method_43496(class_2561.method_43470("A participant disconnected during Giratina's transformation. Boss run forfeited.")
                        .method_27692(class_124.field_1061));
                }
                onBattleLoss(participant);
            } else {
                // Members no longer online cannot receive messages or teleports, so their run is
                // settled through cleanupOfflinePendingParticipant.
                cleanupOfflinePendingParticipant(participantId, server);
            }
        }

        broadcastActivePlayersToAll(server);
    }

    private static void cleanupOfflinePendingParticipant(UUID playerId, MinecraftServer server) {
        // Does the loss cleanup without messages, teleports or weather reset, and ends the run
        // with forfeitRun rather than onLoss. Errors in the data step are logged.
        BattleTowerSession session = activeSessions.remove(playerId);
        if (session != null) {
            unregisterBattleId(session.battleId);
            restoreForcedLevels(session.battleId, server);
            BattleTower.cleanupBattle(session.battleId);
            cleanupTrackedPokemon(session.trackedPokemon);
            discardSessionEntities(session);
        }
        ActivePlayerTracker.removeSession(playerId);

        try {
            PlayerTowerData playerData = TowerDataManager.getPlayerData(playerId);
            if (playerData != null && playerData.isRunActive()) {
                playerData.forfeitRun();
                TeamTracker.clearUsedTeams(playerId);
                TowerDataManager.savePlayerData(playerId);
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to clean up offline Giratina transition participant {}", playerId, e);
        }
    }

    private static BattleAI createBossWildBattleAI(int floor) {
        // Skill is 1 plus floor/7, clamped to 2..5: floor 3 gives 2, floor 21 gives 4, floor 33
        // gives 5. The strong AI is loaded by class name. A load error or a non-BattleAI instance
        // falls back to RandomBattleAI.
        int skill = Math.max(2, Math.min(5, 1 + (floor / 7)));

        try {
            Class<?> strongAiClass = Class.forName("com.cobblemon.mod.common.battles.ai.StrongBattleAI");
            Constructor<?> ctor = strongAiClass.getConstructor(int.class);
            Object instance = ctor.newInstance(skill);
            if (instance instanceof BattleAI ai) {
                return ai;
            }
        } catch (Exception e) {
            BattleTower.LOGGER.warn("StrongBattleAI unavailable, falling back to RandomBattleAI: {}", e.getMessage());
        }

        return new RandomBattleAI();
    }

    private static int getBossPartyCap(int requiredPlayers) {
        // The player count is clamped to 1..3, and the cap keeps the group at six Pokemon in
        // total: 1 player gets 6, 2 get 3 each, 3 get 2 each.
        return switch (Math.max(1, Math.min(3, requiredPlayers))) {
            case 1 -> 6;
            case 2 -> 3;
            default -> 2;
        };
    }

    private static int getBossPartyMinRequired(int requiredPlayers) {
        // Returns the cap itself, so the boss size checks need an exact count.
        return getBossPartyCap(requiredPlayers);
    }

    private static boolean validateBossPartySize(class_3222 player, int requiredPlayers, boolean sendMessage) {
        // Passes only when the usable count equals the cap exactly. For example, 4 usable Pokemon
        // in a two-player boss (cap 3) fails.
        int usableCount = countUsablePartyPokemon(player);
        int exactRequired = getBossPartyCap(requiredPlayers);
        if (usableCount == exactRequired) {
            return true;
        }

        if (sendMessage) {
            String key = switch (Math.max(1, Math.min(3, requiredPlayers))) {
                case 1 -> "boss.requirements.one_player_exact";
                case 2 -> "boss.requirements.two_player_exact";
                default -> "boss.requirements.three_player_exact";
            };
            player.method_43496(TranslationHelper.translate(key).method_27692(class_124.field_1054));
        }
        return false;
    }

    private static int countUsablePartyPokemon(class_3222 player) {
        // A party read error is logged and the count so far is returned. That is 0 if the party
        // could not be read, which fails any boss size check.
        int usable = 0;
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null && !pokemon.isFainted()) {
                    usable++;
                }
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to count usable Pokemon for {}: {}", player.method_5477().getString(), e.getMessage());
        }
        return usable;
    }

    private static void orientBossTowardPlayers(PokemonEntity bossEntity, List<class_3222> players) {
        if (bossEntity == null || players == null || players.isEmpty()) {
            return;
        }

        // Averages the positions of live players and turns the boss toward that point. All three
        // yaw setters get the same value.
        class_243 lookTarget = class_243.field_1353;
        int count = 0;
        for (class_3222 player : players) {
            if (player != null && !player.method_31481()) {
                lookTarget = lookTarget.method_1019(player.method_19538());
                count++;
            }
        }
        if (count <= 0) {
            return;
        }
        lookTarget = lookTarget.method_1021(1.0 / count);

        double dx = lookTarget.field_1352 - bossEntity.method_23317();
        double dz = lookTarget.field_1350 - bossEntity.method_23321();
        // Converts the atan2 of the offset to degrees and subtracts 90. For a point straight along
        // +z (dx 0, dz 5), atan2 is 90 degrees and the yaw is 0.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        bossEntity.method_36456(yaw);
        bossEntity.method_5636(yaw);
        bossEntity.method_5847(yaw);
    }

    private static void applyBossVisualGlow(PokemonEntity bossEntity) {
        if (bossEntity == null || bossEntity.method_37908() == null) {
            return;
        }

        // The effect lasts Integer.MAX_VALUE. The scoreboard team is created and given its colour
        // only the first time; later bosses join the existing team.
        bossEntity.method_6092(new class_1293(class_1294.field_5912, Integer.MAX_VALUE, 0, false, false));
        if (bossEntity.method_37908() instanceof class_3218 serverLevel) {
            class_2995 scoreboard = serverLevel.method_14170();
            class_268 team = scoreboard.method_1153("battle_tower_boss_glow");
            if (team == null) {
                team = scoreboard.method_1171("battle_tower_boss_glow");
                team.method_1141(class_124.field_1061);
            }
            scoreboard.method_1172(bossEntity.method_5820(), team);
        }
    }

    private static void applyBossSpawnShockwave(class_3218 level, class_243 origin, List<class_3222> players) {
        if (level == null || origin == null || players == null) {
            return;
        }

        // A sound and particles play at the spawn point whatever the players' distance. The push
        // and shake below reach only nearby players.
        level.method_60511(null, origin.field_1352, origin.field_1351, origin.field_1350, class_3417.field_15152, class_3419.field_15251, 1.2f, 0.85f);
        level.method_14199(class_2398.field_11236, origin.field_1352, origin.field_1351 + 0.7, origin.field_1350, 6, 1.1, 0.35, 1.1, 0.01);

        double radius = 8.0;
        double pushStrength = 1.35;
        int shakeDurationTicks = 28;
        float shakeYawDegrees = 2.8f;
        float shakePitchDegrees = 1.6f;
        Set<UUID> processedPlayers = new HashSet<>();

        for (class_3222 player : players) {
            if (player == null || player.method_31481() || !processedPlayers.add(player.method_5667())) {
                continue;
            }

            class_243 diff = player.method_19538().method_1020(origin);
            // Only horizontal distance is compared with the 8-block radius, so height differences
            // do not matter.
            double horizontalSq = diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350;
            if (horizontalSq > radius * radius) {
                continue;
            }

            class_243 horizontal = new class_243(diff.field_1352, 0, diff.field_1350);
            // A player almost exactly above the spawn point has no horizontal direction, so +x is
            // used instead of normalising a zero vector.
            if (horizontal.method_1027() < 1.0E-6) {
                horizontal = new class_243(1, 0, 0);
            }

            // The push is the unit horizontal direction times 1.35, plus 0.3 upward. A player 3
            // east and 4 south of the origin gets (0.81, 0.3, 1.08).
            class_243 impulse = horizontal.method_1029().method_1021(pushStrength);
            player.method_5762(impulse.field_1352, 0.3, impulse.field_1350);
            player.field_6037 = true;

            BattleTowerNetwork.sendToPlayer(
                player,
                    new BattleTowerNetwork.BossScreenShakePayload(shakeDurationTicks, shakeYawDegrees, shakePitchDegrees)
            );
        }
    }

    private static void applyBossScreenShake(List<class_3222> players, int durationTicks, float yawDegrees, float pitchDegrees) {
        // Each live player gets one shake payload. Repeated entries are skipped, and a
        // non-positive duration sends nothing.
        if (players == null || durationTicks <= 0) {
            return;
        }

        Set<UUID> processedPlayers = new HashSet<>();
        for (class_3222 player : players) {
            if (player == null || player.method_31481() || !processedPlayers.add(player.method_5667())) {
                continue;
            }

            BattleTowerNetwork.sendToPlayer(
                player,
                new BattleTowerNetwork.BossScreenShakePayload(durationTicks, yawDegrees, pitchDegrees)
            );
        }
    }

    /**
     * Start a coop battle with two players against two trainers
     */
    private static BattleTowerSession startCoopBattle(
            class_3222 player1,
            class_3222 player2,
            TerminalOrigin playerOneOrigin,
            TerminalOrigin playerTwoOrigin
    ) {
        // player1 is the host. Only player1's data gives the floor and settings, and player1's
        // terminal and yaw set the fallback trainer spawn.
        PlayerTowerData data1 = TowerDataManager.getPlayerData(player1.method_5667());
        
        BattleSettings settings = data1.getBattleSettings();
        int currentFloor = data1.getCurrentFloor();

        class_2338 trainerSpawnPos = playerOneOrigin.terminalPos();
        float trainerYaw = player1.method_36454() + 180;

        // Check for arena system and try to teleport both players.
        String selectedArenaId = null;
        boolean teleportedToArena = false;
        BattleArenaService.SelectionOutcome arenaSelection = BattleArenaService.selectArena(
            player1.method_5682(),
            occupiedArenaIds
        );

        if (arenaSelection.hasArena()) {
            BattleArena arena = arenaSelection.arena();
            BattleArenaService.ArenaPositions positions = BattleArenaService.buildPositions(arena);

            // Both teleports are attempted. If either fails, whoever did move is sent back and
            // both fight at the terminal.
            boolean playerOneTeleported = teleportPlayerToBattlePosition(
                player1,
                positions.dimension(),
                positions.coopPlayerOnePos(),
                positions.playerYaw()
            );
            boolean playerTwoTeleported = teleportPlayerToBattlePosition(
                player2,
                positions.dimension(),
                positions.coopPlayerTwoPos(),
                positions.playerYaw()
            );

            if (playerOneTeleported && playerTwoTeleported) {
                trainerSpawnPos = positions.npcPos();
                trainerYaw = positions.npcYaw();
                selectedArenaId = arena.id();
                teleportedToArena = true;

                player1.method_43496(TranslationHelper.translate("arena.teleport", selectedArenaId)
                        .method_27692(class_124.field_1075));
                player2.method_43496(TranslationHelper.translate("arena.teleport", selectedArenaId)
                        .method_27692(class_124.field_1075));
            } else {
                if (playerOneTeleported) {
                    teleportPlayerToTerminal(player1, playerOneOrigin);
                }
                if (playerTwoTeleported) {
                    teleportPlayerToTerminal(player2, playerTwoOrigin);
                }
                player1.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                        .method_27692(class_124.field_1054));
                player2.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                        .method_27692(class_124.field_1054));
            }
        } else if (arenaSelection.failure() == BattleArenaService.SelectionFailure.NO_AVAILABLE_ARENAS) {
            player1.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                    .method_27692(class_124.field_1054));
            player2.method_43496(TranslationHelper.translate("arena.fallback_terminal")
                    .method_27692(class_124.field_1054));
        }

        // Get RCT API
        RCTApi rctApi = BattleTower.getRCTApi();
        if (rctApi == null) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player1, playerOneOrigin);
                teleportPlayerToTerminal(player2, playerTwoOrigin);
            }
            player1.method_43496(TranslationHelper.translate("error.rct_unavailable")
                    .method_27692(class_124.field_1061));
            player2.method_43496(TranslationHelper.translate("error.rct_unavailable")
                    .method_27692(class_124.field_1061));
            BattleTower.LOGGER.error("RCT API not initialized");
            return null;
        }

        // Get trainer team (random or same)
        BattleTowerTeams.TeamResult teamResult = settings.getTeamMode() == BattleSettings.TeamMode.RANDOM
            ? BattleTowerTeams.getRandomTeamForFloor(currentFloor, player1.method_5667(), settings.isAllowLegendaries())
            : BattleTowerTeams.getTeamForFloor(currentFloor, player1.method_5667());

        Pokemon[] opponentTeam = teamResult.team;
        String trainerName = teamResult.trainerName;

        if (opponentTeam == null || opponentTeam.length == 0) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player1, playerOneOrigin);
                teleportPlayerToTerminal(player2, playerTwoOrigin);
            }
            player1.method_43496(TranslationHelper.translate("error.failed_team")
                    .method_27692(class_124.field_1061));
            player2.method_43496(TranslationHelper.translate("error.failed_team")
                    .method_27692(class_124.field_1061));
            return null;
        }

        // Apply forced level if needed
        int forcedLevel = settings.getLevelMode().isForced()
                ? settings.getLevelMode().getLevel()
                : 0;
        if (forcedLevel > 0 && forcedLevel <= 100 && isAcademyPresent()) {
            for (Pokemon pokemon : opponentTeam) {
                if (pokemon != null) {
                    pokemon.setLevel(forcedLevel);
                    pokemon.heal();
                }
            }
        }

        // Strip mega stones if not allowed
        if (!BattleTowerConfig.get().allowNpcMega) {
            stripMegaStones(opponentTeam);
        }

        // Create trainer for opponent team
        TrainerResult trainerResult = createTrainer(player1, trainerSpawnPos, trainerYaw, currentFloor, opponentTeam, settings, trainerName);
        if (trainerResult == null || trainerResult.trainer == null) {
            if (teleportedToArena) {
                teleportPlayerToTerminal(player1, playerOneOrigin);
                teleportPlayerToTerminal(player2, playerTwoOrigin);
            }
            player1.method_43496(TranslationHelper.translate("error.failed_trainer")
                    .method_27692(class_124.field_1061));
            player2.method_43496(TranslationHelper.translate("error.failed_trainer")
                    .method_27692(class_124.field_1061));
            return null;
        }

        TrainerNPC trainer = trainerResult.trainer;
        BattleTowerTrainerEntity trainerEntity = trainerResult.visualEntity;
        class_1642 dummyEntity = trainerResult.dummyEntity;

        // Configure battle rules
        BattleRules.Builder rulesBuilder = new BattleRules.Builder();
        int maxItemUses = ItemUsageConfig.get().getMaxItemUsesForFloor(currentFloor);
        rulesBuilder.withMaxItemUses(maxItemUses);

        if (settings.getLevelMode().isForced()) {
            rulesBuilder.withAdjustPlayerLevels(true);
            rulesBuilder.withAdjustNPCLevels(true);
        }
        BattleRules battleRules = rulesBuilder.build();

        // Get battle format from RCT
        BattleFormat rctFormat = BattleFormat.GEN_9_MULTI; // Coop is always MULTI format
        com.cobblemon.mod.common.battles.BattleFormat cobblemonFormat = rctFormat.getCobblemonBattleFormat();
        Map<UUID, Map<UUID, Integer>> forcedLevelSnapshot = new HashMap<>();

        // With the extended copy present, both parties are levelled directly, and each player's
        // old levels are stored under that player's UUID in one snapshot.
        if (forcedLevel > 0 && forcedLevel <= 100) {
            if (isAcademyPresent()) {
                Map<UUID, Integer> originalLevels1 = applyForcedLevelFallback(player1, forcedLevel);
                if (!originalLevels1.isEmpty()) {
                    forcedLevelSnapshot.put(player1.method_5667(), originalLevels1);
                }
                Map<UUID, Integer> originalLevels2 = applyForcedLevelFallback(player2, forcedLevel);
                if (!originalLevels2.isEmpty()) {
                    forcedLevelSnapshot.put(player2.method_5667(), originalLevels2);
                }
            }
            cobblemonFormat = copyBattleFormatWithLevel(cobblemonFormat, forcedLevel);
        }

        // Create trainer players for both
        TrainerPlayer playerTrainer1 = new TrainerPlayer(player1);
        TrainerPlayer playerTrainer2 = new TrainerPlayer(player2);

        // Create two separate trainers from the team (split into two 3-Pokemon teams)
        Pokemon[] team1 = new Pokemon[3];
        Pokemon[] team2 = new Pokemon[3];
        System.arraycopy(opponentTeam, 0, team1, 0, 3);
        System.arraycopy(opponentTeam, 3, team2, 0, 3);

        // Create dummy entity for trainer 2
        final class_1642 dummyEntity2 = new class_1642(class_1299.field_6051, player1.method_37908());
        dummyEntity2.method_5814(
            trainerSpawnPos.method_10263() + 0.5,
            trainerSpawnPos.method_10264(),
            trainerSpawnPos.method_10260() + 0.5
        );
        dummyEntity2.method_5684(true);
        dummyEntity2.method_5977(true);
        dummyEntity2.method_5803(true);
        dummyEntity2.method_5648(true);
        dummyEntity2.method_5665(class_2561.method_43470(trainerName + " (Partner)"));
        dummyEntity2.method_5880(false);

        // Create gimmicks for trainer 1
        boolean teraAllowed = GimmickRestrictions.isGimmickAllowed(currentFloor, GimmickRestrictions.Gimmick.TERA);
        boolean dynamaxAllowed = GimmickRestrictions.isGimmickAllowed(currentFloor, GimmickRestrictions.Gimmick.DYNAMAX);
        TrainerNPC.GimmicksMap gimmicksMap1 = new TrainerNPC.GimmicksMap();
        for (Pokemon pokemon : team1) {
            String teraType = null;
            if (teraAllowed && pokemon.getTeraType() != null) {
                teraType = pokemon.getTeraType().getId().method_12832();
            }
            Gimmicks gimmicks = new Gimmicks(
                teraType,
                dynamaxAllowed,
                GimmickRestrictions.isGimmickAllowed(currentFloor, GimmickRestrictions.Gimmick.Z_MOVE)
            );
            gimmicksMap1.to(pokemon, gimmicks);
        }

        // Create gimmicks for trainer 2
        TrainerNPC.GimmicksMap gimmicksMap2 = new TrainerNPC.GimmicksMap();
        for (Pokemon pokemon : team2) {
            String teraType = null;
            if (teraAllowed && pokemon.getTeraType() != null) {
                teraType = pokemon.getTeraType().getId().method_12832();
            }
            Gimmicks gimmicks = new Gimmicks(
                teraType,
                dynamaxAllowed,
                GimmickRestrictions.isGimmickAllowed(currentFloor, GimmickRestrictions.Gimmick.Z_MOVE)
            );
            gimmicksMap2.to(pokemon, gimmicks);
        }

        // Create two trainers (both on the opposing side)
        TrainerNPC trainer2 = new TrainerNPC(
            Text.literal(trainerName + " (Partner)"),
            team2,
            gimmicksMap2,
            createTrainerBag(currentFloor),
            createAIForFloor(currentFloor),
            dummyEntity2
        );

        TrainerNPC trainer1 = new TrainerNPC(
            Text.literal(trainerName),
            team1,
            gimmicksMap1,
            createTrainerBag(currentFloor),
            createAIForFloor(currentFloor),
            dummyEntity
        );

        // Start battle with two players vs two trainers
        com.cobblemon.mod.common.battles.BattleFormat finalFormat = cobblemonFormat;
        // Two players fight two trainers in one battle, so both players share a single battle id.
        UUID battleId = rctApi.getBattleManager().startBattle(
            List.of(playerTrainer1, playerTrainer2),
            List.of(trainer1, trainer2),
            () -> finalFormat,
            battleRules
        );
        if (battleId == null && !forcedLevelSnapshot.isEmpty()) {
            restoreForcedLevelsSnapshot(forcedLevelSnapshot, player1.method_5682());
        }
        if (battleId != null) {
            if (!forcedLevelSnapshot.isEmpty()) {
                recordForcedLevelSnapshot(battleId, forcedLevelSnapshot);
            }

            // Track in our system
            BattleTower.trackBattle(battleId);
            BattleTower.registerBattleMode(battleId, settings.getBattleMode().name());
            BattleTower.registerBattleGimmicks(battleId, currentFloor);

            // Track all Pokemon UUIDs
            Set<UUID> trackedPokemon = new HashSet<>();
            try {
                BattleState battleState = rctApi.getBattleManager().getState(battleId);
                if (battleState != null) {
                    PokemonBattle pokemonBattle = battleState.getBattle();

                    for (BattleActor actor : pokemonBattle.getActors()) {
                        for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                            Pokemon effectedPokemon = battlePokemon.getEffectedPokemon();
                            BattleTower.trackPokemon(effectedPokemon.getUuid());
                            trackedPokemon.add(effectedPokemon.getUuid());
                        }
                    }
                }
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to track Pokemon UUIDs", e);
            }

            // Create sessions for both players (same battleId)
            BattleTowerSession session1 = new BattleTowerSession(
                battleId,
                player1.method_5667(),
                currentFloor,
                opponentTeam,
                trainerEntity,
                dummyEntity,
                selectedArenaId,
                playerOneOrigin.dimension(),
                playerOneOrigin.returnPos(),
                playerOneOrigin.returnYaw(),
                playerOneOrigin.returnPitch(),
                teleportedToArena,
                false
            );

            BattleTowerSession session2 = new BattleTowerSession(
                battleId,
                player2.method_5667(),
                currentFloor,
                opponentTeam,
                trainerEntity,
                dummyEntity,
                selectedArenaId,
                playerTwoOrigin.dimension(),
                playerTwoOrigin.returnPos(),
                playerTwoOrigin.returnYaw(),
                playerTwoOrigin.returnPitch(),
                teleportedToArena,
                false
            );

            session1.trackedPokemon.addAll(trackedPokemon);
            session2.trackedPokemon.addAll(trackedPokemon);

            activeSessions.put(player1.method_5667(), session1);
            activeSessions.put(player2.method_5667(), session2);
            activeBattleIds.add(battleId);
            reserveArena(battleId, selectedArenaId);

            // Update active player tracking
            ActivePlayerTracker.updateSession(
                player1.method_5667(),
                player1.method_5477().getString(),
                currentFloor,
                settings.getBattleMode().name()
            );
            ActivePlayerTracker.updateSession(
                player2.method_5667(),
                player2.method_5477().getString(),
                currentFloor,
                settings.getBattleMode().name()
            );

            broadcastActivePlayersToAll(player1.method_5682());

            player1.method_43496(TranslationHelper.translate("battle.coop_floor", currentFloor)
                    .method_27692(class_124.field_1065));
            player2.method_43496(TranslationHelper.translate("battle.coop_floor", currentFloor)
                    .method_27692(class_124.field_1065));
            player1.method_43496(TranslationHelper.translate("battle.partner", player2.method_5477().getString())
                    .method_27692(class_124.field_1076));
            player2.method_43496(TranslationHelper.translate("battle.partner", player1.method_5477().getString())
                    .method_27692(class_124.field_1076));

            // player1's session is returned. player2's session is reachable only through
            // getSession.
            return session1;
        } else {
            // The spawned trainer entity is removed and both players return to their terminals if
            // they had moved. Levels were already restored above.
            trainerEntity.method_31472();
            if (teleportedToArena) {
                teleportPlayerToTerminal(player1, playerOneOrigin);
                teleportPlayerToTerminal(player2, playerTwoOrigin);
            }
            player1.method_43496(TranslationHelper.translate("error.failed_coop")
                    .method_27692(class_124.field_1061));
            player2.method_43496(TranslationHelper.translate("error.failed_coop")
                    .method_27692(class_124.field_1061));
            return null;
        }
    }

    /**
     * Handle battle win
     */
    public static void onBattleWin(class_3222 player) {
        // Returns early for phase-1 Giratina players until phase 2 clears their pending mark. With
        // no session the method also returns, so a second call for the same player does nothing.
        if (GIRATINA_PHASE2_PENDING.contains(player.method_5667())) {
            return;
        }
        GIRATINA_PHASE2_GROUPS.remove(player.method_5667());
        GIRATINA_PHASE2_TEAMS.remove(player.method_5667());

        BattleTowerSession session = activeSessions.remove(player.method_5667());
        if (session != null) {
            // Cleanup comes before the run update: release the id and arena, restore levels, clear
            // tracking, remove entities, teleport back.
            unregisterBattleId(session.battleId);
            restoreForcedLevels(session.battleId, player.method_5682());
            BattleTower.cleanupBattle(session.battleId);
            cleanupTrackedPokemon(session.trackedPokemon);

            if (session.trainerEntity != null && !session.trainerEntity.method_31481()) {
                session.trainerEntity.method_31472();
            }
            if (session.dummyEntity != null && !session.dummyEntity.method_31481()) {
                session.dummyEntity.method_31472();
            }

            returnPlayerToTerminalIfNeeded(player, session);
        } else {
            return;
        }
        
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());

        // A session without an active run is cleaned up but does not advance any floor.
        if (!data.isRunActive()) {
            return;
        }

        // onWin updates the run, and the message reads the new floor and streak from the data
        // afterward.
        data.onWin();
        TowerDataManager.savePlayerData(player.method_5667());

        player.method_43496(TranslationHelper.translate("result.victory")
            .method_27695(class_124.field_1060, class_124.field_1067));
        player.method_43496(TranslationHelper.translate("result.floor_streak", data.getCurrentFloor(), data.getCurrentStreak())
            .method_27692(class_124.field_1054));

        // The player stays in the active tracker with the new floor, because the run continues.
        ActivePlayerTracker.updateSession(
            player.method_5667(),
            player.method_5477().getString(),
            data.getCurrentFloor(),
            data.getBattleSettings().getBattleMode().name()
        );

        broadcastActivePlayersToAll(player.method_5682());
        NetworkHelper.sendDataToClient(player);
    }
    
    /**
     * Handle battle loss
     */
    public static void onBattleLoss(class_3222 player) {
        // Unlike onBattleWin, this does not check the pending set. The Giratina cancellation
        // relies on that to settle players who are still pending.
        GIRATINA_PHASE2_GROUPS.remove(player.method_5667());
        GIRATINA_PHASE2_TEAMS.remove(player.method_5667());

        BattleTowerSession session = activeSessions.remove(player.method_5667());
        if (session != null) {
            unregisterBattleId(session.battleId);

            // Any boss session, not only Giratina, gets the level data and effect reset and a
            // stop-music payload.
            if (session.bossEncounter) {
                try {
                    class_5268 levelData = (class_5268) player.method_51469().method_8401();
                    levelData.method_167(6000);
                    levelData.method_164(0);
                    levelData.method_173(0);
                    levelData.method_157(false);
                    levelData.method_147(false);
                    player.method_6016(class_1294.field_38092);
                } catch (Exception e) {
                    BattleTower.LOGGER.error("Error clearing Giratina effects on loss", e);
                }
                BattleTowerNetwork.sendToPlayer(player, new BattleTowerNetwork.GiratinaStopMusicPayload());
            }

            restoreForcedLevels(session.battleId, player.method_5682());
            BattleTower.cleanupBattle(session.battleId);
            cleanupTrackedPokemon(session.trackedPokemon);

            if (session.trainerEntity != null && !session.trainerEntity.method_31481()) {
                session.trainerEntity.method_31472();
            }
            if (session.dummyEntity != null && !session.dummyEntity.method_31481()) {
                session.dummyEntity.method_31472();
            }

            returnPlayerToTerminalIfNeeded(player, session);
        } else {
            return;
        }
        
        PlayerTowerData data = TowerDataManager.getPlayerData(player.method_5667());
        if (!data.isRunActive()) {
            return;
        }
        
        // Computed before onLoss changes the data. Losing on floor 5 reports 4 floors reached.
        int floorsReached = data.getCurrentFloor() - 1;
        int earnedBP = data.onLoss();
        // The run is over, so used trainer teams and the active tracker entry are cleared before
        // saving.
        TeamTracker.clearUsedTeams(player.method_5667());
        ActivePlayerTracker.removeSession(player.method_5667());
        TowerDataManager.savePlayerData(player.method_5667());
        
        player.method_43496(TranslationHelper.translate("result.defeat")
                .method_27695(class_124.field_1061, class_124.field_1067));
        player.method_43496(TranslationHelper.translate("result.reached_floor", floorsReached)
                .method_27692(class_124.field_1054));
        player.method_43496(TranslationHelper.translate("result.bp_earned", earnedBP)
                .method_27692(class_124.field_1065));
        NetworkHelper.sendDataToClient(player);
        broadcastActivePlayersToAll(player.method_5682());
    }
    
    /**
     * Validate that the current party matches the locked-in team snapshot
     */
    private static boolean validatePartyMatchesSnapshot(class_3222 player, TeamSnapshot snapshot) {
        // Passes only if the live party holds the same Pokemon UUIDs as the snapshot, with the
        // same species, held item id and ability name each. Any exception counts as a mismatch.
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            List<Pokemon> snapshotTeam = snapshot.getOriginalTeam();

            // Null slots are skipped, and so are fainted members that lock-in left out. A locked-in
            // member that has fainted since still counts.
            List<Pokemon> currentParty = new ArrayList<>();
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null && (!pokemon.isFainted()
                        || snapshotTeam.stream().anyMatch(locked -> locked.getUuid().equals(pokemon.getUuid())))) {
                    currentParty.add(pokemon);
                }
            }

            // Check if same size
            if (currentParty.size() != snapshotTeam.size()) {
                return false;
            }

            // Compare UUIDs and basic properties
            Set<UUID> snapshotUUIDs = new HashSet<>();
            for (Pokemon pokemon : snapshotTeam) {
                snapshotUUIDs.add(pokemon.getUuid());
            }

            Set<UUID> currentUUIDs = new HashSet<>();
            for (Pokemon pokemon : currentParty) {
                currentUUIDs.add(pokemon.getUuid());
            }

            // Check if all original Pokemon are still present
            if (!snapshotUUIDs.equals(currentUUIDs)) {
                return false;
            }

            // Build snapshot map for comparison
            Map<UUID, Pokemon> snapshotMap = new HashMap<>();
            for (Pokemon pokemon : snapshotTeam) {
                snapshotMap.put(pokemon.getUuid(), pokemon);
            }

            // Verify properties haven't changed
            for (Pokemon currentPokemon : currentParty) {
                Pokemon snapshotPokemon = snapshotMap.get(currentPokemon.getUuid());
                if (snapshotPokemon == null) return false;

                // Check species
                if (!snapshotPokemon.getSpecies().equals(currentPokemon.getSpecies())) {
                    return false;
                }

                // Check held item (convert to strings for comparison)
                class_1799 snapshotItem = snapshotPokemon.heldItem();
                class_1799 currentItem = currentPokemon.heldItem();

                // An empty stack is written as "none", so an item missing on both sides compares
                // equal.
                String snapshotItemId = snapshotItem.method_7960() ? "none" :
                        class_7923.field_41178.method_10221(snapshotItem.method_7909()).toString();
                String currentItemId = currentItem.method_7960() ? "none" :
                        class_7923.field_41178.method_10221(currentItem.method_7909()).toString();

                if (!snapshotItemId.equals(currentItemId)) {
                    return false;
                }

                // Check ability
                if (!snapshotPokemon.getAbility().getName().equals(currentPokemon.getAbility().getName())) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to validate party: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Create a trainer for battle
     */
    private static TrainerResult createTrainer(class_3222 player, class_2338 spawnPos, float npcYaw, int floor, Pokemon[] team, BattleSettings settings, String trainerName) {
        // Returns null when the player is not in a server world or when building throws. A
        // non-null result always carries a trainer.
        if (!(player.method_37908() instanceof class_3218 level)) {
            return null;
        }

        try {
            // Load the chunk to ensure entity can spawn
            ensureChunkLoaded(level, spawnPos);

            TrainerBag bag = createTrainerBag(floor);

            RCTBattleAI battleAI = createAIForFloor(floor);

            double posX = spawnPos.method_10263() + 0.5;
            double posY = spawnPos.method_10264();
            double posZ = spawnPos.method_10260() + 0.5;

            // Create our custom visual entity with player's appearance
            BattleTowerTrainerEntity trainerEntity = new BattleTowerTrainerEntity(
                BattleTowerEntities.BATTLE_TOWER_TRAINER.get(),
                level
            );
            trainerEntity.method_5814(posX, posY, posZ);
            
            // Apply player's skin
            trainerEntity.cacheOwnerTextureProperty(player);
            trainerEntity.setTrainerName(trainerName);
            trainerEntity.setEntityYaw(npcYaw);
            trainerEntity.method_5684(true);
            trainerEntity.method_5875(true);
            trainerEntity.field_5960 = true;
            trainerEntity.setCustomSkin("__random__");
            level.method_8649(trainerEntity);
            // The visual entity is tracked under the player's UUID.
            BattleTower.trackTrainerEntity(player.method_5667(), trainerEntity);

            // The dummy entity is configured but never added to the world. It is handed to
            // TrainerNPC as the trainer's entity.
            class_1642 dummyEntity = new class_1642(class_1299.field_6051, level);
            dummyEntity.method_5814(posX, posY, posZ);
            dummyEntity.method_5684(true);
            dummyEntity.method_5977(true);
            dummyEntity.method_5803(true);
            dummyEntity.method_5648(true);
            dummyEntity.method_5665(class_2561.method_43470(trainerName));
            dummyEntity.method_5880(false);

            TrainerNPC.GimmicksMap gimmicksMap = new TrainerNPC.GimmicksMap();
            boolean teraAllowed = GimmickRestrictions.isGimmickAllowed(floor, GimmickRestrictions.Gimmick.TERA);
            boolean dynamaxAllowed = GimmickRestrictions.isGimmickAllowed(floor, GimmickRestrictions.Gimmick.DYNAMAX);
            
            // Every team entry must be non-null. Tera types are passed only when allowed on this
            // floor, and the dynamax and Z-move flags apply to the whole team.
            for (Pokemon pokemon : team) {
                String teraType = null;
                if (teraAllowed && pokemon.getTeraType() != null) {
                    teraType = pokemon.getTeraType().getId().method_12832();
                }
                Gimmicks gimmicks = new Gimmicks(
                    teraType,
                    dynamaxAllowed,
                    GimmickRestrictions.isGimmickAllowed(floor, GimmickRestrictions.Gimmick.Z_MOVE)
                );
                gimmicksMap.to(pokemon, gimmicks);
                BattleTower.LOGGER.debug("Set gimmicks for {}: tera={}, dynamax={}", 
                    pokemon.getSpecies().getName(), teraType, dynamaxAllowed);
            }

            TrainerNPC trainer = new TrainerNPC(
                Text.literal(trainerName),
                team,
                gimmicksMap,
                bag,
                battleAI,
                dummyEntity
            );

            return new TrainerResult(trainer, trainerEntity, dummyEntity);
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to create trainer: {}", e.getMessage());
            return null;
        }
    }
    /**
     * Create trainer bag based on floor
     */
    private static TrainerBag createTrainerBag(int floor) {
        // Items add up by floor threshold. Floors 1 and 2 get an empty bag; floor 12 gets 2
        // potions, 2 super potions, 2 hyper potions and 1 full heal; floor 18 and above also gets
        // 2 max potions and 1 revive. If an add fails, the items added before it stay in the bag.
        TrainerBag bag = new TrainerBag();
        
        try {
            if (floor >= 3) {
                bag.add("cobblemon:potion", 2);
            }
            if (floor >= 7) {
                bag.add("cobblemon:super_potion", 2);
            }
            if (floor >= 12) {
                bag.add("cobblemon:hyper_potion", 2);
                bag.add("cobblemon:full_heal", 1);
            }
            if (floor >= 18) {
                bag.add("cobblemon:max_potion", 2);
                bag.add("cobblemon:revive", 1);
            }
        } catch (Exception e) {
            BattleTower.LOGGER.warn("Failed to add items to trainer bag: {}", e.getMessage());
        }
        
        return bag;
    }
    
    /**
     * Create AI configuration for floor difficulty
     */
    private static RCTBattleAI createAIForFloor(int floor) {
        // Four tiers: floors up to 5, 6 to 10, 11 to 20, and above 20. Each higher tier raises
        // every bias and narrows the select margin. Floor 0 or below uses the easiest tier.
        RCTBattleAIConfig.Builder configBuilder = new RCTBattleAIConfig.Builder();
        
        if (floor <= 5) {
            // Easy
            configBuilder
                .withMoveBias(0.15)
                .withStatusMoveBias(0.1)
                .withSwitchBias(0.1)
                .withItemBias(0.1)
                .withMaxSelectMargin(0.4);
                
        } else if (floor <= 10) {
            // Medium
            configBuilder
                .withMoveBias(0.4)
                .withStatusMoveBias(0.3)
                .withSwitchBias(0.3)
                .withItemBias(0.4)
                .withMaxSelectMargin(0.3);
                
        } else if (floor <= 20) {
            // Hard
            configBuilder
                .withMoveBias(0.75)
                .withStatusMoveBias(0.65)
                .withSwitchBias(0.65)
                .withItemBias(0.75)
                .withMaxSelectMargin(0.15);
                
        } else {
            // Insane
            configBuilder
                .withMoveBias(0.95)
                .withStatusMoveBias(0.9)
                .withSwitchBias(0.9)
                .withItemBias(0.95)
                .withMaxSelectMargin(0.05);
        }
        
        RCTBattleAIConfig config = configBuilder.build();
        return new RCTBattleAI(config);
    }

    private static void cleanupTrackedPokemon(Set<UUID> pokemonIds) {
        if (pokemonIds == null || pokemonIds.isEmpty()) {
            return;
        }

        // Reaches BattleTower's private set through reflection by field name. If the field is
        // missing or not a Set, nothing is removed; exceptions are logged as warnings.
        try {
            Field field = BattleTower.class.getDeclaredField("pokemonInBattleTowerBattles");
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Set<?> set) {
                for (UUID pokemonId : pokemonIds) {
                    set.remove(pokemonId);
                }
            }
        } catch (Exception e) {
            BattleTower.LOGGER.warn("Failed to cleanup tracked Pokemon UUIDs", e);
        }
    }

    private static void discardSessionEntities(BattleTowerSession session) {
        // Null entities and entities already removed are skipped, so this is safe to call more
        // than once.
        if (session == null) {
            return;
        }
        if (session.trainerEntity != null && !session.trainerEntity.method_31481()) {
            session.trainerEntity.method_31472();
        }
        if (session.dummyEntity != null && !session.dummyEntity.method_31481()) {
            session.dummyEntity.method_31472();
        }
    }

    /**
     * Strip mega stones from a team (for NPC trainers when not allowed)
     */
    private static void stripMegaStones(Pokemon[] team) {
        // Removes any held item from the "zamega" namespace, and "mega_showdown" items whose path
        // ends in "ite", "itez", "ite_x" or "ite_y". For example, mega_showdown:charizardite_x is
        // removed. Null entries are skipped.
        for (Pokemon pokemon : team) {
            if (pokemon == null) continue;

            class_1799 heldItem = pokemon.heldItem();
            if (!heldItem.method_7960()) {
                class_2960 key = class_7923.field_41178.method_10221(heldItem.method_7909());
                String ns = key.method_12836();
                String path = key.method_12832();

                if (ns.equals("zamega") || (ns.equals("mega_showdown") &&
                    (path.endsWith("ite") || path.endsWith("itez") || path.endsWith("ite_x") || path.endsWith("ite_y")))) {
                    pokemon.removeHeldItem();
                }
            }
        }
    }

    private static boolean teleportPlayerToBattlePosition(
            class_3222 player,
            class_5321<class_1937> dimension,
            class_2338 pos,
            float yaw
    ) {
        // An unknown dimension returns false without moving the player. Otherwise the player is
        // centred on the block, keeps the current pitch, and the chunk is loaded before and after
        // the move.
        class_3218 targetLevel = player.method_5682().method_3847(dimension);
        if (targetLevel == null) {
            return false;
        }

        ensureChunkLoaded(targetLevel, pos);
        player.method_14251(
            targetLevel,
            pos.method_10263() + 0.5,
            pos.method_10264(),
            pos.method_10260() + 0.5,
            yaw,
            player.method_36455()
        );
        ensureChunkLoaded(targetLevel, pos);
        return true;
    }

    private static void teleportPlayerToTerminal(class_3222 player, TerminalOrigin terminalOrigin) {
        // Uses the exact recorded position, yaw and pitch rather than the terminal block, so the
        // player ends up where they stood.
        teleportPlayerToExactPosition(
            player,
            terminalOrigin.dimension(),
            terminalOrigin.returnPos(),
            terminalOrigin.returnYaw(),
            terminalOrigin.returnPitch()
        );
    }

    private static void returnPlayerToTerminalIfNeeded(class_3222 player, BattleTowerSession session) {
        // Only sessions that actually moved to an arena and have a return position send the player
        // back. Terminal battles leave the player in place.
        if (!session.teleportedToArena || session.returnPos == null) {
            return;
        }

        teleportPlayerToExactPosition(
            player,
            session.returnDimension,
            session.returnPos,
            session.returnYaw,
            session.returnPitch
        );
    }

    private static void ensureChunkLoaded(class_3218 level, class_2338 pos) {
        // Shifting block coordinates right by 4 gives chunk coordinates, rounding down for
        // negatives: x 31 gives chunk 1, x -1 gives chunk -1.
        level.method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    private static boolean teleportPlayerToExactPosition(
            class_3222 player,
            class_5321<class_1937> dimension,
            class_243 pos,
            float yaw,
            float pitch
    ) {
        // Like the battle-position teleport, but with an exact position and pitch. The chunk is
        // found from the block containing the position.
        class_3218 targetLevel = player.method_5682().method_3847(dimension);
        if (targetLevel == null) {
            return false;
        }

        class_2338 chunkPos = class_2338.method_49638(pos);
        ensureChunkLoaded(targetLevel, chunkPos);
        player.method_14251(
            targetLevel,
            pos.field_1352,
            pos.field_1351,
            pos.field_1350,
            yaw,
            pitch
        );
        ensureChunkLoaded(targetLevel, chunkPos);
        return true;
    }
    
    /**
     * Get active session for a player
     */
    public static BattleTowerSession getSession(UUID playerUUID) {
        return activeSessions.get(playerUUID);
    }
    
    /**
     * Remove a session
     */
    public static void removeSession(UUID playerUUID) {
        // Removes only the map entry and, if no other session shares the id, the id and arena
        // reservation. Entities, levels and trackers are left as they are.
        BattleTowerSession removed = activeSessions.remove(playerUUID);
        if (removed != null) {
            unregisterBattleId(removed.battleId);
        }
    }
    
    /**
     * Remove all sessions for a battle
     */
    public static void removeSessionsForBattle(UUID battleId) {
        // Keys are collected first and removed afterward, so the map is not changed while being
        // iterated. The id is unregistered once all its sessions are gone.
        List<UUID> playersToRemove = new ArrayList<>();
        
        for (Map.Entry<UUID, BattleTowerSession> entry : activeSessions.entrySet()) {
            if (entry.getValue().battleId.equals(battleId)) {
                playersToRemove.add(entry.getKey());
            }
        }
        
        for (UUID playerId : playersToRemove) {
            activeSessions.remove(playerId);
            ActivePlayerTracker.removeSession(playerId);
        }
        unregisterBattleId(battleId);
    }
    
    /**
     * Check if player is in battle
     */
    public static boolean hasActiveSession(UUID playerUUID) {
        return activeSessions.containsKey(playerUUID);
    }

    public static boolean isPlayerInActiveBossEncounter(UUID playerUUID) {
        if (playerUUID == null) {
            return false;
        }
        BattleTowerSession session = activeSessions.get(playerUUID);
        return session != null && session.bossEncounter;
    }
    
    /**
     * Check if a battle ID belongs to a Battle Tower battle
     */
    public static boolean isBattleTowerBattle(UUID battleId) {
        return activeBattleIds.contains(battleId);
    }

    public static boolean isBossEncounterBattle(UUID battleId) {
        if (battleId == null) {
            return false;
        }

        // Scans every session, since boss ids are not indexed separately.
        for (BattleTowerSession session : activeSessions.values()) {
            if (battleId.equals(session.battleId) && session.bossEncounter) {
                return true;
            }
        }

        return false;
    }
    
    private static void unregisterBattleId(UUID battleId) {
        // Coop and boss battles share an id across sessions, so the id and arena are released only
        // after the last session that uses it is removed.
        boolean stillActive = activeSessions.values().stream()
            .anyMatch(session -> session.battleId.equals(battleId));
        if (!stillActive) {
            activeBattleIds.remove(battleId);
            releaseArenaReservation(battleId);
        }
    }

    private static void reserveArena(UUID battleId, String arenaId) {
        // A null or blank arena id means a terminal battle, and nothing is reserved.
        if (arenaId == null || arenaId.isBlank()) {
            return;
        }
        battleArenaByBattleId.put(battleId, arenaId);
        occupiedArenaIds.add(arenaId);
    }

    private static void releaseArenaReservation(UUID battleId) {
        String arenaId = battleArenaByBattleId.remove(battleId);
        if (arenaId != null) {
            occupiedArenaIds.remove(arenaId);
        }
    }

    public static void clearArenaReservations() {
        // Clears both arena collections together. Battle ids and sessions are kept.
        battleArenaByBattleId.clear();
        occupiedArenaIds.clear();
    }

    private static boolean isAcademyPresent() {
        // Looks for a BattleFormat.copy overload with more than five parameters. Only then do the
        // solo and coop paths level parties directly.
        try {
            for (Method method : com.cobblemon.mod.common.battles.BattleFormat.class.getMethods()) {
                if (method.getName().equals("copy") && method.getParameterTypes().length > 5) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            return false;
        }
        return false;
    }

    /**
     * Wraps the player to Pokemon to level map so it can be stored under a battle id until
     * restored.
     */
    private static final class ForcedLevelSnapshot {
        private final Map<UUID, Map<UUID, Integer>> originalLevelsByPlayer;

        private ForcedLevelSnapshot(Map<UUID, Map<UUID, Integer>> originalLevelsByPlayer) {
            this.originalLevelsByPlayer = originalLevelsByPlayer;
        }
    }

    /**
     * Everything needed to send a player back: dimension, terminal block, exact position and view
     * angles.
     */
    private record TerminalOrigin(class_5321<class_1937> dimension, class_2338 terminalPos, class_243 returnPos,
            float returnYaw, float returnPitch) {}

    private static Map<UUID, Integer> applyForcedLevelFallback(class_3222 player, int forcedLevel) {
        // Levels and heals every non-null party member, fainted ones included, and records each
        // old level by Pokemon UUID. On an error the levels recorded so far are returned.
        Map<UUID, Integer> originalLevels = new HashMap<>();
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null) {
                    originalLevels.put(pokemon.getUuid(), pokemon.getLevel());
                    pokemon.setLevel(forcedLevel);
                    pokemon.heal();
                }
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to apply forced level fallback for {}", player.method_5477().getString(), e);
        }
        return originalLevels;
    }

    private static void recordForcedLevelSnapshot(UUID battleId, Map<UUID, Map<UUID, Integer>> snapshot) {
        // An empty snapshot is not stored, so restoreForcedLevels finds nothing for that battle.
        if (snapshot.isEmpty()) {
            return;
        }
        forcedLevelSnapshots.put(battleId, new ForcedLevelSnapshot(snapshot));
    }

    static void captureGiratinaPhase1Teams(PokemonBattle battle, MinecraftServer server) {
        // For each player actor in a phase-1 Giratina session, copies the surviving team so phase
        // 2 can start from it. Actors without a qualifying session and empty copies are skipped.
        if (battle == null || server == null) {
            return;
        }

        for (BattleActor actor : battle.getActors()) {
            if (!(actor instanceof PlayerBattleActor playerActor)) {
                continue;
            }

            BattleTowerSession session = activeSessions.get(playerActor.getUuid());
            if (!isGiratinaPhase1Session(session)) {
                continue;
            }

            List<BattlePokemon> snapshot = createGiratinaPhase2TeamSnapshot(playerActor, server);
            if (!snapshot.isEmpty()) {
                GIRATINA_PHASE2_TEAMS.put(playerActor.getUuid(), snapshot);
            }
        }
    }

    private static List<BattlePokemon> createGiratinaPhase2TeamSnapshot(PlayerBattleActor playerActor, MinecraftServer server) {
        // Active Pokemon come first, then the rest of the list, with duplicates dropped by UUID.
        // For example, active B with list A, B, C where C fainted gives B then A.
        LinkedHashMap<UUID, BattlePokemon> ordered = new LinkedHashMap<>();
        for (ActiveBattlePokemon activePokemon : playerActor.getActivePokemon()) {
            if (activePokemon == null || activePokemon.getBattlePokemon() == null) {
                continue;
            }
            BattlePokemon battlePokemon = activePokemon.getBattlePokemon();
            Pokemon effected = battlePokemon.getEffectedPokemon();
            if (effected == null || effected.isFainted()) {
                continue;
            }
            ordered.putIfAbsent(battlePokemon.getUuid(), battlePokemon);
        }

        for (BattlePokemon battlePokemon : playerActor.getPokemonList()) {
            if (battlePokemon == null) {
                continue;
            }
            Pokemon effected = battlePokemon.getEffectedPokemon();
            if (effected == null || effected.isFainted()) {
                continue;
            }
            ordered.putIfAbsent(battlePokemon.getUuid(), battlePokemon);
        }

        List<BattlePokemon> snapshot = new ArrayList<>();
        for (BattlePokemon battlePokemon : ordered.values()) {
            // Both the original and effected Pokemon are cloned. A fainted or missing effected
            // clone drops the entry, and a missing original clone is replaced by a clone of the
            // effected one.
            Pokemon originalClone = clonePokemonForTransition(battlePokemon.getOriginalPokemon(), server);
            Pokemon effectedClone = clonePokemonForTransition(battlePokemon.getEffectedPokemon(), server);
            if (effectedClone == null || effectedClone.isFainted()) {
                continue;
            }
            if (originalClone == null) {
                originalClone = clonePokemonForTransition(effectedClone, server);
            }
            snapshot.add(new BattlePokemon(originalClone, effectedClone, pokemonEntity -> Unit.INSTANCE));
        }

        return snapshot;
    }

    private static Pokemon clonePokemonForTransition(Pokemon pokemon, MinecraftServer server) {
        // Tries clone with the server registry access, then copyFrom into a new Pokemon. If both
        // fail it returns null, which drops that team member.
        if (pokemon == null || server == null) {
            return null;
        }
        try {
            return pokemon.clone(false, server.method_30611());
        } catch (Exception e) {
            BattleTower.LOGGER.warn("Failed to clone Giratina transition Pokemon cleanly: {}", e.getMessage());
            try {
                return new Pokemon().copyFrom(pokemon);
            } catch (Exception copyError) {
                BattleTower.LOGGER.error("Failed to copy Giratina transition Pokemon fallback", copyError);
                return null;
            }
        }
    }

    private static void restoreForcedLevelsSnapshot(Map<UUID, Map<UUID, Integer>> snapshot, MinecraftServer server) {
        // Each player is restored in a separate try, so one failure does not stop the others.
        // Pokemon no longer in the party are skipped, and restored ones are healed.
        if (snapshot == null || snapshot.isEmpty() || server == null) {
            return;
        }

        for (Map.Entry<UUID, Map<UUID, Integer>> entry : snapshot.entrySet()) {
            try {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(entry.getKey(), server.method_30611());
                Map<UUID, Integer> levels = entry.getValue();
                for (Map.Entry<UUID, Integer> levelEntry : levels.entrySet()) {
                    Pokemon pokemon = party.get(levelEntry.getKey());
                    if (pokemon != null) {
                        pokemon.setLevel(levelEntry.getValue());
                        pokemon.heal();
                    }
                }
            } catch (Exception e) {
                BattleTower.LOGGER.error("Failed to restore forced levels for player {}", entry.getKey(), e);
            }
        }
    }

    public static void restoreForcedLevels(UUID battleId, MinecraftServer server) {
        // The finally block drops the snapshot even if restoring throws, so a second call for the
        // same battle does nothing.
        ForcedLevelSnapshot snapshot = forcedLevelSnapshots.get(battleId);
        if (snapshot == null) {
            return;
        }

        try {
            restoreForcedLevelsSnapshot(snapshot.originalLevelsByPlayer, server);
        } finally {
            forcedLevelSnapshots.remove(battleId);
        }
    }

    /**
     * Creates a copy of BattleFormat with a new adjust level using reflection.
     */
    private static com.cobblemon.mod.common.battles.BattleFormat copyBattleFormatWithLevel(
            com.cobblemon.mod.common.battles.BattleFormat format,
            int adjustLevel) {
        // Takes the first copy overload whose leading parameters are String, BattleType, Set, int,
        // int, and passes the adjust level fifth. Any further parameters get false, 0 or null. Any
        // exception returns the original format unchanged.
        try {
            Class<?> formatClass = format.getClass();

            // Find a copy method with a compatible leading signature
            Method copyMethod = null;
            for (Method method : formatClass.getMethods()) {
                if (method.getName().equals("copy")) {
                    // Look for copy with at least 5 parameters
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length >= 5 &&
                        params[0] == String.class &&
                        params[1].getSimpleName().equals("BattleType") &&
                        params[2] == Set.class &&
                        params[3] == int.class &&
                        params[4] == int.class) {
                        copyMethod = method;
                        break;
                    }
                }
            }

            // With no matching copy, the adjust level is set on the original format object itself,
            // if it has a setter.
            if (copyMethod == null) {
                BattleTower.LOGGER.warn("Battle Tower: No compatible copy() method found");
                // Fallback: set the adjust level on the original format if possible
                try {
                    Method setAdjustLevel = formatClass.getMethod("setAdjustLevel", int.class);
                    setAdjustLevel.invoke(format, adjustLevel);
                    return format;
                } catch (Exception e2) {
                    return format;
                }
            }

            // Build arguments based on actual method signature
            Class<?>[] params = copyMethod.getParameterTypes();
            Object[] args = new Object[params.length];

            // First 5 are always the same
            args[0] = format.getMod();
            args[1] = format.getBattleType();
            args[2] = format.getRuleSet();
            args[3] = format.getGen();
            args[4] = adjustLevel;

            // Fill remaining with false/null/0
            for (int i = 5; i < params.length; i++) {
                if (params[i] == boolean.class) {
                    args[i] = false;
                } else if (params[i] == int.class) {
                    args[i] = 0;
                } else {
                    args[i] = null;
                }
            }

            com.cobblemon.mod.common.battles.BattleFormat copied = (com.cobblemon.mod.common.battles.BattleFormat) copyMethod.invoke(format, args);

            // Now set the adjust level on the copied format
            try {
                // The level is set again through the setter when one exists. A missing setter is
                // ignored, leaving the level passed to copy.
                Method setAdjustLevel = copied.getClass().getMethod("setAdjustLevel", int.class);
                setAdjustLevel.invoke(copied, adjustLevel);
            } catch (Exception e2) {
                // Ignore - setter not available
            }

            return copied;
        } catch (Exception e) {
            BattleTower.LOGGER.error("Battle Tower: Failed to copy BattleFormat with reflection", e);
            // Fallback: just return the original format
            BattleTower.LOGGER.warn("Battle Tower: Falling back to original format without level adjustment");
            return format;
        }
    }

    /**
     * Broadcast active players to all online players
     * This ensures everyone sees updated battle status
     */
    public static void broadcastActivePlayersToAll(MinecraftServer server) {
        // A null server does nothing. Each online player is sent the active-players list, and a
        // failure is logged instead of thrown.
        if (server == null) {
            return;
        }
        
        try {
            for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
                NetworkHelper.sendActivePlayersToClient(onlinePlayer);
            }
        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to broadcast active players: {}", e.getMessage());
        }
    }
    
    /**
     * Helper class to return trainer and its entity
     */
    private static class TrainerResult {
        /**
         * The TrainerNPC for RCT, the spawned visual entity and the dummy entity the NPC uses.
         */
        public final TrainerNPC trainer;
        public final BattleTowerTrainerEntity visualEntity;
        public final class_1642 dummyEntity;

        public TrainerResult(TrainerNPC trainer, BattleTowerTrainerEntity visualEntity, class_1642 dummyEntity) {
            this.trainer = trainer;
            this.visualEntity = visualEntity;
            this.dummyEntity = dummyEntity;
        }
    }
    
    /**
     * Battle session data
     */
    public static class BattleTowerSession {
        /**
         * Shared by every session of a coop or boss battle. Lookups compare it across sessions to
         * decide when the battle id and arena can be released.
         */
        public final UUID battleId;
        public final UUID playerUUID;
        public final int floor;
        public final Pokemon[] opponentTeam;
        public final BattleTowerTrainerEntity trainerEntity;
        public final class_1642 dummyEntity;
        public final String arenaId;
        public final class_5321<class_1937> returnDimension;
        public final class_243 returnPos;
        public final float returnYaw;
        public final float returnPitch;
        /**
         * Only when this is true, and returnPos is set, is the player teleported back at the end.
         */
        public final boolean teleportedToArena;
        public final boolean bossEncounter;
        /**
         * Filled after construction. cleanupTrackedPokemon removes these UUIDs from the global
         * tracking set when the session ends.
         */
        public final Set<UUID> trackedPokemon = new HashSet<>();

        public BattleTowerSession(
            UUID battleId,
            UUID playerUUID,
            int floor,
            Pokemon[] opponentTeam,
            BattleTowerTrainerEntity trainerEntity,
            class_1642 dummyEntity,
            String arenaId,
            class_5321<class_1937> returnDimension,
            class_243 returnPos,
            float returnYaw,
            float returnPitch,
            boolean teleportedToArena,
            boolean bossEncounter
        ) {
            this.battleId = battleId;
            this.playerUUID = playerUUID;
            this.floor = floor;
            this.opponentTeam = opponentTeam;
            this.trainerEntity = trainerEntity;
            this.dummyEntity = dummyEntity;
            this.arenaId = arenaId;
            this.returnDimension = returnDimension;
            this.returnPos = returnPos;
            this.returnYaw = returnYaw;
            this.returnPitch = returnPitch;
            this.teleportedToArena = teleportedToArena;
            this.bossEncounter = bossEncounter;
        }
    }

}
