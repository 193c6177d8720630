// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The side the loader started on; the host sets it before it creates the mod. */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() { return dist; }
}
