// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;

/** Every player who has joined, by name. */
public class ProfileCache {
    private final Map<String, NameAndId> byName = new LinkedHashMap<>();

    public void add(NameAndId profile) { byName.put(profile.name().toLowerCase(java.util.Locale.ROOT), profile); }

    public NameAndId get(String name) { return byName.get(name.toLowerCase(java.util.Locale.ROOT)); }
}
