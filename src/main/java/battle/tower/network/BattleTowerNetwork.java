package battle.tower.network;

import battle.tower.BattleTower;
import battle.tower.battle.BattleTowerManager;
import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.BattleSettings;
import battle.tower.platform.NetworkHelper;

import dev.architectury.networking.NetworkManager;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class BattleTowerNetwork {

    // Server to client

    public record GiratinaPhase1Payload() implements class_8710 {
        public static final class_8710.class_9154<GiratinaPhase1Payload> ID = id("giratina_phase1");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record GiratinaPhase2Payload() implements class_8710 {
        public static final class_8710.class_9154<GiratinaPhase2Payload> ID = id("giratina_phase2");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record GiratinaStopMusicPayload() implements class_8710 {
        public static final class_8710.class_9154<GiratinaStopMusicPayload> ID = id("giratina_stop_music");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record BossScreenShakePayload(int durationTicks, float yawDegrees, float pitchDegrees) implements class_8710 {
        public static final class_8710.class_9154<BossScreenShakePayload> ID = id("boss_screen_shake");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * The player's tower data, shown on the terminal screen.
     */
    public record TowerDataPayload(boolean partyLockedIn, boolean runActive, int currentFloor, int currentStreak,
                                   int bestFloor, int battlePoints, int cooldownSeconds) implements class_8710 {
        public static final class_8710.class_9154<TowerDataPayload> ID = id("tower_data");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record ActivePlayersPayload(List<ActivePlayerTracker.ActivePlayer> players) implements class_8710 {
        public static final class_8710.class_9154<ActivePlayersPayload> ID = id("active_players");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // Client to server

    /**
     * Mode names are the enum constant names of BattleSettings.
     */
    public record LockInTeamPayload(String battleMode, String levelMode, String teamMode, boolean allowLegendaries,
                                    int bossPlayerCount) implements class_8710 {
        public static final class_8710.class_9154<LockInTeamPayload> ID = id("lock_in_team");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record StartBattlePayload(class_2338 terminalPos) implements class_8710 {
        public static final class_8710.class_9154<StartBattlePayload> ID = id("start_battle");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record UnlockTeamPayload() implements class_8710 {
        public static final class_8710.class_9154<UnlockTeamPayload> ID = id("unlock_team");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record ForfeitRunPayload() implements class_8710 {
        public static final class_8710.class_9154<ForfeitRunPayload> ID = id("forfeit_run");

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655(BattleTower.MOD_ID, path));
    }

    public static void registerReceivers() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, LockInTeamPayload.ID, (payload, context) ->
            context.queue(() -> {
                class_3222 player = context.getPlayer();
                BattleSettings settings;
                try {
                    settings = new BattleSettings(
                        BattleSettings.BattleMode.valueOf(payload.battleMode()),
                        BattleSettings.LevelMode.valueOf(payload.levelMode()),
                        BattleSettings.TeamMode.valueOf(payload.teamMode()),
                        payload.allowLegendaries(),
                        payload.bossPlayerCount()
                    );
                } catch (IllegalArgumentException | NullPointerException e) {
                    BattleTower.LOGGER.warn("Ignoring lock-in with unknown settings from {}", player.method_5477().getString());
                    return;
                }
                BattleTowerManager.lockInTeam(player, settings);
                NetworkHelper.sendDataToClient(player);
            }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, StartBattlePayload.ID, (payload, context) ->
            context.queue(() -> BattleTowerManager.startBattle(context.getPlayer(), payload.terminalPos())));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, UnlockTeamPayload.ID, (payload, context) ->
            context.queue(() -> {
                BattleTowerManager.unlockTeam(context.getPlayer());
                NetworkHelper.sendDataToClient(context.getPlayer());
            }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ForfeitRunPayload.ID, (payload, context) ->
            context.queue(() -> BattleTowerManager.forfeitRun(context.getPlayer())));
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        NetworkManager.sendToPlayer(player, payload);
    }
}
