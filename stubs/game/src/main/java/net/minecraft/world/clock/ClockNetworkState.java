// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.clock;

/** A clock's time and how fast it runs, as sent to the client. */
public record ClockNetworkState(long totalTicks, float partialTick, float rate) {}
