// Stand-in for Cobblemon's Stats: the six permanent stats.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Set;

public enum Stats implements Stat {
    /**
     * This lacks Cobblemon's battle-only stats, such as accuracy and evasion.
     */
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Set<Stat> getPERMANENT() {
            return Set.of(values());
        }
    }
}
