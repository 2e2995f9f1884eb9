// Stand-in for the RCT API's AI settings: how strongly the trainer AI favours each choice.
package com.gitlab.srcmc.rctapi.api.ai.config;

public class RCTBattleAIConfig {
    private final double moveBias;
    private final double statusMoveBias;
    private final double switchBias;
    private final double itemBias;
    private final double maxSelectMargin;

    private RCTBattleAIConfig(Builder builder) {
        moveBias = builder.moveBias;
        statusMoveBias = builder.statusMoveBias;
        switchBias = builder.switchBias;
        itemBias = builder.itemBias;
        maxSelectMargin = builder.maxSelectMargin;
    }

    public double getMoveBias() {
        return moveBias;
    }

    public static class Builder {
        private double moveBias;
        private double statusMoveBias;
        private double switchBias;
        private double itemBias;
        private double maxSelectMargin;

        public Builder withMoveBias(double value) {
            moveBias = value;
            return this;
        }

        public Builder withStatusMoveBias(double value) {
            statusMoveBias = value;
            return this;
        }

        public Builder withSwitchBias(double value) {
            switchBias = value;
            return this;
        }

        public Builder withItemBias(double value) {
            itemBias = value;
            return this;
        }

        public Builder withMaxSelectMargin(double value) {
            maxSelectMargin = value;
            return this;
        }

        public RCTBattleAIConfig build() {
            return new RCTBattleAIConfig(this);
        }
    }
}
