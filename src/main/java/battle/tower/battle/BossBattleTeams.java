/*
 * Builds level-100 boss Pokémon for tower floors from a table of per-species setups. A floor
 * number maps to a species key: a fixed list for floors 1–32, Giratina on 33, and a random listed
 * species otherwise. That key picks a BossConfig, whose EV profile is folded into a Cobblemon
 * properties string that creates the Pokémon. After creation the helpers force the uncatchable
 * flag, max every permanent IV, and replace held item, ability and moves, and only then is health
 * refilled. Build failures fall back to a fixed tank-profile Pokémon, then to a bare Pokémon, so a
 * Pokémon is returned instead of an exception.
 */
package battle.tower.battle;

import battle.tower.BattleTower;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class BossBattleTeams {

    /**
     * Each profile is a space-separated key=value EV fragment appended to the properties string,
     * and each one totals 508 EVs; for example PHYSICAL is 252+252+4.
     */
    private enum EvProfile {
        PHYSICAL("hp_ev=252 attack_ev=252 speed_ev=4"),
        SPECIAL("hp_ev=252 special_attack_ev=252 speed_ev=4"),
        BULKY_PHYSICAL("hp_ev=252 attack_ev=156 special_defence_ev=100"),
        BULKY_SPECIAL("hp_ev=252 defence_ev=100 special_attack_ev=156"),
        TANK("hp_ev=252 defence_ev=128 special_defence_ev=128");

        private final String properties;

        EvProfile(String properties) {
            this.properties = properties;
        }

        public String properties() {
            return properties;
        }
    }

    /**
     * ability is an id looked up in Abilities, heldItem is either a namespace:path id or a bare
     * path, and moves are display names that applyMoves strips to letters and digits before the
     * lookup.
     */
    private record BossConfig(String ability, String heldItem, EvProfile evProfile, String[] moves) {}

    /**
     * Both builders use this config when a key has no table entry, so an unlisted species still
     * gets a tank EV spread and four moves.
     */
    private static final BossConfig DEFAULT_CONFIG = new BossConfig(
        "pressure",
        "cobblemon:expert_belt",
        EvProfile.TANK,
        new String[]{"body slam", "earthquake", "crunch", "protect"}
    );

    /**
     * Keys are the internal species keys returned by getBossSpeciesForFloor, including the form
     * keys urshifu_rapid_strike and giratina_origin. Map.ofEntries rejects duplicate keys at class
     * load and gives an immutable map, though the move arrays inside it are not immutable.
     */
    private static final Map<String, BossConfig> BOSS_CONFIGS = Map.ofEntries(
        Map.entry("venusaur", new BossConfig("thickfat", "cobblemon:weakness_policy", EvProfile.BULKY_SPECIAL, new String[]{"g-max vine lash", "sleep powder", "sludge bomb", "earth power"})),
        Map.entry("charizard", new BossConfig("drought", "cobblemon:heat_rock", EvProfile.SPECIAL, new String[]{"g-max wildfire", "air slash", "solar beam", "focus blast"})),
        Map.entry("blastoise", new BossConfig("megalauncher", "cobblemon:assault_vest", EvProfile.BULKY_SPECIAL, new String[]{"g-max cannonade", "dark pulse", "aura sphere", "dragon pulse"})),
        Map.entry("butterfree", new BossConfig("compoundeyes", "cobblemon:life_orb", EvProfile.SPECIAL, new String[]{"g-max befuddle", "psychic", "energy ball", "stun spore"})),
        Map.entry("pikachu", new BossConfig("lightningrod", "cobblemon:light_ball", EvProfile.PHYSICAL, new String[]{"g-max volt crash", "volt tackle", "iron tail", "quick attack"})),
        Map.entry("meowth", new BossConfig("technician", "cobblemon:silk_scarf", EvProfile.PHYSICAL, new String[]{"g-max gold rush", "body slam", "thunder wave", "iron tail"})),
        Map.entry("machamp", new BossConfig("noguard", "cobblemon:assault_vest", EvProfile.PHYSICAL, new String[]{"g-max chi strike", "knock off", "dynamic punch", "rock slide"})),
        Map.entry("gengar", new BossConfig("cursedbody", "cobblemon:life_orb", EvProfile.SPECIAL, new String[]{"g-max terror", "sludge wave", "focus blast", "energy ball"})),
        Map.entry("kingler", new BossConfig("sheerforce", "cobblemon:muscle_band", EvProfile.PHYSICAL, new String[]{"g-max foam burst", "swords dance", "rock slide", "x-scissor"})),
        Map.entry("lapras", new BossConfig("shellarmor", "cobblemon:weakness_policy", EvProfile.BULKY_SPECIAL, new String[]{"g-max resonance", "curse", "body press", "zen headbutt"})),
        Map.entry("eevee", new BossConfig("adaptability", "cobblemon:eviolite", EvProfile.PHYSICAL, new String[]{"g-max cuddle", "charm", "quick attack", "double-edge"})),
        Map.entry("snorlax", new BossConfig("thickfat", "cobblemon:chople_berry", EvProfile.TANK, new String[]{"g-max replenish", "giga impact", "heat crash", "belly drum"})),
        Map.entry("garbodor", new BossConfig("stench", "cobblemon:kings_rock", EvProfile.BULKY_PHYSICAL, new String[]{"g-max malodor", "rock blast", "rock polish", "bullet seed"})),
        Map.entry("melmetal", new BossConfig("ironfist", "cobblemon:assault_vest", EvProfile.PHYSICAL, new String[]{"g-max meltdown", "ice punch", "thunder punch", "fire punch"})),
        Map.entry("coalossal", new BossConfig("flamebody", "cobblemon:power_herb", EvProfile.BULKY_SPECIAL, new String[]{"g-max volcalith", "meteor beam", "burn up", "scald"})),
        Map.entry("flapple", new BossConfig("hustle", "cobblemon:life_orb", EvProfile.PHYSICAL, new String[]{"g-max tartness", "grav apple", "iron defense", "outrage"})),
        Map.entry("appletun", new BossConfig("thickfat", "cobblemon:expert_belt", EvProfile.BULKY_SPECIAL, new String[]{"g-max sweetness", "dragon pulse", "stomping tantrum", "toxic"})),
        Map.entry("sandaconda", new BossConfig("sandspit", "cobblemon:assault_vest", EvProfile.BULKY_PHYSICAL, new String[]{"g-max sandblast", "rock slide", "poison tail", "iron tail"})),
        Map.entry("toxtricity", new BossConfig("technician", "cobblemon:throat_spray", EvProfile.SPECIAL, new String[]{"g-max stun shock", "acid spray", "snarl", "boomburst"})),
        Map.entry("centiskorch", new BossConfig("flamebody", "cobblemon:charcoal_stick", EvProfile.BULKY_PHYSICAL, new String[]{"g-max centiferno", "fire lash", "coil", "lunge"})),
        Map.entry("hatterene", new BossConfig("magicbounce", "cobblemon:wise_glasses", EvProfile.BULKY_SPECIAL, new String[]{"g-max smite", "calm mind", "mystical fire", "stored power"})),
        Map.entry("grimmsnarl", new BossConfig("prankster", "cobblemon:life_orb", EvProfile.BULKY_PHYSICAL, new String[]{"g-max snooze", "spirit break", "flatter", "focus punch"})),
        Map.entry("alcremie", new BossConfig("sweetveil", "cobblemon:wise_glasses", EvProfile.BULKY_SPECIAL, new String[]{"g-max finale", "mystical fire", "attract", "psychic"})),
        Map.entry("copperajah", new BossConfig("heavymetal", "cobblemon:assault_vest", EvProfile.PHYSICAL, new String[]{"g-max steelsurge", "heavy slam", "heat crash", "play rough"})),
        Map.entry("duraludon", new BossConfig("lightmetal", "cobblemon:eviolite", EvProfile.SPECIAL, new String[]{"g-max depletion", "flash cannon", "thunderbolt", "dark pulse"})),
        Map.entry("drednaw", new BossConfig("strongjaw", "cobblemon:muscle_band", EvProfile.PHYSICAL, new String[]{"g-max stonesurge", "shell smash", "jaw lock", "ice fang"})),
        Map.entry("corviknight", new BossConfig("mirrorarmor", "cobblemon:weakness_policy", EvProfile.BULKY_PHYSICAL, new String[]{"g-max wind rage", "iron head", "bulk up", "body press"})),
        Map.entry("orbeetle", new BossConfig("swarm", "cobblemon:weakness_policy", EvProfile.BULKY_SPECIAL, new String[]{"g-max gravitas", "bug buzz", "sticky web", "energy ball"})),
        Map.entry("inteleon", new BossConfig("sniper", "cobblemon:razor_claw", EvProfile.SPECIAL, new String[]{"g-max hydrosnipe", "snipe shot", "air cutter", "mud shot"})),
        Map.entry("cinderace", new BossConfig("libero", "cobblemon:life_orb", EvProfile.PHYSICAL, new String[]{"g-max fireball", "high jump kick", "sucker punch", "iron head"})),
        Map.entry("rillaboom", new BossConfig("grassysurge", "cobblemon:grassy_seed", EvProfile.PHYSICAL, new String[]{"g-max drum solo", "body press", "bulk up", "knock off"})),
        Map.entry("urshifu", new BossConfig("unseenfist", "cobblemon:assault_vest", EvProfile.PHYSICAL, new String[]{"g-max one blow", "wicked blow", "close combat", "poison jab"})),
        Map.entry("urshifu_rapid_strike", new BossConfig("unseenfist", "cobblemon:assault_vest", EvProfile.PHYSICAL, new String[]{"g-max rapid flow", "surging strikes", "ice punch", "iron head"})),
        Map.entry("giratina", new BossConfig("pressure", "cobblemon:weakness_policy", EvProfile.TANK, new String[]{"shadow force", "dragon claw", "shadow ball", "calm mind"})),
        Map.entry("giratina_origin", new BossConfig("levitate", "cobblemon:griseous_core", EvProfile.BULKY_SPECIAL, new String[]{"shadow force", "aura sphere", "shadow ball", "calm mind"}))
    );

    /**
     * Compared against the lowercased, namespaced form of the item id, so "Leftovers" and
     * "cobblemon:leftovers" are both refused and never attached to a boss.
     */
    private static final Set<String> DISALLOWED_HEALING_HELD_ITEMS = Set.of(
        "cobblemon:leftovers",
        "cobblemon:black_sludge",
        "cobblemon:shell_bell"
    );

    /**
     * Index i holds the boss for floor i+1, so the 32 entries cover floors 1–32 in tower order.
     */
    private static final String[] PREDETERMINED_BOSSES = {
        "meowth",
        "eevee",
        "pikachu",
        "butterfree",
        "kingler",
        "flapple",
        "appletun",
        "alcremie",
        "drednaw",
        "orbeetle",
        "sandaconda",
        "centiskorch",
        "toxtricity",
        "lapras",
        "garbodor",
        "snorlax",
        "machamp",
        "gengar",
        "coalossal",
        "hatterene",
        "grimmsnarl",
        "copperajah",
        "duraludon",
        "corviknight",
        "venusaur",
        "blastoise",
        "charizard",
        "inteleon",
        "cinderace",
        "rillaboom",
        "urshifu_rapid_strike",
        "urshifu"
    };
    /**
     * Shared and unseeded, so random picks for out-of-range floors differ between calls and
     * between runs.
     */
    private static final Random RANDOM = new Random();

    /**
     * Floor 33 is checked first and gives giratina. Floors 1–32 index the list, so floor 1 gives
     * meowth and floor 32 gives urshifu. Zero, negative floors and floors of 34 and above draw a
     * random listed species, which is never giratina.
     */
    public static String getBossSpeciesForFloor(int floor) {
        if (floor == 33) return "giratina";
        if (floor >= 1 && floor <= PREDETERMINED_BOSSES.length) {
            return PREDETERMINED_BOSSES[floor - 1];
        }
        return PREDETERMINED_BOSSES[RANDOM.nextInt(PREDETERMINED_BOSSES.length)];
    }

    /**
     * For random floors, a separate call to getBossNameForFloor may draw a different species. When
     * name and Pokémon must match, resolve the species once and pass it to both ForSpecies
     * methods.
     */
    public static Pokemon getBossForFloor(int floor) {
        return getBossForSpecies(getBossSpeciesForFloor(floor), floor);
    }

    public static Pokemon getBossForSpecies(String species, int floor) {
        return createGMaxPokemon(species, floor);
    }

    public static String getBossNameForFloor(int floor) {
        return getBossNameForSpecies(getBossSpeciesForFloor(floor));
    }

    /**
     * Form keys and Giratina get fixed names. Any other key gets "G-Max " plus the key with only
     * its first letter uppercased, so "kingler" becomes "G-Max Kingler".
     */
    public static String getBossNameForSpecies(String species) {
        if ("urshifu_rapid_strike".equals(species)) return "G-Max Urshifu - Rapid Strike";
        if ("urshifu".equals(species)) return "G-Max Urshifu - Single Strike";
        if ("giratina".equals(species)) return "Giratina";
        if ("giratina_origin".equals(species)) return "Giratina - Origin";
        return "G-Max " + capitalize(species);
    }

    /**
     * Builds Giratina in Origin form by adding the origin-forme aspect after creation, with no
     * dynamax_form property. It reads the giratina_origin entry and uses DEFAULT_CONFIG if that
     * entry were absent.
     */
    public static Pokemon createGiratinaOriginBoss(int floor) {
        BossConfig config = BOSS_CONFIGS.get("giratina_origin");
        if (config == null) config = DEFAULT_CONFIG;

        try {
            String propertiesString = "species=giratina level=100 uncatchable=true " + config.evProfile().properties();
            PokemonProperties props = PokemonProperties.Companion.parse(propertiesString, " ", "=");
            Pokemon pokemon = props.create();

            pokemon.getAspects().add("origin-forme");
            enforceUncatchable(pokemon);

            // Every permanent stat is set to 31 IVs after creation, overriding whatever the
            // properties produced.
            for (Stat stat : Stats.Companion.getPERMANENT()) {
                pokemon.getIvs().set(stat, 31);
            }

            applyHeldItem("giratina_origin", pokemon, config.heldItem());
            applyAbility("giratina_origin", pokemon, config.ability());
            applyMoves("giratina_origin", pokemon, config.moves());

            pokemon.setScaleModifier(2.0f);
            // Health is refilled last, after IVs, item and ability are set, so current HP starts
            // at the final maximum.
            pokemon.setCurrentHealth(pokemon.getMaxHealth());

            return pokemon;
        } catch (Exception e) {
            // Only the exception message is logged. The fallback below skips item, ability and
            // moves, uses a fixed tank EV spread, and is drawn larger (2.5 instead of 2.0).
            BattleTower.LOGGER.error("Failed to create Giratina-Origin boss on floor {}: {}", floor, e.getMessage());
            try {
                PokemonProperties props = PokemonProperties.Companion.parse(
                    "species=giratina level=100 uncatchable=true hp_ev=252 defence_ev=128 special_defence_ev=128", " ", "=");
                Pokemon fallback = props.create();
                fallback.getAspects().add("origin-forme");
                enforceUncatchable(fallback);
                fallback.setScaleModifier(2.5f);
                fallback.setCurrentHealth(fallback.getMaxHealth());
                return fallback;
            } catch (Exception ex) {
                // If even the fallback throws, an empty default Pokémon is returned instead of an
                // exception.
                return new Pokemon();
            }
        }
    }

    /**
     * Resolves the config and turns form keys into a species plus a wushu_style property. It then
     * parses a string such as "species=urshifu wushu_style=rapid_strike level=100
     * dynamax_form=gmax uncatchable=true hp_ev=252 attack_ev=252 speed_ev=4", with spaces between
     * pairs and '=' inside each pair.
     */
    private static Pokemon createGMaxPokemon(String species, int floor) {
        BossConfig config = BOSS_CONFIGS.getOrDefault(species, DEFAULT_CONFIG);

        try {
            String speciesProperty = species;
            String extraProperties = "";
            if ("urshifu_rapid_strike".equals(species)) {
                speciesProperty = "urshifu";
                extraProperties = " wushu_style=rapid_strike";
            } else if ("urshifu_single_strike".equals(species)) {
                speciesProperty = "urshifu";
                extraProperties = " wushu_style=single_strike";
            }
            String propertiesString = "species=" + speciesProperty + extraProperties
                + " level=100 dynamax_form=gmax uncatchable=true " + config.evProfile().properties();
            PokemonProperties props = PokemonProperties.Companion.parse(propertiesString, " ", "=");
            Pokemon pokemon = props.create();

            // The G-Max factor is set directly as well as through dynamax_form in the properties.
            pokemon.setGmaxFactor(true);
            enforceUncatchable(pokemon);

            for (Stat stat : Stats.Companion.getPERMANENT()) {
                pokemon.getIvs().set(stat, 31);
            }

            // The species key, not the parsed species, is passed on so that log messages name the
            // form.
            applyHeldItem(species, pokemon, config.heldItem());
            applyAbility(species, pokemon, config.ability());
            applyMoves(species, pokemon, config.moves());

            // Giratina comes through this path too and is drawn at scale 1.5, while every other
            // boss is drawn at 3.5.
            if ("giratina".equals(species)) {
                pokemon.setScaleModifier(1.5f);
            } else {
                pokemon.setScaleModifier(3.5f);
            }

            pokemon.setCurrentHealth(pokemon.getMaxHealth());
            return pokemon;

        } catch (Exception e) {
            // Any exception above lands here, including one from parsing an unknown species. The
            // replacement is a G-Max Snorlax with tank EVs, whatever species was requested.
            BattleTower.LOGGER.error("Failed to create G-Max boss for species '{}' on floor {}: {}", species, floor, e.getMessage());
            try {
                PokemonProperties props = PokemonProperties.Companion.parse(
                    "species=snorlax level=100 dynamax_form=gmax uncatchable=true hp_ev=252 defence_ev=128 special_defence_ev=128", " ", "=");
                Pokemon fallback = props.create();
                fallback.setGmaxFactor(true);
                enforceUncatchable(fallback);
                fallback.setScaleModifier(3.5f);
                fallback.setCurrentHealth(fallback.getMaxHealth());
                return fallback;
            } catch (Exception ex) {
                return new Pokemon();
            }
        }
    }

    /**
     * Looks up the uncatchable property class by name, calls its static uncatchable() with a null
     * receiver, and applies the returned object to the Pokémon. This backs up the uncatchable=true
     * property. Any reflection failure is only logged, so boss creation carries on.
     */
    private static void enforceUncatchable(Pokemon pokemon) {
        if (pokemon == null) return;
        try {
            Class<?> propertyClass = Class.forName("com.cobblemon.mod.common.pokemon.properties.UncatchableProperty");
            Method uncatchableMethod = propertyClass.getMethod("uncatchable");
            Object flagProperty = uncatchableMethod.invoke(null);
            if (flagProperty == null) return;

            Method applyMethod = flagProperty.getClass().getMethod("apply", Pokemon.class);
            applyMethod.invoke(flagProperty, pokemon);
        } catch (Exception e) {
            BattleTower.LOGGER.warn("[BossBattleTeams] Failed to hard-apply uncatchable flag: {}", e.getMessage());
        }
    }

    /**
     * The id is used in two forms. A lowercased, namespaced copy serves only the disallow check.
     * The raw string, split at its first ':', builds the id, so a bare "life_orb" becomes
     * namespace cobblemon with path life_orb.
     */
    private static void applyHeldItem(String species, Pokemon pokemon, String itemIdString) {
        if (itemIdString == null || itemIdString.isBlank()) return;
        String normalizedItemId = itemIdString.contains(":") ? itemIdString.toLowerCase(Locale.ROOT) : "cobblemon:" + itemIdString.toLowerCase(Locale.ROOT);
        if (DISALLOWED_HEALING_HELD_ITEMS.contains(normalizedItemId)) {
            BattleTower.LOGGER.info("[BossBattleTeams] Skipping disallowed healing held item '{}' for boss '{}'", normalizedItemId, species);
            return;
        }

        try {
            String[] parts = itemIdString.split(":", 2);
            class_2960 itemId = parts.length == 2
                ? class_2960.method_60655(parts[0], parts[1])
                : class_2960.method_60655("cobblemon", parts[0]);
            // An id that class_7923.field_41178.method_10250 rejects is logged and skipped,
            // leaving the Pokémon's held item as created.
            if (!class_7923.field_41178.method_10250(itemId)) {
                BattleTower.LOGGER.warn("[BossBattleTeams] Unknown held item '{}' for boss '{}'", itemIdString, species);
                return;
            }
            pokemon.swapHeldItem(new class_1799(class_7923.field_41178.method_10223(itemId)), false, false);
        } catch (Exception e) {
            BattleTower.LOGGER.warn("[BossBattleTeams] Failed to apply held item '{}' for boss '{}': {}", itemIdString, species, e.getMessage());
        }
    }

    /**
     * getOrException throws for an unknown id. The catch turns that into a warning, so the Pokémon
     * keeps the ability it was created with.
     */
    private static void applyAbility(String species, Pokemon pokemon, String abilityId) {
        if (abilityId == null || abilityId.isBlank()) return;
        try {
            AbilityTemplate template = Abilities.getOrException(abilityId);
            pokemon.updateAbility(template.create(false, Priority.LOWEST));
        } catch (Exception e) {
            BattleTower.LOGGER.warn("[BossBattleTeams] Unknown ability '{}' for boss '{}'", abilityId, species);
        }
    }

    /**
     * A null or empty array returns before clearing, which keeps the created moves. Otherwise the
     * set is cleared first, so unknown names leave fewer moves, possibly none.
     */
    private static void applyMoves(String species, Pokemon pokemon, String[] moves) {
        if (moves == null || moves.length == 0) return;
        pokemon.getMoveSet().clear();
        for (String moveName : moves) {
            // Lowercases the name and removes every non-alphanumeric character, so "g-max vine
            // lash" becomes "gmaxvinelash" and "x-scissor" becomes "xscissor".
            String showdownId = moveName.toLowerCase().replaceAll("[^a-z0-9]", "");
            MoveTemplate template = Moves.getByName(showdownId);
            if (template != null) {
                pokemon.getMoveSet().add(template.create());
            } else {
                BattleTower.LOGGER.warn("[BossBattleTeams] Unknown move '{}' (id: '{}') for boss '{}'", moveName, showdownId, species);
            }
        }
    }

    /**
     * Uppercases only the first character and leaves underscores and the rest unchanged; null and
     * empty input are returned as given.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Floors up to 10, including zero and negative floors, give 20. Every floor above 10 gives 25,
     * for example floor 11 gives 25 and floor 40 gives 25.
     */
    public static float getBossHpMultiplier(int floor) {
        if (floor <= 5) return 20.0f;
        if (floor <= 10) return 20.0f;
        if (floor <= 15) return 25.0f;
        if (floor <= 20) return 25.0f;
        if (floor <= 25) return 25.0f;
        if (floor <= 30) return 25.0f;
        return 25.0f;
    }

    /**
     * A constant 0.5 that does not depend on the floor.
     */
    public static float getMultiplayerHpMultiplier() {
        return 0.5f;
    }
}
