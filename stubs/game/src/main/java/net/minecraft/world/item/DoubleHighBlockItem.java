// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that places a two-high block such as a door. */
public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) { super(block, properties); }
}
