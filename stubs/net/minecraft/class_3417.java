// Stand-in for Minecraft's SoundEvents (class_3417): the sound the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_15152 = new class_3414(); // ENTITY_GENERIC_EXPLODE

    private class_3417() {
    }
}
