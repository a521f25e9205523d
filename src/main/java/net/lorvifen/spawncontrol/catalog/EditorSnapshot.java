/*
 * Data carrier for the editor, turned to and from JSON by Gson through its public fields. fromJson
 * replaces any missing list with an empty one and a missing documentJson with the default
 * document's JSON, so readers can iterate the lists without null checks. Nested classes describe
 * entity, clone and preset rows, and two of them derive target keys from their fields.
 */
package net.lorvifen.spawncontrol.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.lorvifen.spawncontrol.compat.npc.NpcTemplateTargets;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;

public final class EditorSnapshot {
    /**
     * HTML escaping is off, so characters such as < or = in names and JSON text are written as-is,
     * not as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public String documentJson = "{}";
    public List<EntityEntry> entities = new ArrayList<>();
    public List<CloneEntry> clones = new ArrayList<>();
    public List<String> dimensionIds = new ArrayList<>();
    public List<String> biomeIds = new ArrayList<>();
    public List<String> structureIds = new ArrayList<>();
    public List<String> issues = new ArrayList<>();
    public List<PresetEntry> presets = new ArrayList<>();
    public String stats = "";

    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Gson gives null for an empty document, and that case yields a fresh snapshot. Fields absent
     * from the JSON come back null and are repaired one by one below.
     */
    public static EditorSnapshot fromJson(String json) {
        EditorSnapshot snapshot = GSON.fromJson(json, EditorSnapshot.class);
        if (snapshot == null) {
            snapshot = new EditorSnapshot();
        }
        if (snapshot.documentJson == null) {
            // A missing document falls back to the default document's JSON, not to the "{}" a new
            // instance starts with.
            snapshot.documentJson = SpawnControlDocument.defaults().toJson();
        }
        if (snapshot.entities == null) {
            snapshot.entities = new ArrayList<>();
        }
        if (snapshot.clones == null) {
            snapshot.clones = new ArrayList<>();
        }
        if (snapshot.dimensionIds == null) {
            snapshot.dimensionIds = new ArrayList<>();
        }
        if (snapshot.structureIds == null) {
            snapshot.structureIds = new ArrayList<>();
        }
        if (snapshot.biomeIds == null) {
            snapshot.biomeIds = new ArrayList<>();
        }
        if (snapshot.issues == null) {
            snapshot.issues = new ArrayList<>();
        }
        if (snapshot.presets == null) {
            snapshot.presets = new ArrayList<>();
        }
        return snapshot;
    }

    public static final class EntityEntry {
        public String npcTemplateId = "";
        public String id;
        public String translationKey;
        public String modId;
        public String modName;
        public String entityClass;
        public String category;
        public String support;
        public boolean nativePlacementRegistered;
        public String nativePolicy;
        public int linkedProfiles;
        /**
         * A non-blank npcTemplateId wins and is keyed through NpcTemplateTargets. Otherwise the
         * key is "entity:" plus the id, e.g. id minecraft:zombie gives "entity:minecraft:zombie".
         */
        public String targetKey() {
            return npcTemplateId != null && !npcTemplateId.isBlank()
                    ? NpcTemplateTargets.key(npcTemplateId)
                    : "entity:" + id;
        }
    }

    public static final class CloneEntry {
        public int tab;
        public String name;
        public String support = "SUPPORTED";
        public int linkedProfiles;

        /**
         * Joins tab and name, e.g. tab 2 and name Guard give "clone:2:Guard". A null name shows as
         * "null".
         */
        public String id() {
            return "clone:" + tab + ":" + name;
        }
    }

    /**
     * Preset row with non-null defaults, so a freshly built entry serializes without nulls.
     */
    public static final class PresetEntry {
        public String kind = "SET";
        public String id = "";
        public String displayName = "";
        public String targetKey = "";
        public List<String> requiredMods = new ArrayList<>();
    }
}
