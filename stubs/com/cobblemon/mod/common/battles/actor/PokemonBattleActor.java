// Stand-in for Cobblemon's PokemonBattleActor: a wild Pokemon fighting on its own.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

public class PokemonBattleActor extends BattleActor {
    // The flee distance and the AI matter only to the battle engine, which the host plays.
    public PokemonBattleActor(UUID uuid, BattlePokemon pokemon, float fleeDistance, BattleAI ai) {
        super(uuid, List.of(pokemon));
    }
}
