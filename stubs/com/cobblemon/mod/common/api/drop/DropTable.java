// Stand-in for Cobblemon's DropTable: what a Pokemon drops when defeated; new ones are empty.
package com.cobblemon.mod.common.api.drop;

public class DropTable {
}
