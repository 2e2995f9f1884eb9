// Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect with duration and level.
package net.minecraft;

/**
 * Unlike Minecraft's class, only the effect type can be read back.
 */
public class class_1293 {
    private final class_1291 effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    // getEffectType
    public class_1291 method_5579() {
        return effect;
    }
}
