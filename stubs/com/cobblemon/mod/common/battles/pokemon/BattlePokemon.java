// Stand-in for Cobblemon's BattlePokemon: a Pokemon in a battle, as the original and the copy the
// battle changes (the same object when no copy is made).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BattlePokemon {
    public static final Companion Companion = new Companion();

    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon, Function1<PokemonEntity, Unit> postBattleEntityOperation) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }

    public UUID getUuid() {
        return effectedPokemon.getUuid();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The battle changes a copy with the same UUID; the argument stays as it was.
         */
        public BattlePokemon safeCopyOf(Pokemon pokemon) {
            return new BattlePokemon(pokemon, pokemon.clone(false, null), entity -> Unit.INSTANCE);
        }
    }
}
