// Stand-in for Cobblemon's Move: a move in a Pokemon's move set.
package com.cobblemon.mod.common.api.moves;

public class Move {
}
