// Stand-in for Cobblemon's config: the values the tower reads.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private float defaultFleeDistance = 32.0f;

    public float getDefaultFleeDistance() {
        return defaultFleeDistance;
    }
}
