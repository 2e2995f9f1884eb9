package battle.tower.util;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class TranslationHelper {

    /**
     * A translatable text for "battle_tower." + key; the lang file holds the English text.
     */
    public static class_5250 translate(String key, Object... args) {
        return class_2561.method_43469("battle_tower." + key, args);
    }
}
