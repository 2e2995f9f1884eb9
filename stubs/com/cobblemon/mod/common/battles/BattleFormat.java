// Stand-in for Cobblemon's BattleFormat: a data class (mod, battle type, rules, generation,
// adjust level). An adjust level above 0 sets every battle Pokemon to that level.
package com.cobblemon.mod.common.battles;

import java.util.Set;

/**
 * Unlike Cobblemon's data class, this stub defines no equals or hashCode, so two formats with
 * equal fields compare by identity.
 */
public class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public String getMod() {
        return mod;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    public BattleFormat copy(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        return new BattleFormat(mod, battleType, ruleSet, gen, adjustLevel);
    }

    public static final class Companion {
        private static final BattleFormat GEN_9_SINGLES = new BattleFormat("cobblemon", BattleTypes.SINGLES, Set.of(), 9, 0);
        private static final BattleFormat GEN_9_DOUBLES = new BattleFormat("cobblemon", BattleTypes.DOUBLES, Set.of(), 9, 0);
        private static final BattleFormat GEN_9_MULTI = new BattleFormat("cobblemon", BattleTypes.MULTI, Set.of(), 9, 0);

        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() {
            return GEN_9_SINGLES;
        }

        public BattleFormat getGEN_9_DOUBLES() {
            return GEN_9_DOUBLES;
        }

        public BattleFormat getGEN_9_MULTI() {
            return GEN_9_MULTI;
        }
    }
}
