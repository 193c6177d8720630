/*
 * A pocket door variant whose only change is that leadsToPlacer returns false; all other behaviour
 * is inherited from PocketDoorBlock.
 */
package com.mimeza;

import net.minecraft.world.level.block.state.properties.BlockSetType;

/** A pocket door that does not lead to its placer's pocket; everything else comes from the parent. */
public class PublicPocketDoorBlock extends PocketDoorBlock {

    public PublicPocketDoorBlock(BlockSetType type, Properties props) {
        super(type, props);
    }

    @Override
    protected boolean leadsToPlacer() {
        return false;
    }
}
