// Stand-in for Cobblemon's AbilityTemplate: a known ability, by its showdown id.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Ability create(boolean forced, Priority priority) {
        return new Ability(this);
    }
}
