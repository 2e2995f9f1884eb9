/*
 * Describes the rules a locked-in team plays under: a battle mode with Pokemon count bounds, a
 * level mode, a team source, a legendary flag and a boss player count. The three enums pair
 * display names with their numbers. BattleSettings itself is immutable and holds one value of
 * each; the lock-in handler builds it from enum constant names through valueOf.
 */
package battle.tower.data;

/**
 * The settings a team was locked in with. Saved as part of the player's tower data.
 */
public class BattleSettings {

    public enum BattleMode {
        /**
         * The second and third arguments are the minimum and maximum Pokemon, so singles needs 3
         * to 6 and doubles needs 4 to 6.
         */
        SINGLES("Singles", 3, 6),
        DOUBLES("Doubles", 4, 6),
        // Each coop player brings three, so the pair fields six.
        COOP_DOUBLES("Coop Doubles", 3, 3),
        // Boss parties use getBossPartyPokemonCap(); these are its bounds.
        BOSS("Boss", 2, 6);

        private final String displayName;
        private final int minPokemon;
        private final int maxPokemon;

        BattleMode(String displayName, int minPokemon, int maxPokemon) {
            this.displayName = displayName;
            this.minPokemon = minPokemon;
            this.maxPokemon = maxPokemon;
        }

        public boolean isBoss() {
            return this == BOSS;
        }

        public boolean isCoop() {
            return this == COOP_DOUBLES;
        }

        public int getMinPokemon() {
            return minPokemon;
        }

        public int getMaxPokemon() {
            return maxPokemon;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public enum LevelMode {
        OPEN("Open Level", 0),
        LEVEL_50("Level 50", 50),
        LEVEL_100("Level 100", 100);

        private final String displayName;
        private final int level;

        LevelMode(String displayName, int level) {
            this.displayName = displayName;
            this.level = level;
        }

        /**
         * OPEN carries level 0, so only LEVEL_50 and LEVEL_100 count as forced.
         */
        public boolean isForced() {
            return level > 0;
        }

        public int getLevel() {
            return level;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public enum TeamMode {
        FLOOR("Floor Teams"),
        RANDOM("Random Teams");

        private final String displayName;

        TeamMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final BattleMode battleMode;
    private final LevelMode levelMode;
    private final TeamMode teamMode;
    private final boolean allowLegendaries;
    /**
     * Stored as given with no range check; getBossPartyPokemonCap is what limits it.
     */
    private final int bossPlayerCount;

    public BattleSettings(BattleMode battleMode, LevelMode levelMode, TeamMode teamMode, boolean allowLegendaries, int bossPlayerCount) {
        this.battleMode = battleMode;
        this.levelMode = levelMode;
        this.teamMode = teamMode;
        this.allowLegendaries = allowLegendaries;
        this.bossPlayerCount = bossPlayerCount;
    }

    public BattleMode getBattleMode() {
        return battleMode;
    }

    public LevelMode getLevelMode() {
        return levelMode;
    }

    public TeamMode getTeamMode() {
        return teamMode;
    }

    public boolean isAllowLegendaries() {
        return allowLegendaries;
    }

    public int getBossPlayerCount() {
        return bossPlayerCount;
    }

    /**
     * Pokemon each player brings to a boss: 6 alone, 3 for two players, 2 for three. The count is
     * clamped to 1..3.
     */
    public int getBossPartyPokemonCap() {
        // For example, a count of 0 or -4 becomes 1 and gives 6, a count of 5 becomes 3 and falls
        // to default for 2, and exactly 2 gives 3.
        return switch (Math.max(1, Math.min(3, bossPlayerCount))) {
            case 1 -> 6;
            case 2 -> 3;
            default -> 2;
        };
    }
}
