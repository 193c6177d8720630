// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.tags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A named tag of a registry; its members are bound when the data is loaded. */
public final class TagKey<T> {
    private static final ConcurrentHashMap<String, TagKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final Identifier location;
    private volatile Set<?> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return (TagKey<T>) KEYS.computeIfAbsent(registry.identifier() + " / " + location, k -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> registry() { return registry; }

    public Identifier location() { return location; }

    /** Sets the members, as the data loader does. */
    public void bind(Set<? extends T> values) { members = Set.copyOf(values); }

    /** Loaded lazily from {@code data/<ns>/tags/<kind>/<path>.json} on first use when not bound. */
    public boolean contains(T value) {
        if (members == null) members = TagLoader.load(this);
        return members.contains(value);
    }

    @Override public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
