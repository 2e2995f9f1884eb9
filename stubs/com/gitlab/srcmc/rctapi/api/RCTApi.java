// Stand-in for the RCT trainer API's entry point: one instance per mod, with its battle manager.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;

public class RCTApi {
    private final BattleManager battleManager = new BattleManager();

    public static RCTApi initInstance(String modId) {
        return new RCTApi();
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
