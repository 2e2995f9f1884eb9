// Stand-in for Cobblemon's PokemonEntity: a Pokemon in the world. It can fly when its species
// does; its pose is kept in the data tracker under POSE_TYPE.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_2940;
import net.minecraft.class_3218;

public class PokemonEntity extends class_1314 {
    private static final class_2940<PoseType> POSE_TYPE = new class_2940<>();

    private final Pokemon pokemon;
    private boolean flying;
    private DropTable drops;

    public PokemonEntity(class_3218 world, Pokemon pokemon, class_1299<PokemonEntity> type) {
        super(type, world);
        this.pokemon = pokemon;
    }

    public static class_2940<PoseType> getPOSE_TYPE() {
        return POSE_TYPE;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean canFly() {
        return pokemon.getSpecies().canFly();
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public void setDrops(DropTable drops) {
        this.drops = drops;
    }
}
