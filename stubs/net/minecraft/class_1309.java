// Stand-in for Minecraft's LivingEntity (class_1309): an entity with status effects. As on the
// host, a type without default attributes cannot be made; the host's own types have theirs.
package net.minecraft;

import com.cobblemon.mod.common.CobblemonEntities;

import dev.architectury.registry.level.entity.EntityAttributeRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        if (type != class_1299.field_6097 && type != class_1299.field_6051 && type != CobblemonEntities.POKEMON
            && EntityAttributeRegistry.get(type) == null) {
            throw new IllegalStateException("No default attributes for entity type " + type.id);
        }
    }

    // addStatusEffect: replaces an effect of the same kind
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    // removeStatusEffect
    public boolean method_6016(class_1291 effect) {
        return effects.remove(effect) != null;
    }

    // host-side: hasStatusEffect
    public boolean method_6059(class_1291 effect) {
        return effects.containsKey(effect);
    }
}
