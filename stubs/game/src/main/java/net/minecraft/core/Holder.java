// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registered value and its key. */
public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public boolean is(ResourceKey<T> other) { return key == other; }
    }
}
