// Stand-in for Cobblemon's Stat: a stat a Pokemon has.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
