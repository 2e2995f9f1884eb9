// Stand-in for Minecraft's MinecraftServer: worlds by key, online players by UUID, and a task
// queue that the host runs with tick().
package net.minecraft.server;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1937;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer {
    private static volatile MinecraftServer last;

    private final Map<class_5321<class_1937>, class_3218> worlds = new HashMap<>();
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(players);
    private final class_2995 scoreboard = new class_2995();
    private final class_5455.class_6890 registryManager = new class_5455.class_6890() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        last = this;
    }

    // host-side: the last server made
    public static MinecraftServer running() {
        return last;
    }

    // getPlayerManager
    public class_3324 method_3760() {
        return playerManager;
    }

    // getWorld(key): null when not loaded
    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    // getRegistryManager
    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    // getScoreboard
    public class_2995 method_3845() {
        return scoreboard;
    }

    // queues the task for the server thread; any thread may call it
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // host-side: loads a world
    public void addWorld(class_3218 world) {
        worlds.put(world.method_27983(), world);
    }

    // host-side: the player joins, in its own world
    public void addPlayer(class_3222 player) {
        players.put(player.method_5667(), player);
        player.method_37908().method_8649(player);
    }

    // host-side: the player leaves. The quit event sees it still online, as on a real server.
    public void removePlayer(class_3222 player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        players.remove(player.method_5667());
        player.method_31472();
    }

    // host-side: one server tick; the queued tasks run, then the post-tick event
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    // host-side: the server stops
    public void stop() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
    }
}
