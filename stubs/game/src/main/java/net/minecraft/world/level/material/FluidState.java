// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block. */
public record FluidState(Fluid fluid) {
    public boolean isEmpty() { return fluid == Fluid.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return tag.contains(fluid); }
}
