// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.state.properties;

/** The side a door's hinge is on. */
public enum DoorHingeSide {
    LEFT, RIGHT;

    @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
}
