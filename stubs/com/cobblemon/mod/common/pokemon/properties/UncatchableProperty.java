// Stand-in for Cobblemon's uncatchable property: applied, it marks a Pokemon as not catchable.
package com.cobblemon.mod.common.pokemon.properties;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class UncatchableProperty {
    public static UncatchableProperty uncatchable() {
        return new UncatchableProperty();
    }

    public void apply(Pokemon pokemon) {
        pokemon.getCustomProperties().put("uncatchable", "true");
    }
}
