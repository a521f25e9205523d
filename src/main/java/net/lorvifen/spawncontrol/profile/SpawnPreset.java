/*
 * Packages spawn configuration for sharing in one of two forms. A SET preset wraps a whole copied
 * SpawnControlDocument, whose set ID and name are forced to the preset's own. A TARGET preset
 * holds only the profiles whose target key matches, plus the native policy the source used for
 * that entity. Both factories fill fields, compute the non-vanilla mod namespaces the content
 * needs, and finish with `normalize`; `fromJson` rejects newer schemas before normalizing.
 * `normalize` also normalizes contained profiles in place and clears their `disabledReason`.
 */
package net.lorvifen.spawncontrol.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;
import net.lorvifen.spawncontrol.api.SpawnTargetKind;

public final class SpawnPreset {
    public static final int CURRENT_SCHEMA_VERSION = 1;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public enum Kind {
        SET,
        TARGET;

        /**
         * Unknown, blank or null text falls back to SET instead of throwing.
         */
        public static Kind parse(String value) {
            try {
                return valueOf(value == null ? "" : value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return SET;
            }
        }
    }

    public int schemaVersion = CURRENT_SCHEMA_VERSION;
    /**
     * Stored as text so unknown values survive parsing and are canonicalized by `normalize`.
     */
    public String kind = Kind.SET.name();
    public String id = "spawn_set";
    public String displayName = "Spawn Set";
    public String targetKey = "";
    public String recommendedNativePolicy = "";
    public List<String> requiredMods = new ArrayList<>();
    /**
     * Filled for SET presets; TARGET presets built by `target` leave it null and use `profiles`
     * instead.
     */
    public SpawnControlDocument document;
    public List<SpawnProfile> profiles = new ArrayList<>();

    /**
     * The source is copied, so later edits to the preset and the source document do not affect
     * each other.
     */
    public static SpawnPreset set(String id, String displayName, SpawnControlDocument source) {
        SpawnPreset preset = new SpawnPreset();
        preset.kind = Kind.SET.name();
        preset.id = cleanPresetId(id, "spawn_set");
        preset.displayName = cleanName(displayName, preset.id);
        preset.document = source == null ? SpawnControlDocument.defaults() : source.copy();
        preset.document.setId = preset.id;
        preset.document.setName = preset.displayName;
        // SET presets keep their profiles inside `document`, so the top-level list stays empty.
        preset.profiles = new ArrayList<>();
        preset.requiredMods = requiredMods(preset.document.profiles);
        preset.normalize();
        return preset;
    }

    /**
     * Copies each source profile whose target key equals the trimmed key, e.g.
     * `entity:minecraft:zombie`, clearing any disabled reason on the copy.
     */
    public static SpawnPreset target(String id, String displayName, String targetKey, SpawnControlDocument source) {
        SpawnPreset preset = new SpawnPreset();
        preset.kind = Kind.TARGET.name();
        preset.id = cleanPresetId(id, "target_preset");
        preset.displayName = cleanName(displayName, preset.id);
        preset.targetKey = targetKey == null ? "" : targetKey.trim();
        if (source != null) {
            for (SpawnProfile profile : source.profiles) {
                if (preset.targetKey.equals(profile.targetKey())) {
                    SpawnProfile copy = profile.copy();
                    copy.disabledReason = "";
                    preset.profiles.add(copy);
                }
            }
            // For an entity key, the text after `entity:` (e.g. `minecraft:zombie`) looks up the
            // source's native policy for that entity.
            if (preset.targetKey.startsWith("entity:")) {
                preset.recommendedNativePolicy = source.nativePolicy(preset.targetKey.substring("entity:".length())).name();
            }
        }
        preset.requiredMods = requiredMods(preset.profiles);
        preset.normalize();
        return preset;
    }

    public static SpawnPreset fromJson(String json) {
        // Null becomes an empty string, for which Gson returns null, so null, empty and JSON-null
        // input all reach the exception below.
        SpawnPreset preset = GSON.fromJson(json == null ? "" : json, SpawnPreset.class);
        if (preset == null) throw new IllegalArgumentException("spawn preset root is null");
        // Must run before normalize(), which stamps both versions current and would hide newer data.
        if (preset.schemaVersion > CURRENT_SCHEMA_VERSION || preset.document != null
                && preset.document.schemaVersion > SpawnControlDocument.CURRENT_SCHEMA_VERSION)
            throw new IllegalArgumentException("newer spawn preset schema");
        preset.normalize();
        return preset;
    }

    public String toJson() {
        normalize();
        return GSON.toJson(this);
    }

    public Kind presetKind() {
        return Kind.parse(this.kind);
    }

    /**
     * `presetKind` is reparsed on each use; `kind` is canonicalized first, so all later checks see
     * the same value.
     */
    public void normalize() {
        schemaVersion = CURRENT_SCHEMA_VERSION;
        kind = presetKind().name();
        id = cleanPresetId(id, presetKind() == Kind.SET ? "spawn_set" : "target_preset");
        displayName = cleanName(displayName, id);
        targetKey = targetKey == null ? "" : targetKey.trim();
        recommendedNativePolicy = recommendedNativePolicy == null || recommendedNativePolicy.isBlank()
                ? "" : NativeSpawnPolicy.parse(recommendedNativePolicy).name();
        // A SET preset always ends with a document, even when the JSON omitted it.
        if (document == null && presetKind() == Kind.SET) document = SpawnControlDocument.defaults();
        if (document != null) {
            if (presetKind() == Kind.SET) {
                document.setId = id;
                document.setName = displayName;
            }
            // The nested document is normalized here too, so its own `schemaVersion` is also
            // stamped current.
            document.normalize();
        }
        if (profiles == null) profiles = new ArrayList<>();
        List<SpawnProfile> clean = new ArrayList<>();
        for (SpawnProfile source : profiles) {
            if (source == null) continue;
            // Not a copy: the caller's profile objects are normalized and their disabled reasons
            // cleared in place.
            SpawnProfile profile = source;
            profile.normalize();
            profile.disabledReason = "";
            // A TARGET preset with a non-blank key drops profiles aimed at any other target; a
            // blank key keeps all of them.
            if (presetKind() == Kind.TARGET && !targetKey.isBlank() && !targetKey.equals(profile.targetKey())) continue;
            clean.add(profile);
        }
        profiles = clean;
        // SET presets take their requirements from the document's profiles; TARGET presets take
        // them from the top-level list.
        requiredMods = requiredMods(presetKind() == Kind.SET && document != null ? document.profiles : profiles);
    }

    /**
     * Lower-cases and replaces disallowed chars with `_`, e.g. ` My Set! ` becomes `my_set_`; the
     * fallback applies when the result is blank, and the 64-char cap applies after it.
     */
    public static String cleanPresetId(String value, String fallback) {
        String clean = value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        if (clean.isBlank()) clean = fallback;
        return clean.substring(0, Math.min(64, clean.length()));
    }

    private static String cleanName(String value, String fallback) {
        String clean = value == null ? "" : value.trim();
        if (clean.isBlank()) clean = fallback;
        return clean.substring(0, Math.min(128, clean.length()));
    }

    /**
     * Collects mod namespaces in first-seen order without duplicates; the `minecraft` namespace is
     * never added.
     */
    private static List<String> requiredMods(List<SpawnProfile> profiles) {
        Set<String> mods = new LinkedHashSet<>();
        if (profiles == null) return new ArrayList<>();
        for (SpawnProfile profile : profiles) {
            if (profile == null) continue;
            if (profile.squad != null) {
                // Recurses on the profile each squad member yields, so members' own equipment and
                // targets count too.
                for (SquadSettings.Member member : profile.squad.members) mods.addAll(requiredMods(List.of(member.profile(profile))));
            }
            if (profile.equipment != null && profile.equipment.slots != null) {
                for (EquipmentSettings.SlotRule slot : profile.equipment.slots.values()) {
                    // Only slots in SET mode contribute item namespaces.
                    if (slot == null || !"SET".equals(slot.mode)) continue;
                    for (EquipmentSettings.Choice choice : slot.pool) {
                        int colon = choice.item.indexOf(':');
                        // `colon > 0` skips items without a namespace or starting with `:`.
                        if (colon > 0 && !choice.item.startsWith("minecraft:")) mods.add(choice.item.substring(0, colon));
                    }
                }
            }
            // NPC template targets always add `lorvifen_rpg_maker`, plus the template reference's
            // namespace when it has one.
            if (profile.kind() == SpawnTargetKind.NPC_TEMPLATE) {
                mods.add("lorvifen_rpg_maker");
                int colon = profile.npcTemplateId.indexOf(':');
                if (colon > 0) mods.add(profile.npcTemplateId.substring(0, colon));
            } else if (profile.kind() == SpawnTargetKind.CUSTOM_NPC_CLONE) {
                mods.add("unsupported_legacy_npc_source");
            } else {
                int colon = profile.entityId.indexOf(':');
                // An entity ID without a namespace counts as `minecraft`; `examplemod:wolf` adds
                // `examplemod`.
                String namespace = colon > 0 ? profile.entityId.substring(0, colon) : "minecraft";
                if (!"minecraft".equals(namespace) && !"spawncontrol_vehicle".equals(namespace)) mods.add(namespace);
            }
        }
        return new ArrayList<>(mods);
    }

}
