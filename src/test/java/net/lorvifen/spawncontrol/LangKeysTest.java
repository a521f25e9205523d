package net.lorvifen.spawncontrol;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reads the in-build sources as text and checks that every translation key they use has an English text. */
class LangKeysTest {
    private static final Path ROOT = Path.of("src/main/java/net/lorvifen/spawncontrol");
    private static final Path LANG = Path.of("src/main/resources/assets/drm_spawn_control/lang/en_us.json");
    private static final List<String> OUT_OF_BUILD = List.of("gametest/SpawnControlGameTests.java",
            "spawner/SpawnerWorldGameTests.java", "scheduler/GuardWorldChecks.java", "runtime/CustomNpcSpawnAdapter.java",
            "compat/customnpcs/CustomNpcCloneAdapter.java", "spawner/SpawnerLegacyMappings.java",
            "client/InlineSpawnInspector.java", "client/DrmSelectionRow.java", "client/DrmSectionButton.java");
    private static final String E = "editor.drm_spawn_control.", S = "spawner.drm_spawn_control.";
    private final Map<String, String> src = new TreeMap<>();
    private final Set<String> keys = new TreeSet<>();

    @Test
    void everyKeyHasEnglishText() throws IOException {
        try (Stream<Path> files = Files.walk(ROOT)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String rel = ROOT.relativize(p).toString().replace('\\', '/');
                if (!OUT_OF_BUILD.contains(rel)) src.put(rel, stripComments(Files.readString(p)));
            }
        }
        for (String text : src.values()) add("", find(text, "\"((?:editor|spawner|commands|key)\\.drm_spawn_control\\.[\\w.]*\\w)\""));
        for (String f : List.of("SpawnDetailScreen", "DiagnosticsScreen", "EquipmentItemPicker", "GuardEditorScreen", "SpawnChoiceScreen"))
            helperArgs(E, "client/" + f, "tr|button|field|label|section|text|choose|super|SpawnChoiceScreen|CategoryArrow");
        helperArgs(S, "client/SpawnerEditorScreen", "tr|compact|icon|confirm");
        helperArgs(S, "client/SpawnerApplyScreen", "tr|addAction");

        String editor = src("client/SpawnerEditorScreen"), definition = src("spawner/SpawnerDefinition");
        add(E + "placement.", lower(strings(one(src("client/ProfileInspector"), "PLACEMENTS = List\\.of\\(([^)]*)\\)"))));
        add(E + "preset.conflict.", lower(List.of(one(src("persistence/SpawnPresetStore"), "enum ConflictMode\\s*\\{([^;}]*)").trim().split("\\s*,\\s*"))));
        add(E + "equipment.slot.", strings(one(src("profile/EquipmentSettings"), "SLOTS = List\\.of\\(([^)]*)\\)")));
        add(S + "page.", strings(one(editor, "PAGES=\\{([^}]*)\\}")));
        add(S + "section.", find(src("client/SpawnerFormLayout"), "section\\(\"(\\w+)\""));
        List<String> fields = find(definition, "\\bf\\(\"(\\w+)\"");
        assertTrue(fields.size() == 61, "SpawnerDefinition.FIELDS: " + fields.size());
        add(S + "field.", fields);
        add(S + "help.field.", fields);
        add(S + "field.", find(definition, "invalid\\(\"(\\w+)\"\\)"));
        add(S + "field.", find(editor, "\\binput\\(\"(\\w+)\""));
        add(S + "field.", find(src("client/SpawnerApplyScreen"), "Input\\(font, \"(\\w+)\""));
        List<String> conditionInputs = strings(one(editor, "for\\(String key:List\\.of\\(([^)]*)\\)\\)"));
        add(S + "field.condition.", conditionInputs);
        add(S + "condition.", conditionInputs);
        add(S + "condition.", find(editor, "conditionChoice\\(\"(\\w+)\""));
        add(S, find(src("client/SpawnerEditorWidgets"), "-> \"(\\w+)\";"));
        add(S + "help.", lower(List.of(one(src("client/SpawnerSkin"), "enum ToolbarIcon\\s*\\{([^}]*)\\}").trim().split("\\s*,\\s*"))));
        for (String options : find(definition, "\\bf\\(\"\\w+\",\\s*\"[^\"]*\",\\s*\\d+,\\s*(?:\"[^\"]*\"|[^,]+),\\s*[^,]+,\\s*[^,)]+((?:,\\s*\"[^\"]*\")*)\\)"))
            add(S + "value.", strings(options));
        add(S + "value.", find(editor, "valueLabel\\(\"(\\w+)\"\\)"));
        for (String list : find(editor, "(?:new String\\[\\]|kinds=)\\{([^}]*)\\}")) add(S + "value.", strings(list));
        for (String list : find(src("spawner/SpawnerConditionPanel"), "(?:new String\\[\\]\\{|Set\\.of\\()([^)}]*)")) add(S + "value.", strings(list));
        add(S + "value.", List.of("and", "or", "tag")); // condition modes and the default condition type
        for (String f : src.keySet())
            if (f.startsWith("spawner/") || f.equals("client/SpawnerConditionModel.java"))
                add(S + "error.", find(src.get(f), "(?:Exception\\(|\"error\", )\"([a-z_]+)\"[,)]"));
        add("key.category.drm_spawn_control.", find(src("client/SpawnControlClient"), "Category\\.register\\(Identifier\\.fromNamespaceAndPath\\(\"drm_spawn_control\", \"(\\w+)\"\\)"));
        String registry = src("spawner/SpawnerRegistry"), id = one(registry, "ID = Identifier\\.fromNamespaceAndPath\\(\"drm_spawn_control\", \"(\\w+)\"\\)");
        for (String kind : find(registry, "Registry\\.register\\(BuiltInRegistries\\.(BLOCK|ITEM|ENTITY_TYPE), ID,"))
            keys.add(kind.equals("ENTITY_TYPE") ? "entity.drm_spawn_control." + id : kind.toLowerCase() + ".drm_spawn_control." + id);

