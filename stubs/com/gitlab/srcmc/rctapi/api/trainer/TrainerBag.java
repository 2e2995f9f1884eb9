// Stand-in for the RCT API's TrainerBag: the items an NPC trainer may use, by item id.
package com.gitlab.srcmc.rctapi.api.trainer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class TrainerBag {
    private final Map<String, Integer> items = new LinkedHashMap<>();

    /**
     * Throws IllegalArgumentException for an id the item registry lacks.
     */
    public void add(String itemId, int count) {
        if (!class_7923.field_41178.method_10250(class_2960.method_60654(itemId))) {
            throw new IllegalArgumentException("Unknown item: " + itemId);
        }
        items.merge(itemId, count, Integer::sum);
    }

    public Map<String, Integer> getItems() {
        return items;
    }
}
