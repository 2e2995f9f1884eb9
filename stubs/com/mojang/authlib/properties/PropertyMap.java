// Stand-in for authlib's PropertyMap: profile properties, several per name.
package com.mojang.authlib.properties;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new HashMap<>();

    // empty when there are none
    public Collection<Property> get(String name) {
        return Collections.unmodifiableList(properties.getOrDefault(name, List.of()));
    }
}
