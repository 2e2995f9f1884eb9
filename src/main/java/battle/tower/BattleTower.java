/*
 * Starts the mod and routes the game events it needs: battle victories, players quitting, server
 * ticks and server shutdown. Several static collections keyed by battle UUID mark tower battles
 * and hold each battle's mode and allowed gimmicks. Other collections track Pokemon and the
 * spawned trainer entities of each player. A victory is passed to a boss instance when one owns
 * the battle. Otherwise, for a tracked tower battle, winners go to BattleTowerManager.onBattleWin
 * and losers to onBattleLoss. cleanupBattle drops only the per-battle entries; the trainer
 * entities of a player go when that player quits.
 */
package battle.tower;

import battle.tower.battle.BattleTowerManager;
import battle.tower.battle.BossInstance;
import battle.tower.battle.BossMatchmaking;
import battle.tower.battle.CoopMatchmaking;
import battle.tower.battle.GimmickRestrictions;
import battle.tower.entity.BattleTowerTrainerEntity;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.gitlab.srcmc.rctapi.api.RCTApi;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BattleTower {
    /**
     * Shared as the namespace of the logger, the RCT API instance and the entity register.
     */
    public static final String MOD_ID = "battle_tower";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static RCTApi rctApi;
    /**
     * Only battles added through trackBattle get win or loss handling; victory events of any other
     * battle are ignored.
     */
    private static final Set<UUID> battleTowerBattles = new HashSet<>();
    /**
     * Filled by registerBattleMode and emptied per battle in cleanupBattle.
     */
    private static final Map<UUID, String> battleModes = new HashMap<>();
    /**
     * Gimmicks allowed in each tower battle, fixed by the floor it started on.
     */
    private static final Map<UUID, Set<GimmickRestrictions.Gimmick>> battleGimmicks = new HashMap<>();
    /**
     * Read by name through reflection in BattleTowerManager.cleanupTrackedPokemon.
     */
    private static final Set<UUID> pokemonInBattleTowerBattles = new HashSet<>();
    /**
     * Entities spawned for a player, kept until that player quits, when each one not yet removed
     * is discarded.
     */
    private static final Map<UUID, List<BattleTowerTrainerEntity>> trainerEntitiesByPlayer = new HashMap<>();

    /**
     * The mod's start, called once by the loader.
     */
    public static void init() {
        // Stored for getRCTApi, which returns null until init has run.
        rctApi = RCTApi.initInstance(MOD_ID);
        BattleTowerEntities.register();
        BattleTowerNetwork.registerReceivers();

        // The subscriber is a Kotlin function, so it has to return Unit.INSTANCE after handling
        // the event.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            onBattleVictory(event);
            return Unit.INSTANCE;
        });

        // A player who leaves is taken out of both queues, and a pending Giratina change is
        // cancelled for the whole group.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            CoopMatchmaking.leaveQueue(player);
            BossMatchmaking.leaveQueue(player);
            BattleTowerManager.handlePendingGiratinaDisconnect(player.method_5667(), player.method_5682());
            // Removing the list from the map means a second quit finds nothing to discard, and
            // entities for which method_31481 is true are skipped.
            List<BattleTowerTrainerEntity> entities = trainerEntitiesByPlayer.remove(player.method_5667());
            if (entities != null) {
                for (BattleTowerTrainerEntity entity : entities) {
                    if (!entity.method_31481()) {
                        entity.method_31472();
                    }
                }
            }
        });

        // After every server tick, each live boss instance takes the boss's lost health from its
        // shared pool.
        TickEvent.SERVER_POST.register(server -> BossInstance.tickAll());
        // Arena reservations are cleared when the server stops, so none are held over to the next
        // start.
        LifecycleEvent.SERVER_STOPPING.register(server -> BattleTowerManager.clearArenaReservations());

        LOGGER.info("Battle Tower initialized");
    }

    private static void onBattleVictory(BattleVictoryEvent event) {
        UUID battleId = event.getBattle().getBattleId();
        // Boss battles end through their shared instance, which decides the whole fight.
        BossInstance instance = BossInstance.getForBattle(battleId);
        if (instance != null) {
            instance.onBattleVictory(event);
            return;
        }
        // Battles the tower never tracked end here without any tower handling.
        if (!battleTowerBattles.contains(battleId)) {
            return;
        }

        // The lists are copied first, since onBattleWin and onBattleLoss clean up the battle.
        for (class_3222 player : playersOf(event.getWinners())) {
            BattleTowerManager.onBattleWin(player);
        }
        for (class_3222 player : playersOf(event.getLosers())) {
            BattleTowerManager.onBattleLoss(player);
        }
    }

    /**
     * Keeps only player actors with a non-null entity; NPC actors are dropped, so an empty list
     * means no player callbacks run.
     */
    private static List<class_3222> playersOf(List<? extends BattleActor> actors) {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor actor : actors) {
            if (actor instanceof PlayerBattleActor playerActor && playerActor.getEntity() != null) {
                players.add(playerActor.getEntity());
            }
        }
        return players;
    }

    public static RCTApi getRCTApi() {
        return rctApi;
    }

    public static boolean isMegaShowdownAvailable() {
        return Platform.isModLoaded("mega_showdown");
    }

    public static void trackBattle(UUID battleId) {
        battleTowerBattles.add(battleId);
    }

    public static void registerBattleMode(UUID battleId, String mode) {
        battleModes.put(battleId, mode);
    }

    /**
     * Each gimmick is tested against the floor. For example, floor 10 allows Z_MOVE (first floor
     * 5) and TERA (10) but not DYNAMAX (20), and floor 1 gives an empty set.
     */
    public static void registerBattleGimmicks(UUID battleId, int floor) {
        Set<GimmickRestrictions.Gimmick> allowed = EnumSet.noneOf(GimmickRestrictions.Gimmick.class);
        for (GimmickRestrictions.Gimmick gimmick : GimmickRestrictions.Gimmick.values()) {
            if (GimmickRestrictions.isGimmickAllowed(floor, gimmick)) {
                allowed.add(gimmick);
            }
        }
        battleGimmicks.put(battleId, allowed);
    }

    public static void trackPokemon(UUID pokemonId) {
        pokemonInBattleTowerBattles.add(pokemonId);
    }

    public static void trackTrainerEntity(UUID playerId, BattleTowerTrainerEntity entity) {
        // The list is created on a player's first entity; the same entity added twice is kept
        // twice.
        trainerEntitiesByPlayer.computeIfAbsent(playerId, id -> new ArrayList<>()).add(entity);
    }

    /**
     * Only the three per-battle entries are removed; tracked Pokemon and trainer entities stay.
     */
    public static void cleanupBattle(UUID battleId) {
        battleTowerBattles.remove(battleId);
        battleModes.remove(battleId);
        battleGimmicks.remove(battleId);
    }
}
