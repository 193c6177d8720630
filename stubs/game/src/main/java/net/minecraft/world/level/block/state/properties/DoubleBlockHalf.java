// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.state.properties;

/** Which half of a two-block-high block. */
public enum DoubleBlockHalf {
    UPPER, LOWER;

    @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
}
