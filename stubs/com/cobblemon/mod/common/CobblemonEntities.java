// Stand-in for Cobblemon's entity types: the Pokemon entity.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_3218;

public class CobblemonEntities {
    public static final class_1299<PokemonEntity> POKEMON = class_1299.class_1300.<PokemonEntity>method_5903(
        (type, world) -> new PokemonEntity((class_3218) world, new Pokemon(), type), class_1311.field_17715)
        .method_17687(1.0f, 1.0f).method_5905("cobblemon:pokemon");
}
