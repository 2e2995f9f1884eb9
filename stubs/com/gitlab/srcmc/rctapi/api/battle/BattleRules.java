// Stand-in for the RCT API's BattleRules: item uses per NPC and level adjustment for each side.
package com.gitlab.srcmc.rctapi.api.battle;

public class BattleRules {
    private final int maxItemUses;
    private final boolean adjustPlayerLevels;
    private final boolean adjustNPCLevels;

    private BattleRules(Builder builder) {
        maxItemUses = builder.maxItemUses;
        adjustPlayerLevels = builder.adjustPlayerLevels;
        adjustNPCLevels = builder.adjustNPCLevels;
    }

    public static class Builder {
        private int maxItemUses;
        private boolean adjustPlayerLevels;
        private boolean adjustNPCLevels;

        public Builder withMaxItemUses(int value) {
            maxItemUses = value;
            return this;
        }

        public Builder withAdjustPlayerLevels(boolean value) {
            adjustPlayerLevels = value;
            return this;
        }

        public Builder withAdjustNPCLevels(boolean value) {
            adjustNPCLevels = value;
            return this;
        }

        public BattleRules build() {
            return new BattleRules(this);
        }
    }
}
