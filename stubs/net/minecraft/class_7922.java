// Stand-in for Minecraft's DefaultedRegistry (class_7922): entries by id, with a default entry
// for unknown ids.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class class_7922<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Function<class_2960, T> factory;
    private final class_2960 defaultId;

    class_7922(Function<class_2960, T> factory, String defaultId, String... ids) {
        this.factory = factory;
        this.defaultId = class_2960.method_60654(defaultId);
        register(defaultId);
        for (String id : ids) {
            register(id);
        }
    }

    // getId: an unregistered entry gives the default id
    public class_2960 method_10221(T entry) {
        return ids.getOrDefault(entry, defaultId);
    }

    // containsId
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    // get: an unknown id gives the default entry
    public T method_10223(class_2960 id) {
        T entry = byId.get(id);
        return entry != null ? entry : byId.get(defaultId);
    }

    // host-side: adds an entry, or returns the one already there
    public synchronized T register(String id) {
        return byId.computeIfAbsent(class_2960.method_60654(id), key -> {
            T entry = factory.apply(key);
            ids.put(entry, key);
            return entry;
        });
    }
}
