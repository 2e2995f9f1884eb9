// Stand-in for the RCT API's BattleManager: builds the actors for players (their usable party)
// and NPC trainers (their team) and starts the battle through Cobblemon's BattleRegistry.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class BattleManager {
    private final Map<UUID, BattleState> states = new HashMap<>();

    /**
     * The battle's id, or null when Cobblemon refused to start it. The rules' item and level
     * limits are left to the battle engine, which the host plays.
     */
    public UUID startBattle(List<? extends Trainer> players, List<? extends Trainer> npcs,
                            Supplier<com.cobblemon.mod.common.battles.BattleFormat> format, BattleRules rules) {
        BattleStartResult result = BattleRegistry.INSTANCE.startBattle(format.get(), side(players), side(npcs), false);
        if (!(result instanceof SuccessfulBattleStart started)) {
            return null;
        }
        states.put(started.getBattle().getBattleId(), new BattleState(started.getBattle()));
        return started.getBattle().getBattleId();
    }

    /**
     * Null when the id is unknown or the battle has ended.
     */
    public BattleState getState(UUID battleId) {
        BattleState state = states.get(battleId);
        if (state != null && state.getBattle().isEnded()) {
            states.remove(battleId);
            return null;
        }
        return state;
    }

    private static BattleSide side(List<? extends Trainer> trainers) {
        List<BattleActor> actors = new ArrayList<>();
        for (Trainer trainer : trainers) {
            List<BattlePokemon> team = new ArrayList<>();
            if (trainer instanceof TrainerPlayer player) {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player.getPlayer());
                for (int i = 0; i < party.size(); i++) {
                    Pokemon pokemon = party.get(i);
                    if (pokemon != null && !pokemon.isFainted()) {
                        team.add(BattlePokemon.Companion.safeCopyOf(pokemon));
                    }
                }
                actors.add(new PlayerBattleActor(player.getPlayer().method_5667(), team));
            } else if (trainer instanceof TrainerNPC npc) {
                for (Pokemon pokemon : npc.getTeam()) {
                    if (pokemon != null) {
                        team.add(BattlePokemon.Companion.safeCopyOf(pokemon));
                    }
                }
                UUID id = npc.getEntity() != null ? npc.getEntity().method_5667() : UUID.randomUUID();
                actors.add(new TrainerBattleActor(id, team, npc));
            }
        }
        return new BattleSide(actors.toArray(new BattleActor[0]));
    }
}
