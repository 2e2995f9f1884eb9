// Stand-in for Cobblemon's PlayerBattleActor: a player's side of a battle.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class PlayerBattleActor extends BattleActor {
    public PlayerBattleActor(UUID playerId, List<BattlePokemon> pokemonList) {
        super(playerId, pokemonList);
    }

    /**
     * The player, looked up on the running server; null when offline.
     */
    public class_3222 getEntity() {
        MinecraftServer server = MinecraftServer.running();
        return server == null ? null : server.method_3760().method_14602(getUuid());
    }
}
