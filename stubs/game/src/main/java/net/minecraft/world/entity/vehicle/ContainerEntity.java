// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.vehicle;

/** An entity that holds items, such as a chest minecart. */
public interface ContainerEntity {
}
