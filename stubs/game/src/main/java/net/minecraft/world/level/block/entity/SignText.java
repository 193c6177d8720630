// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** The four lines on one side of a sign. */
public final class SignText {
    private final Component[] lines;

    public SignText() { this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}); }

    private SignText(Component[] lines) { this.lines = lines; }

    public SignText setMessage(int line, Component text) {
        Component[] copy = lines.clone();
        copy[line] = text;
        return new SignText(copy);
    }

    public Component getMessage(int line) { return lines[line]; }
}
