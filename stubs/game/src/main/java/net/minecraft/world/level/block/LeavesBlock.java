// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Leaves, which decay unless persistent. */
public class LeavesBlock extends Block {
    public LeavesBlock(Properties p) { super(p); }

    @Override protected void addProperties(Map<Property<?>, Comparable<?>> values) { values.put(BlockStateProperties.PERSISTENT, false); }
}
