// Stand-in for Cobblemon's Ability: the ability a Pokemon has, made from a template.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final AbilityTemplate template;

    public Ability(AbilityTemplate template) {
        this.template = template;
    }

    public String getName() {
        return template.getName();
    }
}
