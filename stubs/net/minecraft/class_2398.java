// Stand-in for Minecraft's ParticleTypes (class_2398): the particle the mod shows.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11236 = new class_2394() {}; // EXPLOSION

    private class_2398() {
    }
}
