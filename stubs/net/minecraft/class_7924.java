// Stand-in for Minecraft's RegistryKeys (class_7924): the registry keys the mod names.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<?> field_41223 = class_5321.method_29180(class_2960.method_60654("dimension")); // WORLD
    public static final class_5321<?> field_41266 = class_5321.method_29180(class_2960.method_60654("entity_type")); // ENTITY_TYPE

    private class_7924() {
    }
}
