// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
