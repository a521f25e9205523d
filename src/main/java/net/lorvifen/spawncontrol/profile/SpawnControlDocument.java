/*
 * Holds a whole spawn configuration and moves it to and from pretty-printed JSON with Gson. The
 * configuration has per-entity native policies keyed by resource ID, an ordered list of spawn
 * profiles, and per-tick budgets. `fromJson` and `toJson` both run `normalize`, which cleans every
 * section and renames duplicate profile IDs. It also sorts profiles by descending priority, then
 * by ID, and clamps the budgets. `copy` round-trips through JSON and then restores each profile's
 * transient `disabledReason`, which serialization drops.
 */
package net.lorvifen.spawncontrol.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;

public final class SpawnControlDocument {
    public static final int CURRENT_SCHEMA_VERSION = 4;
    /**
     * The limit counts UTF-16 chars of the JSON string, not bytes.
     */
    public static final int MAX_JSON_CHARS = 1_048_576;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public int schemaVersion = CURRENT_SCHEMA_VERSION;
    public String setId = "";
    public String setName = "";
    public Map<String, String> nativePolicies = new LinkedHashMap<>();
    public List<SpawnProfile> profiles = new ArrayList<>();
    public BudgetSettings budgets = new BudgetSettings();

    public static SpawnControlDocument defaults() {
        return new SpawnControlDocument();
    }

    public static SpawnControlDocument fromJson(String json) {
        // Null or blank input yields a default document instead of an error; that default is
        // returned without being normalized.
        if (json == null || json.isBlank()) return defaults();
        // The size is checked before Gson parses anything, so oversized input is rejected cheaply.
        if (json.length() > MAX_JSON_CHARS) throw new IllegalArgumentException("spawn control JSON is too large");
        try {
            SpawnControlDocument document = GSON.fromJson(json, SpawnControlDocument.class);
            if (document == null) throw new IllegalArgumentException("spawn control JSON root is null");
            // Checked before `normalize`, because `normalize` overwrites `schemaVersion` with the
            // current value.
            if (document.schemaVersion > CURRENT_SCHEMA_VERSION) throw new IllegalArgumentException("newer spawn schema");
            document.normalize();
            return document;
        } catch (JsonParseException invalid) {
            throw new IllegalArgumentException("invalid spawn control JSON", invalid);
        }
    }

    public String toJson() {
        // Serializing normalizes this instance in place first, so calling `toJson` can rename,
        // reorder or clamp the live object.
        normalize();
        return GSON.toJson(this);
    }

    public SpawnControlDocument copy() {
        // JSON round-trip gives a deep copy; after `toJson` the source IDs are unique and match
        // the copy's, so `findProfile` pairs each profile for the restore below.
        SpawnControlDocument copy = fromJson(toJson());
        for (SpawnProfile source : profiles) {
            SpawnProfile target = copy.findProfile(source.id);
            if (target != null) target.disabledReason = source.disabledReason == null ? "" : source.disabledReason;
        }
        return copy;
    }

    public List<String> normalize() {
        List<String> issues = new ArrayList<>();
        schemaVersion = CURRENT_SCHEMA_VERSION;
        setId = setId == null || setId.isBlank() ? "" : SpawnPreset.cleanPresetId(setId, "");
        // Trims, then keeps at most 128 chars.
        setName = setName == null ? "" : setName.trim().substring(0, Math.min(128, setName.trim().length()));
        if (nativePolicies == null) nativePolicies = new LinkedHashMap<>();
        Map<String, String> policies = new LinkedHashMap<>();
        nativePolicies.forEach((key, value) -> {
            // Keys become namespaced resource IDs and values become canonical policy names; two
            // raw keys that clean to the same ID collapse into one, and the later value wins.
            if (key != null && !key.isBlank()) policies.put(SpawnProfile.cleanResource(key, "minecraft:pig"), NativeSpawnPolicy.parse(value).name());
        });
        nativePolicies = policies;
        if (profiles == null) profiles = new ArrayList<>();
        List<SpawnProfile> clean = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        // Null entries are dropped; each profile is normalized before its ID is checked, so
        // comparisons use cleaned IDs.
        for (SpawnProfile profile : profiles) {
            if (profile == null) continue;
            issues.addAll(profile.normalize());
            String base = profile.id;
            int suffix = 2;
            while (!seen.add(profile.id)) profile.id = base + "_" + (suffix++);
            if (!profile.id.equals(base)) issues.add(base + ": duplicate ID renamed to " + profile.id);
            clean.add(profile);
        }
        // Highest priority first; equal priorities are ordered by lower-cased ID, so the order is
        // stable across saves.
        clean.sort(Comparator.comparingInt((SpawnProfile profile) -> profile.priority).reversed().thenComparing(profile -> profile.id.toLowerCase(Locale.ROOT)));
        profiles = clean;
        if (budgets == null) budgets = new BudgetSettings();
        budgets.normalize();
        return issues;
    }

    /**
     * The entity ID is cleaned the same way as the map keys, so `Zombie` finds the
     * `minecraft:zombie` entry; a missing entry passes null to `parse`.
     */
    public NativeSpawnPolicy nativePolicy(String entityId) {
        return NativeSpawnPolicy.parse(nativePolicies.get(SpawnProfile.cleanResource(entityId, "minecraft:pig")));
    }

    /**
     * Linear scan on the cleaned ID; returns null when no profile matches.
     */
    public SpawnProfile findProfile(String id) {
        String clean = SpawnProfile.cleanId(id, "");
        for (SpawnProfile profile : profiles) if (profile.id.equals(clean)) return profile;
        return null;
    }

    /**
     * Per-tick work limits; each value is clamped to at least 1, so a zero or negative budget
     * cannot stall all work.
     */
    public static final class BudgetSettings {
        public int maxRuleChecksPerTick = 24;
        public int maxPositionChecksPerTick = 48;
        public int maxEntityCreatesPerTick = 8;
        public int maxSuccessfulSpawnsPerTick = 4;
        public int maxSquadEntitiesPerTick = 64;

        public void normalize() {
            maxRuleChecksPerTick = clamp(maxRuleChecksPerTick, 1, 1000);
            maxPositionChecksPerTick = clamp(maxPositionChecksPerTick, 1, 5000);
            maxEntityCreatesPerTick = clamp(maxEntityCreatesPerTick, 1, 256);
            maxSuccessfulSpawnsPerTick = clamp(maxSuccessfulSpawnsPerTick, 1, 256);
            // The squad limit caps at 64, so a stored value of 100 reads back as 64.
            maxSquadEntitiesPerTick = clamp(maxSquadEntitiesPerTick, 1, 64);
        }

        private static int clamp(int value, int minimum, int maximum) {
            return Math.max(minimum, Math.min(maximum, value));
        }
    }

}
