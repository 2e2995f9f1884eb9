// Stand-in for Minecraft's DynamicRegistryManager (class_5455): passed along, never read here.
package net.minecraft;

public interface class_5455 {
    // Immutable
    interface class_6890 extends class_5455 {
    }
}
