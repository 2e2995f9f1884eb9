// Stand-in for Cobblemon's BattleTypes: singles, doubles, and multi (two actors a side, one each).
package com.cobblemon.mod.common.battles;

public enum BattleTypes implements BattleType {
    SINGLES(1), DOUBLES(2), MULTI(1);

    private final int slotsPerActor;

    BattleTypes(int slotsPerActor) {
        this.slotsPerActor = slotsPerActor;
    }

    @Override
    public int getSlotsPerActor() {
        return slotsPerActor;
    }
}
