// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/** The fluid tags the game defines. */
public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace("water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace("lava"));

    static {
        WATER.bind(java.util.Set.of(Fluid.WATER));
        LAVA.bind(java.util.Set.of(Fluid.LAVA));
    }
}
