// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

/** Which parts of a teleport target are relative to where the entity is. */
public enum Relative { X, Y, Z, Y_ROT, X_ROT }
