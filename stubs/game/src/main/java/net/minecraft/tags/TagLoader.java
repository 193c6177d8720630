// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/** Reads block tags from the class path, following nested {@code #tag} entries. */
final class TagLoader {
    private TagLoader() {}

    static Set<Object> load(TagKey<?> tag) {
        Set<Object> out = new HashSet<>();
        // Only block tags are read here, so a tag of any other registry comes back empty. The game
        // loads tags for every registry.
        if (tag.registry() == Registries.BLOCK) collect(tag.location(), out, new HashSet<>());
        return out;
    }

    private static void collect(Identifier id, Set<Object> out, Set<Identifier> seen) {
        if (!seen.add(id)) return;
        String path = "data/" + id.getNamespace() + "/tags/block/" + id.getPath() + ".json";
        try (InputStream in = TagLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : json.getAsJsonArray("values")) {
                String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (entry.startsWith("#")) collect(Identifier.parse(entry.substring(1)), out, seen);
                else {
                    Object block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(entry));
                    if (block != null) out.add(block);
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
