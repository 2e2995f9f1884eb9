// Stand-in for Cobblemon's MoveTemplate: a known move, by its showdown id.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    public Move create() {
        return new Move();
    }
}
