// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Chat text: plain, or a translation key with arguments rendered from the en_us language files. */
public final class Component implements Message {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> language;
    private final String text, key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }

    public static Component empty() { return literal(""); }

    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    /** The text as a player reads it; a key with no line in the language files reads as the key. */
    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = language().get(key);
        if (pattern == null) return key;
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String piece;
            if (m.group(2).equals("%")) piece = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A placeholder past the last argument reads as an empty string here; the game
                // treats such a pattern as malformed and shows it unformatted.
                Object arg = i < args.length ? args[i] : "";
                piece = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(piece));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> lines = new HashMap<>();
            try {
                ClassLoader loader = Component.class.getClassLoader();
                for (String ns : namespaces(loader)) {
                    Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (var in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                            json.entrySet().forEach(e -> lines.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            language = lines;
        }
        return language;
    }

    /** The namespaces with assets: the game's and each mod's, from the mods' META-INF files. */
    private static java.util.Set<String> namespaces(ClassLoader loader) throws IOException {
        java.util.Set<String> out = new java.util.TreeSet<>(java.util.List.of("minecraft"));
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (var in = tomls.nextElement().openStream()) {
                Matcher m = Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) out.add(m.group(1));
            }
        }
        return out;
    }

    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof Component c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
                && Arrays.equals(c.args, args);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, Arrays.hashCode(args)); }
}
