// Plain stand-in of the game for this build: a float tag (id 5).
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    @Override public byte getId() { return 5; }

    @Override public FloatTag copy() { return this; }
}
