/*
 * Declares the trainer entity type in a deferred register under the mod id, with a 0.6 by 1.8
 * hitbox. register() pushes that register to the game and binds the type's attribute builder to
 * it. BattleTower.init calls register() once, before any trainer is spawned.
 */
package battle.tower;

import battle.tower.entity.BattleTowerTrainerEntity;

import dev.architectury.registry.level.entity.EntityAttributeRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_7924;

public class BattleTowerEntities {
    /**
     * Entries added here reach the game registry only when ENTITY_TYPES.register() runs in
     * register().
     */
    private static final DeferredRegister<class_1299<?>> ENTITY_TYPES = DeferredRegister.create(BattleTower.MOD_ID, class_7924.field_41266);

    /**
     * The trainer the player faces, drawn with a player skin. Player-sized.
     */
    public static final RegistrySupplier<class_1299<BattleTowerTrainerEntity>> BATTLE_TOWER_TRAINER = ENTITY_TYPES.register(
        "battle_tower_trainer",
        () -> class_1299.class_1300.method_5903(BattleTowerTrainerEntity::new, class_1311.field_17715)
            .method_17687(0.6f, 1.8f)
            .method_5905("battle_tower_trainer")
    );

    public static void register() {
        ENTITY_TYPES.register();
        // The trainer type gets its attributes from the class_1308::method_26828 builder; without
        // them the type has no attribute set.
        EntityAttributeRegistry.register(BATTLE_TOWER_TRAINER, class_1308::method_26828);
    }
}
