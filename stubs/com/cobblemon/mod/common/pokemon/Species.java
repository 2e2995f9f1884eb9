// Stand-in for Cobblemon's Species: name, labels (legendary, mythical, ultra_beast, paradox), base HP
// and whether it flies. One instance per name, so species compare by identity.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class Species {
    private final String name;
    private final int baseHp;
    private final boolean flyer;
    private final Set<String> labels;

    public Species(String name, int baseHp, boolean flyer, Set<String> labels) {
        this.name = name;
        this.baseHp = baseHp;
        this.flyer = flyer;
        this.labels = labels;
    }

    public String getName() {
        return name;
    }

    public Set<String> getLabels() {
        return labels;
    }

    // host-side
    public int getBaseHp() {
        return baseHp;
    }

    // host-side: read by PokemonEntity.canFly()
    public boolean canFly() {
        return flyer;
    }
}
