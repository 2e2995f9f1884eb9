// Stand-in for Cobblemon's IVs: 0..31 per stat.
package com.cobblemon.mod.common.pokemon;

public class IVs extends PokemonStats {
    public IVs() {
        super(31);
    }
}
