// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** Every player who has joined, by name; kept in a file of "uuid name" lines so it outlives a restart. */
public class ProfileCache {
    private final Map<String, NameAndId> byName = new LinkedHashMap<>();
    private final Path file;

    public ProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file))
                for (String line : Files.readAllLines(file)) {
                    String[] parts = line.split(" ", 2);
                    if (parts.length == 2) put(new NameAndId(UUID.fromString(parts[0]), parts[1]));
                }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void put(NameAndId profile) { byName.put(profile.name().toLowerCase(Locale.ROOT), profile); }

    public void add(NameAndId profile) {
        if (profile.equals(get(profile.name()))) return;
        put(profile);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, profile.id() + " " + profile.name() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public NameAndId get(String name) { return byName.get(name.toLowerCase(Locale.ROOT)); }
}
