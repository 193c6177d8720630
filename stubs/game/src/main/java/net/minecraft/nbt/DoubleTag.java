// Plain stand-in of the game for this build: a double tag (id 6).
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override public byte getId() { return 6; }

    @Override public DoubleTag copy() { return this; }
}
