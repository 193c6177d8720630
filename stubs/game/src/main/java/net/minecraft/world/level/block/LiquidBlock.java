// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** Water or lava. */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties p) {
        super(p.noCollision().replaceable().noLootTable());
        this.fluid = fluid;
    }

    @Override protected FluidState getFluidState(BlockState state) { return new FluidState(fluid); }
}
