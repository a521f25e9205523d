// Stand-in for Minecraft's net.minecraft.network.chat.TranslatableContents (plain: the en_us translation table and %s formatting).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record TranslatableContents(String key, Object[] args) {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    /**
     * Unlike the game's language table, this reads en_us for minecraft and each fabric.mod.json id
     * on the classpath, once, with later files overriding duplicate keys.
     */
    public static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> map = new HashMap<>();
        try {
            ClassLoader loader = TranslatableContents.class.getClassLoader();
            Set<String> namespaces = new LinkedHashSet<>();
            namespaces.add("minecraft");
            for (URL url : Collections.list(loader.getResources("fabric.mod.json")))
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonElement id = JsonParser.parseReader(in).getAsJsonObject().get("id");
                    if (id != null) namespaces.add(id.getAsString());
                }
            for (String ns : namespaces)
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json")))
                    try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load translations", e);
        }
        return table = map;
    }

    public static boolean has(String key) { return table().containsKey(key); }

    public static String format(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0, last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Any letter acts like %s and an out-of-range index yields empty text; the game
            // rejects other letters and bad indices and then shows the whole translation
            // unformatted.
            Object arg = args != null && index >= 0 && index < args.length ? args[index] : null;
            out.append(arg instanceof Component c ? c.getString() : arg == null ? "" : String.valueOf(arg));
        }
        return out.append(pattern.substring(last)).toString();
    }
}
