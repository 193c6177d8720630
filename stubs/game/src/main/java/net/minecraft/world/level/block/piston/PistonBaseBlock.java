// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.piston;

/** A piston base. */
public class PistonBaseBlock extends net.minecraft.world.level.block.Block {
    public PistonBaseBlock(Properties p) { super(p); }
}
