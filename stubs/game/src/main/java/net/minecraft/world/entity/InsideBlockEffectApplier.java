// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

/** Collects the effects blocks have on an entity standing in them. */
public interface InsideBlockEffectApplier {}
