// Stand-in for Cobblemon's Abilities: the known abilities, looked up by showdown id.
package com.cobblemon.mod.common.api.abilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Abilities {
    private static final Map<String, AbilityTemplate> ABILITIES = new HashMap<>();

    static {
        // Those the boss teams name, common ones for team data, and "noability" (the default).
        String ids = "noability thickfat drought megalauncher compoundeyes lightningrod technician noguard"
            + " cursedbody sheerforce shellarmor adaptability stench ironfist flamebody hustle sandspit"
            + " magicbounce prankster sweetveil heavymetal lightmetal strongjaw mirrorarmor swarm sniper"
            + " libero grassysurge unseenfist pressure levitate roughskin justified innerfocus clearbody"
            + " sandstream intimidate multiscale synchronize steadfast blaze torrent overgrow swiftswim"
            + " flashfire speedboost hugepower sturdy protean disguise stancechange bulletproof shadowtag"
            + " magicguard naturalcure serenegrace";
        // Only the ids listed here are known in this stub, so any other name throws. Cobblemon
        // knows every ability it loads from its data.
        for (String id : ids.split(" ")) {
            ABILITIES.put(id, new AbilityTemplate(id));
        }
    }

    public static AbilityTemplate getOrException(String name) {
        AbilityTemplate template = ABILITIES.get(name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""));
        if (template == null) {
            throw new IllegalArgumentException("Unknown ability: " + name);
        }
        return template;
    }
}
