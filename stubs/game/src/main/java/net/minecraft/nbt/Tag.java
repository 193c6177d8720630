// Plain stand-in of the game for this build: a named-binary tag value.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}
