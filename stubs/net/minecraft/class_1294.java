// Stand-in for Minecraft's StatusEffects (class_1294): the effects the mod applies.
package net.minecraft;

public final class class_1294 {
    public static final class_1291 field_38092 = new class_1291(); // DARKNESS
    public static final class_1291 field_5912 = new class_1291(); // GLOWING

    private class_1294() {
    }
}
