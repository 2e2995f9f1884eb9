// Stand-in for Architectury's NetworkManager. Payloads never leave the process here, but each one
// goes through its registered codec as on the wire: encoded into a buffer and decoded back. What
// the server sends is recorded per player as decoded, and the host delivers a client's payload,
// decoded, to the receiver registered for its id.
package dev.architectury.networking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class NetworkManager {
    private static final Map<Side, Map<class_8710.class_9154<?>, Receiver<?>>> RECEIVERS = new EnumMap<>(Side.class);
    private static final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> S2C_TYPES = new ConcurrentHashMap<>();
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
        class_1657 getPlayer();

        // runs the task on the server thread
        void queue(Runnable task);
    }

    private record Receiver<T>(class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
    }

    public static <T extends class_8710> void registerReceiver(Side side, class_8710.class_9154<T> id,
                                                               class_9139<? super class_9129, T> codec, NetworkReceiver<T> receiver) {
        RECEIVERS.get(side).put(id, new Receiver<>(codec, receiver));
    }

    public static <T extends class_8710> void registerS2CPayloadType(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        S2C_TYPES.put(id, codec);
    }

    // refuses a payload whose type was not registered with registerS2CPayloadType
    public static <T extends class_8710> void sendToPlayer(class_3222 player, T payload) {
        class_9139<? super class_9129, ?> codec = S2C_TYPES.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type not registered for sending: " + payload.method_56479().id());
        }
        SENT.computeIfAbsent(player.method_5667(), key -> new ArrayList<>()).add(throughWire(codec, payload));
    }

    // as the host's decoder, refuses bytes left over after the payload
    @SuppressWarnings("unchecked")
    private static <T> T throughWire(class_9139<? super class_9129, ?> codec, T payload) {
        class_9139<class_9129, T> typed = (class_9139<class_9129, T>) codec;
        class_9129 buf = new class_9129();
        typed.encode(buf, payload);
        T decoded = typed.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.getClass().getSimpleName());
        }
        return decoded;
    }

    // host-side: the client of this player sends the payload; the receiver runs at once, as on
    // the network thread
    @SuppressWarnings("unchecked")
    public static void receiveFromClient(class_3222 player, class_8710 payload) {
        Receiver<class_8710> entry = (Receiver<class_8710>) RECEIVERS.get(Side.C2S).get(payload.method_56479());
        if (entry == null) {
            throw new IllegalStateException("No receiver for " + payload.method_56479().id());
        }
        entry.receiver().receive(throughWire(entry.codec(), payload), new PacketContext() {
            @Override
            public class_1657 getPlayer() {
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
