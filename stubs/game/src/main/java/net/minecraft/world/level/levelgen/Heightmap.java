// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.levelgen;

/** Heights of the top blocks. */
public final class Heightmap {
    private Heightmap() {}

    /** Which blocks count as the top. */
    public enum Types { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, WORLD_SURFACE }
}
