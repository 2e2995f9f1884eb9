// Stand-in for the RCT API's battle actor for an NPC trainer: its team, fought by its AI.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;

import java.util.List;
import java.util.UUID;

public class TrainerBattleActor extends BattleActor {
    private final TrainerNPC trainer;

    public TrainerBattleActor(UUID uuid, List<BattlePokemon> team, TrainerNPC trainer) {
        super(uuid, team);
        this.trainer = trainer;
    }

    public TrainerNPC getTrainer() {
        return trainer;
    }
}
