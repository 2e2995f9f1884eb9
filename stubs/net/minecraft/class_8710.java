// Stand-in for Minecraft's CustomPayload (class_8710): a network payload with a typed id.
package net.minecraft;

public interface class_8710 {
    // getId
    class_8710.class_9154<? extends class_8710> method_56479();

    // Id
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
