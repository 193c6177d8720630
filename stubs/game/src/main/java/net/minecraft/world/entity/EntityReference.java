// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

import java.util.UUID;

/** A reference to an entity by its UUID. */
public record EntityReference<T extends Entity>(UUID getUUID) {}
