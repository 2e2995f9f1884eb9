// Stand-in for Architectury's RegistrySupplier: an entry of a DeferredRegister, there once the
// register is registered.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {
    // throws IllegalStateException before the entry is registered
    @Override
    T get();
}
