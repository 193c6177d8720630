// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.network.protocol;

/** A packet the server sends. */
public interface Packet<T> {}
