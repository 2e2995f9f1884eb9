// Stand-in for Minecraft's ServerScoreboard (class_2995): teams by name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2995 {
    private final Map<String, class_268> teams = new HashMap<>();

    // getTeam: null when absent
    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    // addTeam
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268();
        teams.put(name, team);
        return team;
    }

    // addScoreHolderToTeam: the stand-in keeps no members
    public boolean method_1172(String holder, class_268 team) {
        return true;
    }
}
