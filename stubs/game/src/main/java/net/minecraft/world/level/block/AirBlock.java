// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

/** Air. */
public class AirBlock extends Block {
    public AirBlock(Properties p) { super(p.noCollision().noLootTable().replaceable()); }

    @Override public boolean isAir() { return true; }
}
