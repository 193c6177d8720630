// Plain stand-in of the game for this build: a string tag (id 8).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public byte getId() { return 8; }

    @Override public StringTag copy() { return this; }
}
