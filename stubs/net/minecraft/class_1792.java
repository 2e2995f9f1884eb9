// Stand-in for Minecraft's Item (class_1792): one kind of item, made by the item registry.
package net.minecraft;

public class class_1792 {
    private final class_2960 id;

    class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.method_12832();
    }
}
