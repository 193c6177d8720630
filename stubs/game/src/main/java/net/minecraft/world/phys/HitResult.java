// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.phys;

/** What a ray or projectile hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }
}
