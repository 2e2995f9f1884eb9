/*
 * Declares every custom payload the tower sends in either direction. Each is a record with an ID
 * under the mod namespace and a codec that reads fields back in the order they were written.
 * registerReceivers registers the server-to-client types and installs handlers for the four client
 * requests. Each handler hands its work to context.queue instead of running it inline, then casts
 * the sender to class_3222. The lock-in and unlock handlers answer through NetworkHelper with a
 * fresh TowerDataPayload; the start and forfeit handlers send nothing themselves.
 */
package battle.tower.network;

import battle.tower.BattleTower;
import battle.tower.battle.BattleTowerManager;
import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.BattleSettings;
import battle.tower.platform.NetworkHelper;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class BattleTowerNetwork {

    // Server to client

    public record GiratinaPhase1Payload() implements class_8710 {
        /**
         * The path is joined to the mod ID by id(); the client must use the same one to match this
         * payload.
         */
        public static final class_8710.class_9154<GiratinaPhase1Payload> ID = id("giratina_phase1");
        /**
         * The record has no fields, so the codec is built from one shared instance.
         */
        public static final class_9139<class_9129, GiratinaPhase1Payload> CODEC = class_9139.method_56431(new GiratinaPhase1Payload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record GiratinaPhase2Payload() implements class_8710 {
        public static final class_8710.class_9154<GiratinaPhase2Payload> ID = id("giratina_phase2");
        public static final class_9139<class_9129, GiratinaPhase2Payload> CODEC = class_9139.method_56431(new GiratinaPhase2Payload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record GiratinaStopMusicPayload() implements class_8710 {
        public static final class_8710.class_9154<GiratinaStopMusicPayload> ID = id("giratina_stop_music");
        public static final class_9139<class_9129, GiratinaStopMusicPayload> CODEC = class_9139.method_56431(new GiratinaStopMusicPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record BossScreenShakePayload(int durationTicks, float yawDegrees, float pitchDegrees) implements class_8710 {
        public static final class_8710.class_9154<BossScreenShakePayload> ID = id("boss_screen_shake");
        /**
         * Written as int, float, float. The decoder reads the same order, and Java evaluates
         * constructor arguments left to right, so each value lands in the matching component.
         */
        public static final class_9139<class_9129, BossScreenShakePayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.writeInt(payload.durationTicks());
                buf.writeFloat(payload.yawDegrees());
                buf.writeFloat(payload.pitchDegrees());
            },
            buf -> new BossScreenShakePayload(buf.readInt(), buf.readFloat(), buf.readFloat())
        );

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
        /**
         * Two booleans, then five ints. The reader must keep this exact order, or every later
         * field shifts.
         */
        public static final class_9139<class_9129, TowerDataPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.writeBoolean(payload.partyLockedIn());
                buf.writeBoolean(payload.runActive());
                buf.writeInt(payload.currentFloor());
                buf.writeInt(payload.currentStreak());
                buf.writeInt(payload.bestFloor());
                buf.writeInt(payload.battlePoints());
                buf.writeInt(payload.cooldownSeconds());
            },
            buf -> new TowerDataPayload(buf.readBoolean(), buf.readBoolean(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt())
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record ActivePlayersPayload(List<ActivePlayerTracker.ActivePlayer> players) implements class_8710 {
        public static final class_8710.class_9154<ActivePlayersPayload> ID = id("active_players");
        // The count, then each player.
        public static final class_9139<class_9129, ActivePlayersPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                // The count must come before the entries so the reader knows how many to read.
                buf.method_10804(payload.players().size());
                for (ActivePlayerTracker.ActivePlayer player : payload.players()) {
                    buf.method_10797(player.uuid());
                    buf.method_10814(player.name());
                    buf.writeInt(player.floor());
                    buf.method_10814(player.mode());
                }
            },
            buf -> {
                int count = buf.method_10816();
                List<ActivePlayerTracker.ActivePlayer> players = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Arguments are read left to right as UUID, name, floor, mode, mirroring the
                    // writer.
                    players.add(new ActivePlayerTracker.ActivePlayer(buf.method_10790(), buf.method_19772(), buf.readInt(), buf.method_19772()));
                }
                return new ActivePlayersPayload(players);
            }
        );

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
        public static final class_9139<class_9129, LockInTeamPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                // Modes travel as plain strings and are only checked when the server runs valueOf
                // on them.
                buf.method_10814(payload.battleMode());
                buf.method_10814(payload.levelMode());
                buf.method_10814(payload.teamMode());
                buf.writeBoolean(payload.allowLegendaries());
                // The boss player count is sent unchecked; getBossPartyPokemonCap clamps it later.
                buf.writeInt(payload.bossPlayerCount());
            },
            buf -> new LockInTeamPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.readInt())
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record StartBattlePayload(class_2338 terminalPos) implements class_8710 {
        public static final class_8710.class_9154<StartBattlePayload> ID = id("start_battle");
        public static final class_9139<class_9129, StartBattlePayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_10807(payload.terminalPos()),
            buf -> new StartBattlePayload(buf.method_10811())
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record UnlockTeamPayload() implements class_8710 {
        public static final class_8710.class_9154<UnlockTeamPayload> ID = id("unlock_team");
        public static final class_9139<class_9129, UnlockTeamPayload> CODEC = class_9139.method_56431(new UnlockTeamPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record ForfeitRunPayload() implements class_8710 {
        public static final class_8710.class_9154<ForfeitRunPayload> ID = id("forfeit_run");
        public static final class_9139<class_9129, ForfeitRunPayload> CODEC = class_9139.method_56431(new ForfeitRunPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        // Builds each payload's ID from the mod ID and the given path, typed by inference to the
        // payload it is assigned to.
        return new class_8710.class_9154<>(class_2960.method_60655(BattleTower.MOD_ID, path));
    }

    /**
     * Registers the client's requests, and every payload type the server sends.
     */
    public static void registerReceivers() {
        // The server-to-client types are registered here as well, so their IDs and codecs are
        // known for sending.
        NetworkManager.registerS2CPayloadType(GiratinaPhase1Payload.ID, GiratinaPhase1Payload.CODEC);
        NetworkManager.registerS2CPayloadType(GiratinaPhase2Payload.ID, GiratinaPhase2Payload.CODEC);
        NetworkManager.registerS2CPayloadType(GiratinaStopMusicPayload.ID, GiratinaStopMusicPayload.CODEC);
        NetworkManager.registerS2CPayloadType(BossScreenShakePayload.ID, BossScreenShakePayload.CODEC);
        NetworkManager.registerS2CPayloadType(TowerDataPayload.ID, TowerDataPayload.CODEC);
        NetworkManager.registerS2CPayloadType(ActivePlayersPayload.ID, ActivePlayersPayload.CODEC);

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, LockInTeamPayload.ID, LockInTeamPayload.CODEC, (payload, context) ->
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                BattleSettings settings;
                try {
                    // valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException for null. Either way the request is logged and dropped,
                    // and the player's data is left untouched.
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
                // Data is sent after lockInTeam, so it carries whatever state that call left.
                BattleTowerManager.lockInTeam(player, settings);
                NetworkHelper.sendDataToClient(player);
            }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, StartBattlePayload.ID, StartBattlePayload.CODEC, (payload, context) ->
            context.queue(() -> BattleTowerManager.startBattle((class_3222) context.getPlayer(), payload.terminalPos())));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, UnlockTeamPayload.ID, UnlockTeamPayload.CODEC, (payload, context) ->
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // Refreshed after unlockTeam so the client's lock-in state follows the server.
                BattleTowerManager.unlockTeam(player);
                NetworkHelper.sendDataToClient(player);
            }));

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, ForfeitRunPayload.ID, ForfeitRunPayload.CODEC, (payload, context) ->
            context.queue(() -> BattleTowerManager.forfeitRun((class_3222) context.getPlayer())));
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        NetworkManager.sendToPlayer(player, payload);
    }
}
