// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.sounds;

/** A sound by name. */
public record SoundEvent(String name) {}
