// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world;

/** Which hand. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
