// Stand-in for Minecraft's PacketCodec (class_9139): writes a value into a buffer and reads it
// back. The encoder and decoder are plain functions here; callers pass lambdas either way.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    // ofStatic(encoder, decoder)
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    // unit(value): writes nothing and reads the value
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, ignored) -> { }, buf -> value);
    }
}
