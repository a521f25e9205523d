/*
 * Holds one spawner's settings as a Gson JSON tree, described by a table that maps each flat key
 * to a dotted path, a page, a default value, bounds and allowed options. defaults builds the tree
 * from the table, and parse checks raw size and depth, overlays the user's JSON on the defaults,
 * replaces the conditions whole, then validates and normalizes them. Reads and writes go from key
 * to path to the split segments, and set converts a string according to the type of the field's
 * default. The source pool is built lazily and dropped on every set.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SpawnerDefinition {
    private static final Gson GSON = new Gson();
    public static final String DOMAIN = "spawner";
    public static final int MAX_JSON = 64 * 1024;

    /**
     * The type of initial decides the handling. A Number is bounded by min and max, and an Integer
     * must also be whole. A JsonObject uses max as a limit on its serialized length. A String is
     * either limited to options, when any are given, or uses max as a length limit. Booleans
     * ignore min and max.
     */
    public record Field(String key, String path, int page, Object initial, double min, double max,
            String... options) {
        public boolean numeric() { return initial instanceof Number; }
        public boolean integral() { return initial instanceof Integer; }
    }

    private static Field f(String key, String path, int page, Object value, double min, double max,
            String... options) {
        return new Field(key, path, page, value, min, max, options);
    }

    /**
     * Page numbers 0 to 4 group the fields as in the section comments; order here is the order
     * defaults writes them and validate checks them.
     */
    public static final List<Field> FIELDS = List.of(
            // Identity, activation and spawn.
            f("name", "name", 0, "Spawner", 0, 128),
            f("enabled", "enabled", 0, true, 0, 0),
            f("source", "source.kind", 0, "entity", 0, 0, "entity", "dw_clone", "npc_template"),
            f("target", "source.entityType", 0, "minecraft:zombie", 0, 256),
            f("cloneTab", "source.tab", 0, 1, 1, 9),
            f("trigger", "trigger.kind", 1, "interval", 0, 0, "interval", "entry", "cleared", "time",
                    "redstone_edge"),
            f("initialDelay", "trigger.initialDelayTicks", 1, 20, 0, 1_728_000),
            f("intervalMin", "trigger.minIntervalTicks", 1, 200, 20, 1_728_000),
            f("intervalMax", "trigger.maxIntervalTicks", 1, 200, 20, 1_728_000),
            f("requirePlayer", "activation.requirePlayer", 1, true, 0, 0),
            f("includeCreative", "activation.includeCreative", 1, false, 0, 0),
            f("playerMinRange", "activation.minRange", 1, 0.0, 0, 128),
            f("playerRange", "activation.maxRange", 1, 16.0, 1, 128),
            f("exitRange", "activation.exitRange", 1, 20.0, 1, 160),
            f("minPlayers", "activation.minPlayers", 1, 1, 1, 64),
            f("timeStart", "activation.timeStart", 1, 0, 0, 23_999),
            f("timeEnd", "activation.timeEnd", 1, 23_999, 0, 23_999),
            f("weather", "activation.weather", 1, "any", 0, 0, "any", "clear", "rain", "thunder"),
            f("redstone", "activation.redstone", 1, "ignore", 0, 0, "ignore", "on", "off"),
            f("amount", "spawn.count", 2, 1, 1, 64),
            f("maxAlive", "spawn.maxOwned", 2, 6, 1, 256),
            f("maxTotal", "spawn.maxTotal", 2, 0, 0, 1_000_000),
            f("radius", "spawn.radius", 2, 4.0, 0, 64),
            f("verticalRange", "spawn.verticalRange", 2, 2, 0, 32),
            f("minHeight", "spawn.minHeight", 2, -64, -2048, 2048),
            f("maxHeight", "spawn.maxHeight", 2, 320, -2048, 2048),
            f("placement", "spawn.placement", 2, "ground", 0, 0, "ground", "air", "water", "lava"),
            f("naturalRules", "spawn.naturalRules", 2, false, 0, 0),
            f("attempts", "spawn.attemptsPerEntity", 2, 8, 1, 32),
            f("biome", "spawn.biome", 2, "", 0, 256),
            f("lightKind", "spawn.lightKind", 2, "combined", 0, 0, "combined", "block", "sky"),
            f("lightMin", "spawn.minLight", 2, 0, 0, 15),
            f("lightMax", "spawn.maxLight", 2, 15, 0, 15),

            // Destruction and hit feedback.
            f("breakMode", "destruction.kind", 3, "harvest", 0, 0, "harvest", "health"),
            f("maxHealth", "destruction.maxHealth", 3, 100.0, 1, 1024),
            f("hitParticles", "destruction.hitParticles.enabled", 3, true, 0, 0),
            f("hitParticle", "destruction.hitParticles.type", 3, "minecraft:crit", 0, 256),
            f("hitParticleData", "destruction.hitParticles.data", 3, "", 0, 2048),
            f("hitParticleCount", "destruction.hitParticles.count", 3, 12, 1, 64),
            f("hitSound", "destruction.hitSound.enabled", 3, false, 0, 0),
            f("hitSoundId", "destruction.hitSound.id", 3, "minecraft:block.stone.hit", 0, 256),
            f("hitSoundVolume", "destruction.hitSound.volume", 3, 1.0, 0, 4),
            f("hitSoundPitch", "destruction.hitSound.pitch", 3, 1.0, 0.1, 2),
            f("breakSound", "destruction.breakSound.enabled", 3, false, 0, 0),
            f("breakSoundId", "destruction.breakSound.id", 3, "minecraft:block.stone.break", 0, 256),
            f("breakSoundVolume", "destruction.breakSound.volume", 3, 1.0, 0, 4),
            f("breakSoundPitch", "destruction.breakSound.pitch", 3, 1.0, 0.1, 2),
            f("bossBar", "destruction.bossBar.enabled", 3, false, 0, 0),
            f("bossBarColor", "destruction.bossBar.color", 3, "red", 0, 0, "pink", "blue", "red",
                    "green", "yellow", "purple", "white"),
            f("hardness", "destruction.hardness", 3, 3.0, 0.05, 10_000),
            f("tool", "destruction.tool", 3, "any", 0, 0, "any", "pickaxe", "axe", "shovel"),
            f("dropItem", "destruction.dropSpawnerItem", 3, false, 0, 0),
            f("hitboxWidth", "destruction.hitboxWidth", 3, 1.0, 0.1, 4),
            f("hitboxHeight", "destruction.hitboxHeight", 3, 1.0, 0.1, 4),

            // Appearance.
            f("modelKind", "appearance.kind", 4, "block", 0, 0, "item", "entity", "block"),
            f("model", "appearance.id", 4, "minecraft:spawner", 0, 256),
            f("modelData", "appearance.nbt", 4, "{}", 0, 16_384),
            f("modelProperties", "appearance.properties", 4, new JsonObject(), 0, 8_192),
            f("scale", "appearance.scale", 4, 1.0, 0.05, 8),
            f("yaw", "appearance.yaw", 4, 0.0, -360, 360),
            f("offsetY", "appearance.offsetY", 4, 0.0, -8, 8));

    /**
     * Flat key to table entry, used by field to reject unknown keys.
     */
    private static final Map<String, Field> BY_KEY;
    /**
     * Dotted path to its pre-split segments, so value and putPath never split at call time.
     */
    private static final Map<String, String[]> PARTS;
    static {
        Map<String, Field> fields = new HashMap<>();
        Map<String, String[]> paths = new HashMap<>();
        for (Field field : FIELDS) {
            fields.put(field.key(), field);
            paths.put(field.path(), field.path().split("\\."));
        }
        // These paths belong to no table entry, but path can return them for "target", so their
        // segments must be known too.
        paths.put("source.npcTemplateId", new String[] { "source", "npcTemplateId" });
        paths.put("source.cloneName", new String[] { "source", "cloneName" });
        paths.put("source.templateId", new String[] { "source", "templateId" });
        BY_KEY = Map.copyOf(fields);
        PARTS = Map.copyOf(paths);
    }

    private final JsonObject root;
    private SpawnerPool sourcePool;

    private SpawnerDefinition(JsonObject root) { this.root = root; }

    public static SpawnerDefinition defaults() {
        SpawnerDefinition d = new SpawnerDefinition(new JsonObject());
        d.root.addProperty("schemaVersion", 1);
        // The default tree has every table path filled, so value finds a value for each field
        // before any user JSON is merged in.
        for (Field f : FIELDS) d.putPath(f.path(), GSON.toJsonTree(f.initial()));
        d.root.add("conditions", SpawnerConditions.defaults());
        return d;
    }

    public static SpawnerDefinition parse(String json) {
        checkJson(json);
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonObject()) throw invalid("json_object");
        SpawnerDefinition d = defaults();
        // User values override the defaults key by key; conditions are then replaced whole, so a
        // user group never picks up entries from the default group.
        merge(d.root, element.getAsJsonObject());
        if (element.getAsJsonObject().has("conditions")) {
            d.root.add("conditions", element.getAsJsonObject().get("conditions").deepCopy());
        }
        d.validate();
        d.root.add("conditions", SpawnerConditions.normalizeCopy(d.root.getAsJsonObject("conditions")));
        return d;
    }

    /**
     * A cheap scan before parsing. It rejects null input, input over MAX_JSON characters, an
     * estimated UTF-8 size over 60_000 bytes, and nesting deeper than 32 brackets outside strings.
     * For example, {"a":"[["} has depth 1, because the quoted brackets are skipped.
     */
    private static void checkJson(String json) {
        if (json == null || json.length() > MAX_JSON) throw invalid("json_size");
        int depth = 0, bytes = 0;
        boolean quote = false, escape = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Estimates UTF-8 size per char: 1 byte for ASCII, 2 up to 0x7ff, and 3 otherwise.
            bytes += c > 0 && c <= 0x7f ? 1 : c <= 0x7ff ? 2 : 3;
            if (bytes > 60_000) throw invalid("json_size");
            if (escape) { escape = false; continue; }
            // A backslash inside a string skips the next char, so an escaped quote does not end
            // the string and mis-track depth.
            if (quote && c == '\\') { escape = true; continue; }
            if (c == '"') quote = !quote;
            if (quote) continue;
            if (c == '{' || c == '[') {
                if (++depth > 32) throw invalid("json_depth");
            } else if (c == '}' || c == ']') depth--;
        }
    }

    /**
     * Objects found on both sides merge recursively; anything else, including arrays, replaces the
     * target with a deep copy, so arrays are never concatenated.
     */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            if (entry.getValue().isJsonObject() && into.has(entry.getKey())
                    && into.get(entry.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    /**
     * Both copy and json deep-copy, so outside edits cannot reach root; the copy rebuilds its own
     * pool lazily.
     */
    public SpawnerDefinition copy() { return new SpawnerDefinition(root.deepCopy()); }
    public JsonObject json() { return root.deepCopy(); }
    public String serialize() { return root.toString(); }
    /**
     * An unknown key throws IllegalArgumentException with that key as its message.
     */
    public static Field field(String key) {
        Field field = BY_KEY.get(key);
        if (field == null) throw invalid(key);
        return field;
    }

    /**
     * "target" is stored under a path that depends on the current source kind, for example
     * npc_template uses source.npcTemplateId, so changing "source" changes where "target" is read
     * and written.
     */
    private String path(String key) {
        return switch (key) {
            case "target" -> switch (string("source")) {
                case "npc_template" -> "source.npcTemplateId";
                case "dw_clone" -> "source.templateId";
                case "cnpc_clone" -> "source.cloneName";
                default -> "source.entityType";
            };
            default -> field(key).path();
        };
    }

    /**
     * A missing segment or a non-object on the way yields JsonNull instead of throwing.
     */
    private JsonElement value(String key) {
        String[] parts = PARTS.get(path(key));
        JsonElement v = root;
        for (String part : parts) {
            if (v == null || !v.isJsonObject()) return JsonNull.INSTANCE;
            v = v.getAsJsonObject().get(part);
        }
        return v == null ? JsonNull.INSTANCE : v;
    }

    /**
     * Only string turns JsonNull into ""; number, integer and bool call Gson getters, which throw
     * on a missing value.
     */
    public String string(String key) { JsonElement v = value(key); return v.isJsonNull() ? "" : v.getAsString(); }
    public double number(String key) { return value(key).getAsDouble(); }
    public int integer(String key) { return value(key).getAsInt(); }
    public boolean bool(String key) { return value(key).getAsBoolean(); }
    /**
     * Like string, but an object value, such as modelProperties, comes back as its JSON text.
     */
    public String text(String key) {
        JsonElement v = value(key);
        return v.isJsonObject() ? v.toString() : v.isJsonNull() ? "" : v.getAsString();
    }

    /**
     * Clears the cached pool first, because source, target or cloneTab may change. Values are
     * converted by the default's type and written without bound checks; validate enforces those.
     * Bad numbers throw NumberFormatException from parsing.
     */
    public void set(String key, String value) {
        sourcePool = null;
        Field f = field(key);
        JsonElement element;
        if (f.initial() instanceof Boolean) {
            // Only the exact strings "true" and "false" are accepted, so typos are rejected
            // instead of reading as false.
            if (!List.of("true", "false").contains(value)) throw invalid(key);
            element = new JsonPrimitive(Boolean.parseBoolean(value));
        } else if (f.initial() instanceof Integer) {
            element = new JsonPrimitive(Integer.parseInt(value));
        } else if (f.numeric()) {
            double n = Double.parseDouble(value);
            if (!Double.isFinite(n)) throw invalid(key);
            element = new JsonPrimitive(n);
        } else if (f.initial() instanceof JsonObject) {
            element = JsonParser.parseString(value);
            if (!element.isJsonObject()) throw invalid(key);
        } else {
            element = new JsonPrimitive(value);
        }
        putPath(path(key), element);
    }

    /**
     * Creates any missing intermediate objects along the path before writing the last segment.
     */
    private void putPath(String path, JsonElement value) {
        String[] parts = PARTS.get(path);
        JsonObject obj = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!obj.has(parts[i])) obj.add(parts[i], new JsonObject());
            obj = obj.getAsJsonObject(parts[i]);
        }
        obj.add(parts[parts.length - 1], value);
    }


    /**
     * Built once and cached: from the "sources" array when present, otherwise as a single entry
     * from the flat source, target and cloneTab fields.
     */
    public SpawnerPool pool() {
        if (sourcePool == null) {
            sourcePool = root.has("sources")
                    ? SpawnerPool.parse(root.get("sources"))
                    : SpawnerPool.single(string("source"), string("target"), integer("cloneTab"));
        }
        return sourcePool;
    }

    /**
     * Stores the normalized pool and mirrors its first entry into the flat fields. Source is set
     * before target so that target lands under the path for the new kind.
     */
    public void sources(JsonArray entries) {
        SpawnerPool pool = SpawnerPool.parse(entries);
        root.add("sources", pool.json());
        SpawnerPool.Entry first = pool.entries().get(0);
        set("source", first.kind());
        set("target", first.id());
        set("cloneTab", Integer.toString(first.tab()));
        // Assigned last, because each set call above clears sourcePool.
        sourcePool = pool;
    }


    /**
     * A deep copy, so callers cannot change the stored group without going through the setter,
     * which normalizes it.
     */
    public JsonObject conditions() { return root.getAsJsonObject("conditions").deepCopy(); }

    public void conditions(JsonObject group) {
        root.add("conditions", SpawnerConditions.normalizeCopy(group));
    }

    /**
     * Checks each table field by type, then the rules between fields, then the conditions and the
     * pool, and throws IllegalArgumentException naming the failing key.
     */
    public void validate() {
        if (root.get("schemaVersion").getAsInt() != 1) throw invalid("schemaVersion");
        for (Field f : FIELDS) {
            JsonElement v = value(f.key());
            if (f.numeric()) {
                if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) throw invalid(f.key());
                double n = v.getAsDouble();
                if (!Double.isFinite(n) || n < f.min() || n > f.max()
                        || (f.integral() && n != Math.rint(n))) throw invalid(f.key());
            } else if (f.initial() instanceof Boolean) {
                if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) throw invalid(f.key());
            } else if (f.initial() instanceof JsonObject) {
                // For modelProperties this limits the serialized object to 8_192 characters.
                if (!v.isJsonObject() || v.toString().length() > f.max()) throw invalid(f.key());
            } else if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) {
                throw invalid(f.key());
            } else {
                if (f.options().length > 0 && !List.of(f.options()).contains(v.getAsString())) throw invalid(f.key());
                if (f.options().length == 0 && v.getAsString().length() > f.max()) throw invalid(f.key());
            }
        }
        for (String key : List.of("name", "target", "model")) {
            if (string(key).isBlank()) throw invalid(key);
        }
        for (String key : List.of("hitParticle", "hitSoundId", "breakSoundId")) {
            // Requires a lower-case resource id with an optional namespace; "minecraft:crit" and
            // "crit" pass, and "Minecraft:Crit" fails.
            if (!string(key).matches("(?:[a-z0-9_.-]+:)?[a-z0-9/._-]+")) throw invalid(key);
        }
        // The defaults meet these orderings, for example playerMinRange 0 ≤ playerRange 16 ≤
        // exitRange 20.
        if (integer("intervalMin") > integer("intervalMax")) throw invalid("intervalMax");
        if (number("playerMinRange") > number("playerRange")) throw invalid("playerRange");
        if (number("playerRange") > number("exitRange")) throw invalid("exitRange");
        if (integer("lightMin") > integer("lightMax") || integer("minHeight") > integer("maxHeight")) {
            throw invalid("bounds");
        }
        if (!root.get("conditions").isJsonObject()) throw invalid("conditions");
        JsonObject conditions = conditions();
        for (String key : List.of("conditions", "list")) {
            if (conditions.has(key) && !conditions.get(key).isJsonArray()) throw invalid("conditions");
        }
        // At most 128 conditions; each is then checked for shape and for the types and scopes that
        // are refused.
        if (SpawnerConditions.conditions(conditions).size() > 128) throw invalid("conditions");
        for (JsonElement elem : SpawnerConditions.conditions(conditions)) {
            if (!elem.isJsonObject()) throw invalid("condition");
            JsonObject condition = elem.getAsJsonObject();
            // A condition without a type is treated as a tag condition.
            String type = condition.has("type") ? SpawnerConditionPanel.normalizeType(condition.get("type").getAsString())
                    : "tag";
            if (List.of("scoreboard", "score").contains(type)) throw invalid("scoreboard");
            if (condition.has("scope") && "context_entity".equals(condition.get("scope").getAsString()))
                throw invalid("context_entity");
            if (type.equals("cnpc_stored_data") || type.equals("stored"))
                throw invalid("unsupported_legacy_condition");
        }
        // && binds tighter than ||, so a player is required when the trigger is entry, or when
        // conditions are enabled and not empty.
        if (!bool("requirePlayer") && ("entry".equals(string("trigger"))
                || SpawnerConditions.enabled(conditions)
                && SpawnerConditions.conditions(conditions).size() > 0)) {
            throw invalid("requirePlayer");
        }
        // Natural spawn rules are allowed only when every pool source is an entity; the call also
        // builds and caches the pool.
        if (bool("naturalRules") && !pool().onlyEntities()) throw invalid("naturalRules");
        pool();
        // Re-checks size and depth on the merged result, since the defaults and normalized
        // conditions add to what the user sent.
        checkJson(serialize());
    }

    public boolean hasConditions() {
        JsonObject group = root.getAsJsonObject("conditions");
        return SpawnerConditions.enabled(group) && SpawnerConditions.conditions(group).size() > 0;
    }

    /**
     * floorMod maps any world time, even negative, into 0..23_999. With start 13000 and end 1000,
     * which wraps, t 20000 passes and t 5000 fails.
     */
    public boolean timeAllows(long time) {
        long t = Math.floorMod(time, 24_000L);
        int start = integer("timeStart"), end = integer("timeEnd");
        return start <= end ? t >= start && t <= end : t >= start || t <= end;
    }

    /**
     * How many to spawn now: the smallest of amount, free maxAlive slots and remaining maxTotal,
     * never below 0, and maxTotal 0 means unlimited. With amount 4, maxAlive 6, owned 5, maxTotal
     * 10 and total 8, that is min(4, 1, 2) = 1.
     */
    public int available(int owned, long total) {
        long remaining = integer("maxTotal") == 0 ? Long.MAX_VALUE : integer("maxTotal") - total;
        return (int) Math.max(0, Math.min(integer("amount"), Math.min(integer("maxAlive") - owned, remaining)));
    }

    /**
     * The message is the key or reason code, which callers see as the error text.
     */
    private static IllegalArgumentException invalid(String key) {
        return new IllegalArgumentException(key);
    }
}
