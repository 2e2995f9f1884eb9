package battle.tower.battle;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

/**
 * Restricted Pokemon (legendary, mythical, ultra beast, paradox), read from the species labels.
 */
public class LegendaryChecker {

    // Species label and the reason shown to the player, checked in this order.
    private static final String[][] RESTRICTED_LABELS = {
        {"legendary", "Legendary"},
        {"mythical", "Mythical"},
        {"ultra_beast", "Ultra Beast"},
        {"paradox", "Paradox"}
    };

    public static boolean isRestricted(Pokemon pokemon) {
        return getRestrictionReason(pokemon) != null;
    }

    /**
     * The reason of the first restricted label the species has, or null when it has none.
     */
    public static String getRestrictionReason(Pokemon pokemon) {
        Set<String> labels = pokemon.getSpecies().getLabels();
        for (String[] label : RESTRICTED_LABELS) {
            if (labels.contains(label[0])) {
                return label[1];
            }
        }
        return null;
    }
}
