// Stand-in for Minecraft's SoundEvent (class_3414): a sound; the stand-in plays none.
package net.minecraft;

public class class_3414 {
    class_3414() {
    }
}
