/*
 * Reads the trainer-team JSON once, lazily, and turns its entries into Pokemon at a floor's level.
 * rangeFor chooses the floor range. getTeamForFloor uses TeamTracker to prefer trainers this
 * player has not met, and records each pick. getRandomTeamForFloor mixes species from every
 * trainer, and getTeamByName looks up a trainer by name. Every Pokemon is made by create, which
 * appends the level to the properties string before parsing.
 */
package battle.tower.data;

import battle.tower.battle.LegendaryChecker;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * NPC trainer teams from data/battle_tower/teams.json: trainers grouped by floor range, each
 * Pokemon written as a properties string. Every call builds fresh Pokemon, since the caller
 * changes them (levels, held items).
 */
public class BattleTowerTeams {
    private static final Random RANDOM = new Random();
    /**
     * Null until data() first runs; after that it stays cached, so later edits to the resource are
     * not reread.
     */
    private static TeamData data;

    public static class TeamResult {
        public final Pokemon[] team;
        public final String trainerName;

        public TeamResult(Pokemon[] team, String trainerName) {
            this.team = team;
            this.trainerName = trainerName;
        }
    }

    private static class TeamData {
        List<FloorRange> ranges;
    }

    private static class FloorRange {
        int minFloor;
        int maxFloor;
        int level;
        List<Trainer> trainers;
    }

    private static class Trainer {
        String name;
        List<String> pokemon;
    }

    /**
     * A trainer for this floor the player has not met this run (any of them once all were met).
     */
    public static TeamResult getTeamForFloor(int floor, UUID playerId) {
        FloorRange range = rangeFor(floor);
        List<Trainer> fresh = new ArrayList<>();
        for (Trainer trainer : range.trainers) {
            // Trainers are matched by name, so two trainers sharing a name count as one once
            // either is used.
            if (!TeamTracker.hasUsedTeam(playerId, trainer.name)) {
                fresh.add(trainer);
            }
        }
        // Once every trainer in the range has been met, this falls back to the full list rather
        // than failing; an empty trainer list would still make nextInt throw.
        List<Trainer> choices = fresh.isEmpty() ? range.trainers : fresh;
        Trainer trainer = choices.get(RANDOM.nextInt(choices.size()));
        // Recorded before the team is built, so the player's next call already excludes this
        // trainer.
        TeamTracker.markTeamUsed(playerId, trainer.name);
        return buildTeam(trainer, range.level);
    }

    /**
     * Six distinct species drawn from every Pokemon in the data, at the floor's level. Restricted
     * Pokemon are left out unless allowed.
     */
    public static TeamResult getRandomTeamForFloor(int floor, UUID playerId, boolean allowLegendaries) {
        FloorRange range = rangeFor(floor);
        List<String> pool = new ArrayList<>();
        // The pool spans all ranges, not only this floor's, and keeps duplicates, so a species
        // listed by several trainers is more likely to be drawn.
        for (FloorRange r : data().ranges) {
            for (Trainer trainer : r.trainers) {
                pool.addAll(trainer.pokemon);
            }
        }
        Collections.shuffle(pool, RANDOM);

        List<Pokemon> team = new ArrayList<>();
        Set<String> species = new HashSet<>();
        for (String properties : pool) {
            // Stops at six. If fewer than six distinct allowed species exist, the team is simply
            // smaller.
            if (team.size() == 6) {
                break;
            }
            // Each candidate is built before the checks because the species name and restriction
            // are read from the created Pokemon; rejected ones are dropped.
            Pokemon pokemon = create(properties, range.level);
            if (species.contains(pokemon.getSpecies().getName())
                    || (!allowLegendaries && LegendaryChecker.isRestricted(pokemon))) {
                continue;
            }
            species.add(pokemon.getSpecies().getName());
            team.add(pokemon);
        }
        // The name is a random trainer from this floor's range, unrelated to the Pokemon drawn,
        // and no trainer is marked used.
        String trainerName = range.trainers.get(RANDOM.nextInt(range.trainers.size())).name;
        return new TeamResult(team.toArray(new Pokemon[0]), trainerName);
    }

    /**
     * The named trainer's team (name case-insensitive) at the floor's level; null when unknown.
     */
    public static TeamResult getTeamByName(int floor, String name) {
        for (FloorRange r : data().ranges) {
            for (Trainer trainer : r.trainers) {
                // The first match in file order wins. The level comes from the requested floor,
                // not from the range the trainer is listed in. A null name matches nothing and
                // ends in null.
                if (trainer.name.equalsIgnoreCase(name)) {
                    return buildTeam(trainer, rangeFor(floor).level);
                }
            }
        }
        return null;
    }

    private static TeamResult buildTeam(Trainer trainer, int level) {
        Pokemon[] team = new Pokemon[trainer.pokemon.size()];
        for (int i = 0; i < team.length; i++) {
            team[i] = create(trainer.pokemon.get(i), level);
        }
        return new TeamResult(team, trainer.name);
    }

    private static Pokemon create(String properties, int level) {
        // Example: "pikachu shiny" at level 50 is parsed as "pikachu shiny level=50", with tokens
        // split on spaces and keys split from values on "=".
        return PokemonProperties.Companion.parse(properties + " level=" + level, " ", "=").create();
    }

    /**
     * The range holding the floor; floors outside every range use the nearest one.
     */
    private static FloorRange rangeFor(int floor) {
        FloorRange nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (FloorRange range : data().ranges) {
            // Example: with ranges 1-10 and 11-20, floor 25 is 5 past the second and floor 0 is 1
            // below the first; inside a range the distance is 0. The strict comparison keeps the
            // earlier of two tied ranges, and no ranges gives null.
            int distance = floor < range.minFloor ? range.minFloor - floor : Math.max(0, floor - range.maxFloor);
            if (distance < nearestDistance) {
                nearest = range;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static TeamData data() {
        if (data == null) {
            // A missing resource makes the reader constructor throw, which is rethrown as
            // IllegalStateException together with any parse error.
            try (Reader reader = new InputStreamReader(
                    BattleTowerTeams.class.getResourceAsStream("/data/battle_tower/teams.json"), StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(reader, TeamData.class);
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load trainer teams", e);
            }
        }
        return data;
    }
}
