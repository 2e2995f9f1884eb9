// Stand-in for Cobblemon's EVs: 0..252 per stat.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
    public EVs() {
        super(252);
    }
}
