// Stand-in for Architectury's NetworkManager. Payloads never leave the process here, so there are
// no codecs: what the server sends is recorded per player, and the host delivers a client's
// payload to the receiver registered for its id.
package dev.architectury.networking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class NetworkManager {
    private static final Map<Side, Map<class_8710.class_9154<?>, NetworkReceiver<?>>> RECEIVERS = new EnumMap<>(Side.class);
    private static final Map<UUID, List<class_8710>> SENT = new ConcurrentHashMap<>();

    static {
        for (Side side : Side.values()) {
            RECEIVERS.put(side, new ConcurrentHashMap<>());
        }
    }

    private NetworkManager() {
    }

    public enum Side {
        S2C, C2S
    }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        class_3222 getPlayer();

        // runs the task on the server thread
        void queue(Runnable task);
    }

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> id, NetworkReceiver<T> receiver) {
        RECEIVERS.get(side).put(id, receiver);
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        SENT.computeIfAbsent(player.method_5667(), key -> new ArrayList<>()).add(payload);
    }

    // host-side: the client of this player sends the payload; the receiver runs at once, as on
    // the network thread
    @SuppressWarnings("unchecked")
    public static void receiveFromClient(class_3222 player, class_8710 payload) {
        NetworkReceiver<class_8710> receiver = (NetworkReceiver<class_8710>) RECEIVERS.get(Side.C2S).get(payload.method_56479());
        if (receiver == null) {
            throw new IllegalStateException("No receiver for " + payload.method_56479().id());
        }
        receiver.receive(payload, new PacketContext() {
            @Override
            public class_3222 getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                player.method_5682().execute(task);
            }
        });
    }

    // host-side: every payload sent to this player, oldest first
    public static List<class_8710> sentTo(class_3222 player) {
        List<class_8710> sent = SENT.get(player.method_5667());
        return sent == null ? List.of() : List.copyOf(sent);
    }
}
