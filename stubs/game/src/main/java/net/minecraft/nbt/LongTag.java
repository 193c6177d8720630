// Plain stand-in of the game for this build: a long tag (id 4).
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override public byte getId() { return 4; }

    @Override public LongTag copy() { return this; }
}
