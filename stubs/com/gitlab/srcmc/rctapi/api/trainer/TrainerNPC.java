// Stand-in for the RCT API's TrainerNPC: an NPC trainer with its team, gimmicks, bag, AI and the
// entity standing for it.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1309;

public class TrainerNPC extends Trainer {
    private final Text name;
    private final Pokemon[] team;
    private final GimmicksMap gimmicks;
    private final TrainerBag bag;
    private final RCTBattleAI ai;
    private final class_1309 entity;

    public TrainerNPC(Text name, Pokemon[] team, GimmicksMap gimmicks, TrainerBag bag, RCTBattleAI ai, class_1309 entity) {
        this.name = name;
        this.team = team;
        this.gimmicks = gimmicks;
        this.bag = bag;
        this.ai = ai;
        this.entity = entity;
    }

    public Text getName() {
        return name;
    }

    public Pokemon[] getTeam() {
        return team;
    }

    public GimmicksMap getGimmicks() {
        return gimmicks;
    }

    public TrainerBag getBag() {
        return bag;
    }

    public RCTBattleAI getAI() {
        return ai;
    }

    public class_1309 getEntity() {
        return entity;
    }

    // The gimmicks of each team member.
    public static class GimmicksMap {
        private final Map<Pokemon, Gimmicks> gimmicks = new IdentityHashMap<>();

        public GimmicksMap to(Pokemon pokemon, Gimmicks value) {
            gimmicks.put(pokemon, value);
            return this;
        }

        public Gimmicks get(Pokemon pokemon) {
            return gimmicks.get(pokemon);
        }
    }
}