        JsonObject lang = JsonParser.parseString(Files.readString(LANG)).getAsJsonObject();
        assertTrue(keys.size() > 400, "keys found: " + keys.size());
        keys.removeIf(lang::has);
        assertTrue(keys.isEmpty(), "Missing in en_us.json: " + String.join("\n", keys));
    }

    /** Adds prefix + each key-shaped string literal passed directly (not nested) to one of the named calls. */
    private void helperArgs(String prefix, String file, String names) {
        String text = src(file);
        Matcher m = Pattern.compile("(?<![\\w.])(?:" + names + ")\\(").matcher(text);
        while (m.find()) {
            for (int i = m.end(), depth = 0; i < text.length() && depth >= 0; i++) {
                char c = text.charAt(i);
                if (c == '"') {
                    int end = i + 1;
                    while (text.charAt(end) != '"') end += text.charAt(end) == '\\' ? 2 : 1;
                    String literal = text.substring(i + 1, end);
                    if (depth == 0 && literal.matches("[a-z][\\w.]*[a-z_]")) keys.add(prefix + literal);
                    i = end;
                } else if (c == '(' || c == '{' || c == '[') depth++;
                else if (c == ')' || c == '}' || c == ']') depth--;
            }
        }
    }

    private static String stripComments(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '/' && text.startsWith("//", i)) {
                i = text.indexOf('\n', i) - 1;
                if (i < 0) break;
            }
            else if (c == '/' && text.startsWith("/*", i)) i = text.indexOf("*/", i) + 1;
            else if (c == '"' || c == '\'') {
                int end = i + 1;
                while (text.charAt(end) != c) end += text.charAt(end) == '\\' ? 2 : 1;
                out.append(text, i, end + 1);
                i = end;
            } else out.append(c);
        }
        return out.toString();
    }

    private String src(String file) {
        String text = src.get(file + ".java");
        assertTrue(text != null, "missing source " + file);
        return text;
    }

    private void add(String prefix, List<String> values) { for (String v : values) keys.add(prefix + v); }

    private static List<String> find(String text, String regex) {
        List<String> out = new ArrayList<>();
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); ) out.add(m.group(1));
        return out;
    }

    private static String one(String text, String regex) {
        List<String> all = find(text, regex);
        assertTrue(!all.isEmpty(), "not found: " + regex);
        return all.get(0);
    }

    private static List<String> strings(String text) { return find(text, "\"([^\"]*)\""); }

    private static List<String> lower(List<String> values) { return values.stream().map(v -> v.toLowerCase(java.util.Locale.ROOT)).toList(); }
}
