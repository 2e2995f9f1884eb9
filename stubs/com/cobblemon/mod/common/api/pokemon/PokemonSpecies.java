// Stand-in for Cobblemon's PokemonSpecies: a small built-in species table, looked up by name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PokemonSpecies {
    /**
     * Only the species in this table exist here, each with just a base HP, a flyer flag and
     * labels. Cobblemon loads every species with its full data.
     */
    private static final Map<String, Species> SPECIES = new HashMap<>();

    static {
        // name:baseHp, then "fly" for flyers and any labels.
        String[] table = {
            "venusaur:80", "charizard:78 fly", "blastoise:79", "butterfree:60 fly", "pikachu:35", "meowth:40",
            "machamp:90", "gengar:60", "kingler:55", "lapras:130", "eevee:55", "snorlax:160", "garbodor:80",
            "melmetal:135 mythical", "coalossal:110", "flapple:70", "appletun:110", "sandaconda:72",
            "toxtricity:75", "centiskorch:100", "hatterene:57", "grimmsnarl:95", "alcremie:65",
            "copperajah:122", "duraludon:70", "drednaw:90", "corviknight:98 fly", "orbeetle:60",
            "inteleon:70", "cinderace:80", "rillaboom:100", "urshifu:100 legendary",
            "giratina:150 fly legendary",
            "garchomp:108", "lucario:70", "metagross:80", "tyranitar:100", "salamence:95 fly",
            "dragonite:91 fly", "gyarados:95", "alakazam:55", "scizor:70", "gardevoir:68", "togekiss:85 fly",
            "excadrill:110", "ferrothorn:74", "rotom:50", "hydreigon:92 fly", "volcarona:85 fly",
            "aegislash:60", "mimikyu:55", "greninja:72", "kommoo:75", "mewtwo:106 legendary",
            "mew:100 mythical", "rayquaza:105 fly legendary", "zapdos:90 fly legendary",
            "nihilego:109 ultra_beast", "greattusk:115 paradox", "ironvaliant:74 paradox", "arcanine:90",
            "starmie:60", "jolteon:65", "vaporeon:130", "flareon:65", "weavile:70", "breloom:60",
            "swampert:100", "blaziken:80", "sceptile:70", "infernape:76", "empoleon:84", "torterra:95",
            "absol:65"
        };
        for (String entry : table) {
            String[] parts = entry.split("[: ]");
            Set<String> labels = new HashSet<>();
            boolean flyer = false;
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].equals("fly")) {
                    flyer = true;
                } else {
                    labels.add(parts[i]);
                }
            }
            SPECIES.put(parts[0], new Species(parts[0], Integer.parseInt(parts[1]), flyer, Set.copyOf(labels)));
        }
    }

    /**
     * Null when the name is unknown; case does not matter.
     */
    public static Species getByName(String name) {
        return SPECIES.get(name.toLowerCase(Locale.ROOT));
    }
}
