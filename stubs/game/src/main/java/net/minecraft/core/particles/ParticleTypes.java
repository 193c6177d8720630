// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.core.particles;

/** Particle kinds; particles are drawn by the client, which this build has not. */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final String PORTAL = "portal";
}
