// Stand-in for Cobblemon's PokemonStoreManager: one party store per player UUID.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667(), null);
    }

    public PlayerPartyStore getParty(UUID playerId, class_5455 registryAccess) {
        // registryAccess is ignored and nothing saved is loaded: an unseen UUID gets a new, empty
        // party.
        return parties.computeIfAbsent(playerId, id -> new PlayerPartyStore());
    }
}
