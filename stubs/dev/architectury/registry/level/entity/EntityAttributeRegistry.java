// Stand-in for Architectury's EntityAttributeRegistry: the default attributes of a mod's living
// entity types, without which the host cannot create such an entity.
package dev.architectury.registry.level.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class EntityAttributeRegistry {
    private static final Map<class_1299<?>, class_5132.class_5133> ATTRIBUTES = new ConcurrentHashMap<>();

    private EntityAttributeRegistry() {
    }

    public static void register(Supplier<? extends class_1299<? extends class_1309>> type, Supplier<class_5132.class_5133> attributes) {
        ATTRIBUTES.put(type.get(), attributes.get());
    }

    // host-side: the type's registered default attributes, or null
    public static class_5132.class_5133 get(class_1299<?> type) {
        return ATTRIBUTES.get(type);
    }
}
