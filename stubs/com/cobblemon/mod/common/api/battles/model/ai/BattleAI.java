// Stand-in for Cobblemon's BattleAI: what picks an NPC's actions (the host plays the engine here).
package com.cobblemon.mod.common.api.battles.model.ai;

public interface BattleAI {
}
