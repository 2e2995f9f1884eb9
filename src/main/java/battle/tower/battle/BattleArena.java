package battle.tower.battle;

/**
 * One configured arena (read by gson from the config's "arenas" list). Positions are block
 * coordinates {x, y, z}; dimension is an id such as "minecraft:overworld".
 */
public record BattleArena(
    String id,
    String dimension,
    int[] soloPlayerPos,
    int[] coopPlayerOnePos,
    int[] coopPlayerTwoPos,
    int[] npcPos,
    float playerYaw,
    float npcYaw
) {}
