// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with a fixed set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    /** The value written as text (lower-case enum name or true/false), or null. */
    public T parse(String text) {
        for (T v : values) if (v.toString().equalsIgnoreCase(text)) return v;
        return null;
    }

    @Override public String toString() { return name; }
}
