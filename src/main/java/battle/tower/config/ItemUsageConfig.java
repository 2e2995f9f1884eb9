package battle.tower.config;

import dev.architectury.platform.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * How many bag items an NPC trainer may use, by floor, from config/battle_tower_item_usage.json.
 */
public class ItemUsageConfig {
    private static ItemUsageConfig instance;

    public static class Tier {
        public int startFloor;
        public int maxItemUses;

        Tier(int startFloor, int maxItemUses) {
            this.startFloor = startFloor;
            this.maxItemUses = maxItemUses;
        }
    }

    public List<Tier> tiers = new ArrayList<>(List.of(new Tier(1, 1), new Tier(11, 2), new Tier(21, 3)));

    public static ItemUsageConfig get() {
        if (instance == null) {
            instance = BattleTowerConfig.load(Platform.getConfigFolder().resolve("battle_tower_item_usage.json"), ItemUsageConfig.class, new ItemUsageConfig());
        }
        return instance;
    }

    /**
     * The uses of the tier with the highest start floor at or below the floor; 0 below every tier.
     */
    public int getMaxItemUsesForFloor(int floor) {
        Tier best = null;
        for (Tier tier : tiers) {
            if (tier.startFloor <= floor && (best == null || tier.startFloor > best.startFloor)) {
                best = tier;
            }
        }
        return best == null ? 0 : best.maxItemUses;
    }
}
