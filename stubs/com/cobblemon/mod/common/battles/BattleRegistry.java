// Stand-in for Cobblemon's BattleRegistry: the running battles. Starting one refuses a player who
// is already in a battle; an ended battle is removed.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();

    private final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();

    public BattleStartResult startBattle(BattleFormat format, BattleSide side1, BattleSide side2, boolean silent) {
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor && getBattleByParticipatingPlayerId(actor.getUuid()) != null) {
                return new ErroredBattleStart();
            }
        }
        if (format.getAdjustLevel() > 0) {
            for (BattleActor actor : battle.getActors()) {
                for (BattlePokemon pokemon : actor.getPokemonList()) {
                    pokemon.getEffectedPokemon().setLevel(format.getAdjustLevel());
                    pokemon.getEffectedPokemon().heal();
                }
            }
        }
        // Only records the battle; Cobblemon's registry also starts it in the Showdown battle
        // engine, which this stub never runs.
        battles.put(battle.getBattleId(), battle);
        return new SuccessfulBattleStart(battle);
    }

    public PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        for (PokemonBattle battle : battles.values()) {
            if (battle.getPlayerUuids().contains(playerId)) {
                return battle;
            }
        }
        return null;
    }

    // Called by PokemonBattle when it ends.
    public void closeBattle(PokemonBattle battle) {
        battles.remove(battle.getBattleId());
    }
}
