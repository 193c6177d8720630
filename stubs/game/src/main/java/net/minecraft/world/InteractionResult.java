// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world;

/** The outcome of using an item or block. */
public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS;

    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
