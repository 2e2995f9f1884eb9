// Stand-in for Cobblemon's PokemonProperties: "key=value" text turned into a Pokemon. Known keys
// set the Pokemon's fields; any other key is kept in its custom properties.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonStats;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private final Map<String, String> values = new LinkedHashMap<>();

    public static final class Companion {
        private Companion() {
        }

        /**
         * A token without the assigner is a species name when one is known by it, else a flag set
         * to "true".
         */
        public PokemonProperties parse(String text, String delimiter, String assigner) {
            PokemonProperties properties = new PokemonProperties();
            for (String token : text.trim().split(Pattern.quote(delimiter))) {
                if (token.isBlank()) continue;
                int at = token.indexOf(assigner);
                if (at >= 0) {
                    properties.values.put(token.substring(0, at).toLowerCase(Locale.ROOT), token.substring(at + assigner.length()));
                } else if (PokemonSpecies.getByName(token) != null) {
                    properties.values.put("species", token);
                } else {
                    properties.values.put(token.toLowerCase(Locale.ROOT), "true");
                }
            }
            return properties;
        }
    }

    /**
     * Throws IllegalArgumentException for a missing or unknown species and for an unknown item,
     * ability or move. The result has full health.
     */
    public Pokemon create() {
        String speciesName = values.get("species");
        Species species = speciesName == null ? null : PokemonSpecies.getByName(speciesName);
        if (species == null) {
            throw new IllegalArgumentException("Unknown species: " + speciesName);
        }
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "species" -> { }
                case "level" -> pokemon.setLevel(Integer.parseInt(value));
                case "ability" -> pokemon.updateAbility(Abilities.getOrException(value).create(false, Priority.NORMAL));
                // Any value makes a tera type here, with no check that it exists. Cobblemon looks
                // the id up among its known tera types.
                case "tera_type" -> pokemon.setTeraType(new TeraType(class_2960.method_60655("cobblemon", value.toLowerCase(Locale.ROOT))));
                case "held_item" -> {
                    class_2960 id = class_2960.method_60654(value.toLowerCase(Locale.ROOT));
                    if (!class_7923.field_41178.method_10250(id)) {
                        throw new IllegalArgumentException("Unknown item: " + value);
                    }
                    pokemon.swapHeldItem(new class_1799(class_7923.field_41178.method_10223(id)), false, false);
                }
                case "moves" -> {
                    pokemon.getMoveSet().clear();
                    for (String name : value.split(",")) {
                        MoveTemplate move = Moves.getByName(name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
                        if (move == null) {
                            throw new IllegalArgumentException("Unknown move: " + name);
                        }
                        pokemon.getMoveSet().add(move.create());
                    }
                }
                default -> {
                    if (!setStat(pokemon, key, value)) {
                        pokemon.getCustomProperties().put(key, value);
                    }
                }
            }
        }
        pokemon.heal();
        return pokemon;
    }

    // <stat>_ev and <stat>_iv, e.g. special_attack_ev=252.
    private static boolean setStat(Pokemon pokemon, String key, String value) {
        PokemonStats target = key.endsWith("_ev") ? pokemon.getEvs() : key.endsWith("_iv") ? pokemon.getIvs() : null;
        if (target == null) {
            return false;
        }
        String statName = key.substring(0, key.length() - 3).toUpperCase(Locale.ROOT);
        for (Stats stat : Stats.values()) {
            if (stat.name().equals(statName)) {
                target.set(stat, Integer.parseInt(value));
                return true;
            }
        }
        return false;
    }
}
