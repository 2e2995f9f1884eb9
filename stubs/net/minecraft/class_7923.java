// Stand-in for Minecraft's Registries (class_7923): the item registry, holding the items this mod
// and its team data name.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(id -> new class_1792(), "minecraft:air", // ITEM
        // boss held items
        "cobblemon:expert_belt", "cobblemon:weakness_policy", "cobblemon:heat_rock", "cobblemon:assault_vest",
        "cobblemon:life_orb", "cobblemon:light_ball", "cobblemon:silk_scarf", "cobblemon:muscle_band",
        "cobblemon:eviolite", "cobblemon:chople_berry", "cobblemon:kings_rock", "cobblemon:power_herb",
        "cobblemon:throat_spray", "cobblemon:charcoal_stick", "cobblemon:wise_glasses", "cobblemon:razor_claw",
        "cobblemon:grassy_seed", "cobblemon:griseous_core",
        // trainer bag
        "cobblemon:potion", "cobblemon:super_potion", "cobblemon:hyper_potion", "cobblemon:full_heal",
        "cobblemon:max_potion", "cobblemon:revive",
        // common held items
        "cobblemon:leftovers", "cobblemon:black_sludge", "cobblemon:shell_bell", "cobblemon:choice_scarf",
        "cobblemon:choice_band", "cobblemon:choice_specs", "cobblemon:focus_sash", "cobblemon:sitrus_berry",
        "cobblemon:lum_berry", "cobblemon:rocky_helmet",
        // mega stones
        "mega_showdown:garchompite", "mega_showdown:charizardite_x", "mega_showdown:charizardite_y",
        "mega_showdown:lucarionite", "mega_showdown:metagrossite", "mega_showdown:keystone");

    private class_7923() {
    }
}
