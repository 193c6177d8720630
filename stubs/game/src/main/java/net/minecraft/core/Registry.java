// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry of values by id. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Accepts registrations at any time, unlike the game's registries, which throw once they are
     * frozen.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        ids.put(value, id);
        return value;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    public Identifier getKey(T value) { return ids.get(value); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> h = byId.get(key.identifier());
        if (h == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return h;
    }

    public Collection<Holder.Reference<T>> listElements() { return byId.values(); }

    public java.util.List<T> values() { return byId.values().stream().map(Holder.Reference::value).toList(); }

    public java.util.Set<Identifier> keySet() { return byId.keySet(); }
}
