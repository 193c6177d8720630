// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/** The sounds of a block. */
public record SoundType(float volume, float pitch, SoundEvent placeSound) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, new SoundEvent("block.stone.place"));
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, new SoundEvent("block.wood.place"));
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, new SoundEvent("block.metal.place"));
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, new SoundEvent("block.wool.place"));
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, new SoundEvent("block.glass.place"));

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getPlaceSound() { return placeSound; }
}
