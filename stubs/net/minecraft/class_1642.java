// Stand-in for Minecraft's ZombieEntity (class_1642): the mod uses it as an invisible battle dummy.
package net.minecraft;

public class class_1642 extends class_1314 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }
}
