// Stand-in for Cobblemon's RandomBattleAI: picks actions at random.
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;

public class RandomBattleAI implements BattleAI {
}
