/*
 * Builds one shared test world the first time the class loads, in a fixed order: a temporary game
 * folder, the mega_showdown mod marked as loaded, a server with one overworld, and then
 * BattleTower.init(). The helpers then act as the client and the battle engine. player() gives a
 * player a level-50 party. send(), lockIn() and start() deliver a client payload and tick the
 * server once. finish() decides a battle and ticks. keys() and payloads() read back what the
 * player received. SERVER, OVERWORLD and the static registries are shared by every test that uses
 * this class.
 */
package battle.tower;

import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * The host for the tests: one server with an overworld, the mod started once as the loader would,
 * and the client's and the battle engine's part.
 */
public final class TowerTestHost {
    public static final MinecraftServer SERVER;
    public static final class_3218 OVERWORLD;
    /**
     * start() always sends this position as the terminal, so every test aims at the same block.
     */
    public static final class_2338 TERMINAL = new class_2338(10, 64, 10);

    static {
        try {
            Platform.setGameFolder(Files.createTempDirectory("battle_tower_test"));
        } catch (Exception e) {
            // Throwing from the static initializer makes the class fail to load, so every test
            // that touches it errors instead of running without a game folder.
            throw new IllegalStateException(e);
        }
        // This is set before BattleTower.init() below, so any loaded-mod check made during init
        // already sees the mod.
        Platform.setModLoaded("mega_showdown", true);
        SERVER = new MinecraftServer();
        OVERWORLD = new class_3218(SERVER, worldKey("minecraft:overworld"));
        // The world is registered before init() runs, so init finds a server that already has its
        // overworld.
        SERVER.addWorld(OVERWORLD);
        BattleTower.init();
    }

    private TowerTestHost() {
    }

    public static class_5321<class_1937> worldKey(String id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
    }

    /**
     * A new player on the server, with the given party (property strings).
     */
    public static class_3222 player(String... team) {
        // The name is "P" followed by the first six characters of a random UUID. Because the UUID
        // is random, each call gets its own party, since parties are keyed by player UUID.
        class_3222 player = new class_3222(SERVER, OVERWORLD, new GameProfile(UUID.randomUUID(), "P" + UUID.randomUUID().toString().substring(0, 6)));
        SERVER.addPlayer(player);
        for (String properties : team) {
            // " level=50" is appended after the caller's text, so "species=garchomp" becomes
            // "species=garchomp level=50". Parse keeps the last value for a repeated key, so any
            // level given in the string is replaced by 50. Once six Pokemon are in the party, add
            // returns false and further ones are dropped.
            Cobblemon.INSTANCE.getStorage().getParty(player).add(PokemonProperties.Companion.parse(properties + " level=50", " ", "=").create());
        }
        return player;
    }

    public static class_3222 player(int size) {
        // Party members are taken in this order, so player(3) gets garchomp, lucario and
        // metagross, and player(0) gets an empty party. A size above 6 runs past the array and
        // throws.
        String[] species = {"garchomp", "lucario", "metagross", "gyarados", "alakazam", "scizor"};
        List<String> team = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            team.add("species=" + species[i]);
        }
        return player(team.toArray(String[]::new));
    }

    /**
     * The client sends a request; the server then ticks once.
     */
    public static void send(class_3222 player, class_8710 payload) {
        NetworkManager.receiveFromClient(player, payload);
        // The single tick lets any work the server does on its tick happen before the test goes on
        // to check results.
        SERVER.tick();
    }

    public static void lockIn(class_3222 player, String battleMode, String levelMode, String teamMode, boolean legendaries, int bossPlayers) {
        send(player, new BattleTowerNetwork.LockInTeamPayload(battleMode, levelMode, teamMode, legendaries, bossPlayers));
    }

    public static void start(class_3222 player) {
        send(player, new BattleTowerNetwork.StartBattlePayload(TERMINAL));
    }

    public static PokemonBattle battleOf(class_3222 player) {
        return BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player);
    }

    /**
     * The battle engine decides the player's battle: their side wins or loses.
     */
    public static void finish(class_3222 player, boolean playerWins) {
        PokemonBattle battle = battleOf(player);
        // The result is chosen by comparing the player's side with the wanted result. A player on
        // side two who should lose gives false == false, so side one wins. A player on side two
        // who should win gives false != true, so side two wins.
        boolean playerOnSideOne = List.of(battle.getSide1().getActors()).stream().anyMatch(a -> a.getUuid().equals(player.method_5667()));
        battle.winWith(playerOnSideOne == playerWins ? battle.getSide1() : battle.getSide2());
        SERVER.tick();
    }

    /**
     * The translation keys (less the mod prefix) of the messages the player got, in order.
     */
    public static List<String> keys(class_3222 player) {
        List<String> keys = new ArrayList<>();
        for (class_2561 message : player.getMessages()) {
            // Only mutable texts that carry a translation key are counted; other messages are
            // skipped.
            if (message instanceof class_5250 text && text.getKey() != null) {
                // Only a leading "battle_tower." is removed, so "battle_tower.win" becomes "win",
                // while a key from another namespace is kept whole.
                keys.add(text.getKey().replaceFirst("^battle_tower\\.", ""));
            }
        }
        return keys;
    }

    public static <T extends class_8710> List<T> payloads(class_3222 player, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Matches keep the order in which they were sent, and subclasses of the type count as
        // matches.
        for (class_8710 payload : NetworkManager.sentTo(player)) {
            if (type.isInstance(payload)) {
                found.add(type.cast(payload));
            }
        }
        return found;
    }
}
