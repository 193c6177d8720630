/*
 * Pocket door variant whose only change to its parent is the leadsToPlacer hook, answering false,
 * while construction passes block set and properties straight through.
 */
package com.mimeza;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/** A {@link PocketDoorBlock} that does not lead to the pocket of the player who placed it. */
public class HubPocketDoorBlock extends PocketDoorBlock {
    public HubPocketDoorBlock(BlockSetType set, BlockBehaviour.Properties props) {
        super(set, props);
    }

    @Override
    protected boolean leadsToPlacer() {
        return false;
    }
}
