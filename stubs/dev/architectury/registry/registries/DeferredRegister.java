// Stand-in for Architectury's DeferredRegister: entries of one mod, made when register() is called.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Calling register() here only runs each entry's supplier, and the registryKey is dropped. Unlike
 * Architectury, which adds the entries to that game registry, nothing is registered with the game.
 */
public class DeferredRegister<T> {
    private final String modId;
    private final List<Entry<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(String modId) {
        this.modId = modId;
    }

    // registryKey: which registry the entries go to; the stand-in keeps them itself
    public static <T> DeferredRegister<T> create(String modId, class_5321<?> registryKey) {
        return new DeferredRegister<>(modId);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(class_2960.method_60655(modId, id), supplier);
        entries.add(entry);
        return entry;
    }

    // makes every entry not made yet
    public void register() {
        for (Entry<? extends T> entry : entries) {
            entry.make();
        }
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private volatile R value;

        private Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        private void make() {
            if (value == null) {
                value = supplier.get();
            }
        }

        @Override
        public R get() {
            if (value == null) {
                throw new IllegalStateException("Registry entry not present: " + id);
            }
            return value;
        }
    }
}
