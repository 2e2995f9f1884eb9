// Stand-in for the RCT API's trainer AI, a Cobblemon battle AI with its settings.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.gitlab.srcmc.rctapi.api.ai.config.RCTBattleAIConfig;

public class RCTBattleAI implements BattleAI {
    private final RCTBattleAIConfig config;

    public RCTBattleAI(RCTBattleAIConfig config) {
        this.config = config;
    }

    public RCTBattleAIConfig getConfig() {
        return config;
    }
}
