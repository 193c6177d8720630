// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.util;

/** Yes, no, or left to the default. */
public enum TriState { TRUE, DEFAULT, FALSE }
