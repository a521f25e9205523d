/*
 * Holds an immutable, validated list of weighted spawn sources parsed from JSON, and picks one of
 * them from a uniform roll. parse enforces every field rule, and the constructor rejects a total
 * weight of zero, so any pool that gets built has at least one entry with positive weight. json
 * writes the entries back in the same shape that parse reads.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SpawnerPool {
    public static final int MAX_ENTRIES = 64;

    /**
     * One source: kind and id name what to spawn, tab is a whole number from 1 to 9 once parsed,
     * and weight is its share of the pool total.
     */
    public record Entry(String kind, String id, int tab, double weight) {
        public JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("kind", kind);
            o.addProperty("id", id);
            o.addProperty("tab", tab);
            o.addProperty("weight", weight);
            return o;
        }
    }

    private final List<Entry> entries;
    private final double total;

    /**
     * The total is computed once. A pool whose weights are all zero is refused here, which is why
     * choose always finds a candidate.
     */
    private SpawnerPool(List<Entry> values) {
        this.entries = List.copyOf(values);
        this.total = entries.stream().mapToDouble(Entry::weight).sum();
        if (total <= 0) {
            throw new IllegalArgumentException("source_weights");
        }
    }

    public List<Entry> entries() {
        return entries;
    }

    /**
     * Percentage share of the total; for example, weights 2 and 3 give 40 and 60.
     */
    public double probability(int index) {
        return entries.get(index).weight() / total * 100d;
    }

    /**
     * Subtracts each positive weight from roll × total until the result goes negative. With
     * weights [2, 0, 3] and roll 0.5 the target is 2.5; subtracting 2 leaves 0.5, the zero-weight
     * entry is skipped, and subtracting 3 gives -2.5, so index 2 is returned. Returning the last
     * positive entry covers rounding that leaves the target just above zero.
     */
    public int choose(double roll) {
        if (!Double.isFinite(roll) || roll < 0 || roll >= 1) {
            throw new IllegalArgumentException("roll");
        }
        double target = roll * total;
        int last = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).weight() <= 0) {
                continue;
            }
            last = i;
            target -= entries.get(i).weight();
            if (target < 0) {
                return i;
            }
        }
        return last;
    }

    /**
     * Entries with zero weight are ignored, since choose can never pick them.
     */
    public boolean onlyEntities() {
        return entries.stream().filter(e -> e.weight() > 0).allMatch(e -> e.kind().equals("entity"));
    }

    public JsonArray json() {
        JsonArray a = new JsonArray();
        entries.forEach(e -> a.add(e.json()));
        return a;
    }

    /**
     * Goes through parse, so a single source gets the same validation as a full pool.
     */
    public static SpawnerPool single(String kind, String id, int tab) {
        return parse(array(new Entry(kind, id, tab, 1)));
    }

    private static JsonArray array(Entry e) {
        JsonArray a = new JsonArray();
        a.add(e.json());
        return a;
    }

    /**
     * Accepts 1 to 64 objects. A missing kind defaults to entity and a missing id to empty, which
     * is refused; tab and weight default to 1. tab must be a whole number from 1 to 9 and weight
     * from 0 to 1,000,000. Entity ids may leave out the namespace, while template ids need
     * namespace:folder/path and must not contain '..'.
     */
    public static SpawnerPool parse(JsonElement value) {
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().isEmpty() || value.getAsJsonArray().size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("source_entries");
        }
        List<Entry> result = new ArrayList<>();
        for (JsonElement element : value.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("source_entry");
            }
            JsonObject o = element.getAsJsonObject();
            String kind = string(o, "kind", "entity");
            String id = string(o, "id", "");
            double tab = number(o, "tab", 1);
            double weight = number(o, "weight", 1);
            if (!Set.of("entity", "cnpc_clone", "dw_clone", "npc_template").contains(kind) || id.isBlank() || id.length() > 256 || tab != Math.rint(tab) || tab < 1 || tab > 9 || weight < 0 || weight > 1_000_000d) {
                throw new IllegalArgumentException("source_entry");
            }
            if (kind.equals("entity") && !id.matches("(?:[a-z0-9_.-]+:)?[a-z0-9/._-]+")) {
                throw new IllegalArgumentException("source_id");
            }
            if (kind.equals("npc_template") && (!id.matches("[a-z0-9_.-]+:[a-z0-9_.-]+/[a-zA-Z0-9_./-]+") || id.contains(".."))) {
                throw new IllegalArgumentException("source_id");
            }
            result.add(new Entry(kind, id, (int) tab, weight));
        }
        return new SpawnerPool(result);
    }

    private static String string(JsonObject o, String key, String fallback) {
        if (!o.has(key)) {
            return fallback;
        }
        JsonElement v = o.get(key);
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("source_" + key);
        }
        return v.getAsString();
    }

    /**
     * A value that is present must be a finite JSON number; a string such as "2" is refused, not
     * converted.
     */
    private static double number(JsonObject o, String key, double fallback) {
        if (!o.has(key)) {
            return fallback;
        }
        JsonElement v = o.get(key);
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber() || !Double.isFinite(v.getAsDouble())) {
            throw new IllegalArgumentException("source_" + key);
        }
        return v.getAsDouble();
    }
}
