// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's id and name. */
public record NameAndId(UUID id, String name) {}
