// Stand-in for Cobblemon's Moves: the known moves, looked up by showdown id (null when unknown).
package com.cobblemon.mod.common.api.moves;

import java.util.HashMap;
import java.util.Map;

public class Moves {
    private static final Map<String, MoveTemplate> MOVES = new HashMap<>();

    static {
        // Those the boss teams name, then common ones for team data.
        String ids = "bodyslam earthquake crunch protect gmaxvinelash sleeppowder sludgebomb earthpower"
            + " gmaxwildfire airslash solarbeam focusblast gmaxcannonade darkpulse aurasphere dragonpulse"
            + " gmaxbefuddle psychic energyball stunspore gmaxvoltcrash volttackle irontail quickattack"
            + " gmaxgoldrush thunderwave gmaxchistrike knockoff dynamicpunch rockslide gmaxterror sludgewave"
            + " gmaxfoamburst swordsdance xscissor gmaxresonance curse bodypress zenheadbutt gmaxcuddle charm"
            + " doubleedge gmaxreplenish gigaimpact heatcrash bellydrum gmaxmalodor rockblast rockpolish"
            + " bulletseed gmaxmeltdown icepunch thunderpunch firepunch gmaxvolcalith meteorbeam burnup scald"
            + " gmaxtartness gravapple irondefense outrage gmaxsweetness stompingtantrum toxic gmaxsandblast"
            + " poisontail gmaxstunshock acidspray snarl boomburst gmaxcentiferno firelash coil lunge gmaxsmite"
            + " calmmind mysticalfire storedpower gmaxsnooze spiritbreak flatter focuspunch gmaxfinale attract"
            + " gmaxsteelsurge heavyslam playrough gmaxdepletion flashcannon thunderbolt gmaxstonesurge"
            + " shellsmash jawlock icefang gmaxwindrage ironhead bulkup gmaxgravitas bugbuzz stickyweb"
            + " gmaxhydrosnipe snipeshot aircutter mudshot gmaxfireball highjumpkick suckerpunch gmaxdrumsolo"
            + " gmaxoneblow wickedblow closecombat poisonjab gmaxrapidflow surgingstrikes shadowforce dragonclaw"
            + " shadowball"
            + " stoneedge extremespeed meteormash bulletpunch dragondance flamethrower icebeam surf moonblast"
            + " dazzlinggleam hurricane roost uturn willowisp recover nastyplot hydropump waterfall flareblitz"
            + " bravebird";
        for (String id : ids.split(" ")) {
            MOVES.put(id, new MoveTemplate());
        }
    }

    /**
     * Only the ids listed above resolve here, and any other name gives null. Cobblemon knows every
     * move it loads from its data.
     */
    public static MoveTemplate getByName(String name) {
        return MOVES.get(name);
    }
}
