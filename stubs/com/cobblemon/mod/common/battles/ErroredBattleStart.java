// Stand-in for Cobblemon's ErroredBattleStart: the battle was refused (a player is already in one).
package com.cobblemon.mod.common.battles;

public class ErroredBattleStart implements BattleStartResult {
}
