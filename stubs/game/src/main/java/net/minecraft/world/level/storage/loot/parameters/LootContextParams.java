// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.phys.Vec3;

/** The loot parameters the mod reads. */
public final class LootContextParams {
    private LootContextParams() {}

    public static final Param<Vec3> ORIGIN = new Param<>();

    /** A typed parameter. */
    public static final class Param<T> {}
}
