// Stand-in for Cobblemon's TeraType: a tera type, by its id (e.g. cobblemon:fire).
package com.cobblemon.mod.common.api.types.tera;

import net.minecraft.class_2960;

public class TeraType {
    private final class_2960 id;

    public TeraType(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }
}
