// Stand-in for Cobblemon's BattleStartResult: a started battle or a refusal.
package com.cobblemon.mod.common.battles;

public interface BattleStartResult {
}
