// Stand-in for Cobblemon's BattleSide: the actors fighting together on one side.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public class BattleSide {
    private final BattleActor[] actors;

    public BattleSide(BattleActor... actors) {
        this.actors = actors;
    }

    public BattleActor[] getActors() {
        return actors;
    }
}
