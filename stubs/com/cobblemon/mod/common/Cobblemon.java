// Stand-in for Cobblemon's main object: its config and the Pokemon storage.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

public class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    public static CobblemonConfig config = new CobblemonConfig();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    public PokemonStoreManager getStorage() {
        return storage;
    }
}
