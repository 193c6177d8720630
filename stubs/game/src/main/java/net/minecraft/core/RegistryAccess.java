// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

/** The server's registries by key; the world clock registry holds the overworld clock. */
public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    private RegistryAccess() {
        Registry<WorldClock> clocks = new Registry<>(Registries.WORLD_CLOCK);
        clocks.register(WorldClocks.OVERWORLD.identifier(), new WorldClock());
        registries.put(Registries.WORLD_CLOCK, clocks);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry " + key);
        return (Registry<T>) r;
    }
}
