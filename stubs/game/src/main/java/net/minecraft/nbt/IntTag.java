// Plain stand-in of the game for this build: an int tag (id 3).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override public byte getId() { return 3; }

    @Override public IntTag copy() { return this; }
}
