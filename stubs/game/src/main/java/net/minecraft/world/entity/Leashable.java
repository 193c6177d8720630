// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

/** An entity that can be held on a lead. */
public interface Leashable {
    Entity getLeashHolder();

    void setLeashedTo(Entity holder, boolean broadcast);

    default boolean isLeashed() { return getLeashHolder() != null; }
}
