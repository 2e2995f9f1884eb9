/*
 * Checks BossBattleTeams against fixed expectations: boss species and names per floor, the HP
 * multiplier on each side of the floor 10/11 step, and the full build of chosen bosses. The
 * expected values mirror the boss data, so any change there has to be copied into these
 * assertions.
 */
package battle.tower;

import static org.junit.jupiter.api.Assertions.*;

import battle.tower.battle.BossBattleTeams;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class BossBattleTeamsTest {

    @Test
    void bossesPerFloor() {
        assertEquals("meowth", BossBattleTeams.getBossSpeciesForFloor(1));
        assertEquals("G-Max Urshifu - Single Strike", BossBattleTeams.getBossNameForFloor(32));
        assertEquals("Giratina", BossBattleTeams.getBossNameForFloor(33));
        assertEquals("G-Max Snorlax", BossBattleTeams.getBossNameForSpecies("snorlax"));
        // Exact float equality holds because 20.0 and 25.0 are exact in binary.
        assertEquals(20.0f, BossBattleTeams.getBossHpMultiplier(10));
        assertEquals(25.0f, BossBattleTeams.getBossHpMultiplier(11));
    }

    @Test
    void bossPokemonIsBuiltFromItsConfig() {
        Pokemon rapid = BossBattleTeams.getBossForFloor(31);
        assertEquals("urshifu", rapid.getSpecies().getName());
        assertEquals("rapid_strike", rapid.getCustomProperties().get("wushu_style"));
        assertTrue(rapid.getGmaxFactor());
        assertEquals("true", rapid.getCustomProperties().get("uncatchable"));
        assertEquals(100, rapid.getLevel());
        // 31 is the highest IV, so speed is maxed.
        assertEquals(31, rapid.getIvs().get(Stats.SPEED));
        assertEquals(4, rapid.getMoveSet().getMoves().size());
        assertEquals("unseenfist", rapid.getAbility().getName());
        // The held item is compared by the ID string the registry gives for it.
        assertEquals("cobblemon:assault_vest", class_7923.field_41178.method_10221(rapid.heldItem().method_7909()).toString());
        assertEquals(3.5f, rapid.getScaleModifier());
        // The boss must start at full health even after the HP changes.
        assertEquals(rapid.getMaxHealth(), rapid.getCurrentHealth());

        // Built through its own factory rather than by floor, and checked for the origin-forme
        // aspect, ability and scale.
        Pokemon origin = BossBattleTeams.createGiratinaOriginBoss(33);
        assertTrue(origin.getAspects().contains("origin-forme"));
        assertEquals("levitate", origin.getAbility().getName());
        assertEquals(2.0f, origin.getScaleModifier());
    }
}
