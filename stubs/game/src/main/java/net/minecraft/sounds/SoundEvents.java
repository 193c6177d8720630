// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.sounds;

/** The sounds the mod plays. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");
    public static final SoundEvent BELL_BLOCK = new SoundEvent("block.bell.use");
}
