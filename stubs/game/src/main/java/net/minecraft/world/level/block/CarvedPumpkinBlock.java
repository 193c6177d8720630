// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

/** A block kind the mod tells apart by class. */
public class CarvedPumpkinBlock extends Block {
    public CarvedPumpkinBlock(Properties p) { super(p); }
}
