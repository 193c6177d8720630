// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.material;

/** How a piston treats a block. */
public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
