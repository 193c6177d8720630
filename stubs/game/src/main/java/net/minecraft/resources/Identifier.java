// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.resources;

import java.nio.file.Path;

/** A namespaced id such as {@code mimeza:pocket}. */
public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in id " + namespace + ":" + path);
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        // An id with a leading colon fails here, where the game reads it in the default namespace.
        return colon < 0 ? withDefaultNamespace(id) : fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    /** The file path {@code <base>/<namespace>/<path>}. */
    public Path resolveAgainst(Path base) {
        Path p = base.resolve(namespace);
        for (String part : path.split("/")) p = p.resolve(part);
        return p;
    }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    /**
     * Orders by the whole namespace:path text; the game's compareTo compares paths first, then
     * namespaces.
     */
    @Override public int compareTo(Identifier o) { return toString().compareTo(o.toString()); }
}
