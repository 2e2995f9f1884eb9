// Stand-in for Minecraft's Item (class_1792): one kind of item, made by the item registry.
package net.minecraft;

public class class_1792 {
    class_1792() {
    }
}
