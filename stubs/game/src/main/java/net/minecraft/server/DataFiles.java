// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

/** Lists the .json files in a resource folder on the class path, by name without ending. */
public final class DataFiles {
    private DataFiles() {}

    public static Map<String, URL> list(String folder) {
        Map<String, URL> out = new TreeMap<>();
        try {
            var urls = DataFiles.class.getClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                FileSystem jar = url.getProtocol().equals("jar")
                        ? FileSystems.newFileSystem(java.net.URI.create(url.toString().substring(0, url.toString().indexOf('!'))), Map.of()) : null;
                Path dir = jar == null ? Path.of(url.toURI()) : jar.getPath(folder);
                try (var files = Files.list(dir)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String n = p.getFileName().toString();
                        if (n.endsWith(".json")) out.put(n.substring(0, n.length() - 5), p.toUri().toURL());
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + folder, e);
        }
        return out;
    }
}
