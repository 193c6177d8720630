// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.sounds;

/** Sound categories. */
public enum SoundSource { MASTER, BLOCKS, PLAYERS, NEUTRAL, HOSTILE, AMBIENT }
