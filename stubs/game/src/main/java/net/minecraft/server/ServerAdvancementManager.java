// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** The advancements read from {@code data/<namespace>/advancement/<path>.json} on the class path. */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> byId = new TreeMap<>();

    public ServerAdvancementManager(String... namespaces) {
        for (String ns : namespaces)
            for (Map.Entry<String, URL> file : DataFiles.list("data/" + ns + "/advancement").entrySet()) {
                try (var in = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                    // Keeps only the names of the criteria; the game also reads parent, display,
                    // rewards and requirements.
                    var criteria = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("criteria").keySet();
                    Identifier id = Identifier.fromNamespaceAndPath(ns, file.getKey());
                    byId.put(id, new AdvancementHolder(id, java.util.Set.copyOf(criteria)));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read advancement " + file.getValue(), e);
                }
            }
    }

    public AdvancementHolder get(Identifier id) { return byId.get(id); }


}
