// Stand-in for Minecraft's StatusEffect (class_1291): one kind of effect, compared by identity.
package net.minecraft;

public class class_1291 {
    class_1291() {
    }
}
