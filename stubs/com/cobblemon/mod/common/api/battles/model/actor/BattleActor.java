// Stand-in for Cobblemon's BattleActor: one party in a battle (a player, a wild Pokemon, a
// trainer) with its Pokemon; the first living ones are out, as many as the format gives it.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private PokemonBattle battle;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = List.copyOf(pokemonList);
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public void setBattle(PokemonBattle battle) {
        this.battle = battle;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        int slots = battle == null ? 1 : battle.getFormat().getBattleType().getSlotsPerActor();
        List<ActiveBattlePokemon> active = new ArrayList<>();
        for (BattlePokemon pokemon : pokemonList) {
            if (active.size() < slots && !pokemon.getEffectedPokemon().isFainted()) {
                active.add(new ActiveBattlePokemon(pokemon));
            }
        }
        return active;
    }
}
