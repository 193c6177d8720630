// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

/** A registry entry that is filled when its register's RegisterEvent fires. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    T value;

    DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public ResourceKey<R> getKey() { return key; }

    @Override public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + key);
        return value;
    }
}
