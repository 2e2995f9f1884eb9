/*
 * Reports the loader target name, always the fixed string "fabric", through one static method with
 * no state.
 */
package architectury_inject_cobblemon_battle_tower_common_96be1bdce24d4d4d9ac58e28fba7ab7a_6e5c4e46049e0e27791cbf894375a8fea8a0d977036d42df1aa48fc4091f2a72cobblemon_battle_towercommon1814devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
