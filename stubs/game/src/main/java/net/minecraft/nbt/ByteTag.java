// Plain stand-in of the game for this build: a byte tag (id 1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override public byte getId() { return 1; }

    @Override public ByteTag copy() { return this; }
}
