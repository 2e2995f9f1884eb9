// Stand-in for Cobblemon's Pokemon: species, level, health from base HP, IVs and EVs (fainted at
// 0), held item, ability, moves, aspects and the boss settings the tower uses.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_5455;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species = PokemonSpecies.getByName("eevee");
    private int level = 1;
    private int currentHealth;
    private class_1799 heldItem = class_1799.field_8037;
    private Ability ability = new Ability(Abilities.getOrException("noability"));
    private final MoveSet moveSet = new MoveSet();
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private final Set<String> aspects = new HashSet<>();
    private final Map<String, String> customProperties = new HashMap<>();
    private boolean gmaxFactor;
    private float scaleModifier = 1.0f;
    private TeraType teraType;

    public Pokemon() {
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
        currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public int getLevel() {
        return level;
    }

    /**
     * Clamped to 1..100; current health is capped at the new max.
     */
    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
        currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public int getMaxHealth() {
        int base = 2 * species.getBaseHp() + ivs.get(Stats.HP) + evs.get(Stats.HP) / 4;
        return base * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int health) {
        currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public void heal() {
        currentHealth = getMaxHealth();
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    /**
     * Gives the stack to the Pokemon and returns the one it held.
     */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean announce) {
        // The decrement and announce flags are ignored here and the whole stack is held; Cobblemon
        // gives the Pokemon a one-item copy and, with decrement, takes one from the given stack.
        class_1799 old = heldItem;
        heldItem = stack;
        return old;
    }

    public class_1799 removeHeldItem() {
        return swapHeldItem(class_1799.field_8037, false, false);
    }

    public Ability getAbility() {
        return ability;
    }

    public void updateAbility(Ability ability) {
        this.ability = ability;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public boolean getGmaxFactor() {
        return gmaxFactor;
    }

    public void setGmaxFactor(boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    /**
     * Null until one is set.
     */
    public TeraType getTeraType() {
        return teraType;
    }

    public void setTeraType(TeraType teraType) {
        this.teraType = teraType;
    }

    /**
     * Properties with no field of their own, such as uncatchable, dynamax_form or wushu_style.
     */
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    /**
     * A copy with the same UUID, or a new one when newUuid is set.
     */
    public Pokemon clone(boolean newUuid, class_5455 registryAccess) {
        // The registry access is ignored and fields are copied directly, so the copy shares the
        // held stack with the source; Cobblemon's clone goes through saved data instead.
        Pokemon copy = new Pokemon().copyFrom(this);
        if (newUuid) {
            copy.uuid = UUID.randomUUID();
        }
        return copy;
    }

    /**
     * Takes over everything from the other Pokemon, its UUID included.
     */
    public Pokemon copyFrom(Pokemon other) {
        uuid = other.uuid;
        species = other.species;
        level = other.level;
        heldItem = other.heldItem;
        ability = other.ability;
        moveSet.clear();
        for (Move move : other.moveSet.getMoves()) {
            moveSet.add(move);
        }
        ivs.copyFrom(other.ivs);
        evs.copyFrom(other.evs);
        aspects.clear();
        aspects.addAll(other.aspects);
        customProperties.clear();
        customProperties.putAll(other.customProperties);
        gmaxFactor = other.gmaxFactor;
        scaleModifier = other.scaleModifier;
        teraType = other.teraType;
        currentHealth = other.currentHealth;
        return this;
    }
}
