/*
 * Pocket access levels whose declaration order forms the hierarchy, so atLeast compares ordinals
 * and reordering the constants would change what each level grants.
 */
package com.mimeza.api;

/**
 * Ordered pocket access levels — each implies everything below it.
 */
public enum Access {
    NONE("none"),
    LOOK("look"),
    USE("use"),
    BUILD("build");

    private final String key;
    Access(String key) { this.key = key; }
    /** The string form ("none", "look", "use", "build"). */
    public String key() { return key; }
    /** True if this level implies {@code other} (ordinal comparison — the order IS the implication). */
    public boolean atLeast(Access other) { return ordinal() >= other.ordinal(); }

    /** Parse a key, ignoring case. Null for unknown keys. */
    public static Access byKey(String key) {
        // The scan runs over every constant; a null key matches none of them and yields null.
        for (Access a : values()) if (a.key.equalsIgnoreCase(key)) return a;
        return null;
    }
}
