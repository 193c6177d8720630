// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.clock;

/** A clock of the world, such as the day cycle. */
public record WorldClock() {}
