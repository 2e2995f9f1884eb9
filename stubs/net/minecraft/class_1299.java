// Stand-in for Minecraft's EntityType (class_1299): an id. Nothing here spawns entities by type,
// so the factory is not kept.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1642> field_6051 = class_1300.method_5903(class_1642::new, class_1311.field_17715)
        .method_17687(0.6f, 1.95f).method_5905("zombie"); // ZOMBIE
    // PLAYER: players are not made by their type
    static final class_1299<class_3222> field_6097 = class_1300.<class_3222>method_5903((type, world) -> null, class_1311.field_17715)
        .method_17687(0.6f, 1.8f).method_5905("player");

    final String id;

    private class_1299(String id) {
        this.id = id;
    }

    // Builder
    public static class class_1300<T extends class_1297> {
        // create(factory, spawnGroup)
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>();
        }

        // dimensions(width, height): the stand-in has no collision, so they are not kept
        public class_1300<T> method_17687(float width, float height) {
            return this;
        }

        // build(id)
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(id);
        }
    }

    // EntityFactory
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
