/*
 * Runs one short climb against the mod with no real game around it. It marks the mega_showdown mod
 * as present, builds a server with an overworld, and adds two players who each carry three
 * level-50 Pokemon. It then starts the mod and sends client requests as Red alone: lock in a
 * singles team, start at a terminal, win floor 1, start again and lose floor 2. Blue sends
 * nothing, so the printout at the end sets what a player outside the run receives beside Red's
 * messages and payloads.
 */
package example;

import battle.tower.BattleTower;
import battle.tower.network.BattleTowerNetwork;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the host for one short climb: the loader starts the mod, the client sends its requests
 * and the battle engine ends each battle. Everything else is the mod's own code.
 */
public class BattleTowerExample {

    public static void main(String[] args) {
        Platform.setGameFolder(Path.of("run"));
        // This is what makes BattleTower.isMegaShowdownAvailable return true for the whole run.
        Platform.setModLoaded("mega_showdown", true);

        MinecraftServer server = new MinecraftServer();
        class_5321<class_1937> overworld = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("minecraft:overworld"));
        class_3218 world = new class_3218(server, overworld);
        server.addWorld(world);
        class_3222 red = join(server, world, "Red", "species=garchomp level=50", "species=lucario level=50", "species=metagross level=50");
        class_3222 blue = join(server, world, "Blue", "species=gyarados level=50", "species=alakazam level=50", "species=scizor level=50");

        // init registers the network receivers and the event hooks, so it has to come before the
        // first payload is sent.
        BattleTower.init();

        // The client locks in a singles team and starts at a terminal.
        NetworkManager.receiveFromClient(red, new BattleTowerNetwork.LockInTeamPayload("SINGLES", "OPEN", "FLOOR", false, 1));
        // A tick between steps lets the server post-tick hooks run, BossInstance.tickAll among
        // them.
        server.tick();
        NetworkManager.receiveFromClient(red, new BattleTowerNetwork.StartBattlePayload(new class_2338(0, 64, 0)));
        server.tick();

        // The battle engine: Red wins floor 1.
        PokemonBattle battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(red);
        // Side 1 holds Red here, so Red is among the winners and goes through the win path.
        battle.winWith(battle.getSide1());
        server.tick();

        // Floor 2, lost.
        NetworkManager.receiveFromClient(red, new BattleTowerNetwork.StartBattlePayload(new class_2338(0, 64, 0)));
        server.tick();
        // Floor 2 is a new battle, so the one from floor 1 cannot be reused and Red's current
        // battle is looked up again.
        battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(red);
        battle.winWith(battle.getSide2());
        server.tick();

        print(red);
        print(blue);
    }

    /**
     * Each player gets a random UUID, and each property string, such as "species=garchomp
     * level=50", is split on spaces into key=value pairs to create one party Pokemon.
     */
    private static class_3222 join(MinecraftServer server, class_3218 world, String name, String... team) {
        class_3222 player = new class_3222(server, world, new GameProfile(UUID.randomUUID(), name));
        server.addPlayer(player);
        for (String properties : team) {
            Cobblemon.INSTANCE.getStorage().getParty(player).add(PokemonProperties.Companion.parse(properties, " ", "=").create());
        }
        return player;
    }

    /**
     * Chat messages are listed first, then every payload sent to that player, in the order the
     * network layer returns them.
     */
    private static void print(class_3222 player) {
        System.out.println("== " + player.method_5477().getString() + " received");
        for (class_2561 message : player.getMessages()) {
            System.out.println("  message: " + message.getString());
        }
        for (class_8710 payload : NetworkManager.sentTo(player)) {
            System.out.println("  payload: " + payload);
        }
    }
}
