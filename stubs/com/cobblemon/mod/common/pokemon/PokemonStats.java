// Stand-in for Cobblemon's per-stat values (IVs, EVs): 0 until set, kept within 0..max.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public abstract class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();
    private final int max;

    protected PokemonStats(int max) {
        this.max = max;
    }

    public int get(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stat stat, int value) {
        // Clamps per stat only; Cobblemon also caps total EVs at 510.
        values.put(stat, Math.max(0, Math.min(max, value)));
    }

    void copyFrom(PokemonStats other) {
        values.clear();
        values.putAll(other.values);
    }
}
