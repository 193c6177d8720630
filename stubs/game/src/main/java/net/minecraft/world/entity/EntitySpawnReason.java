// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

/** Why a mob is being spawned. */
public enum EntitySpawnReason { NATURAL, CHUNK_GENERATION, SPAWN_ITEM_USE, COMMAND }
