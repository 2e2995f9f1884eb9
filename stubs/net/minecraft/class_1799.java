// Stand-in for Minecraft's ItemStack (class_1799): one item; the air item makes it empty.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:air"))); // EMPTY

    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    // isEmpty
    public boolean method_7960() {
        return item == null || item == field_8037.item;
    }

    // getItem
    public class_1792 method_7909() {
        return method_7960() ? field_8037.item : item;
    }

    // getName: the item id as a literal, since item names live in other mods' lang files
    public class_2561 method_7964() {
        return class_2561.method_43470(class_7923.field_41178.method_10221(method_7909()).toString());
    }
}
