/*
 * Describes one spawn rule. It covers what to spawn (an entity type, an NPC template, or a clone
 * chosen by tab and name) and where and when it may appear. It also sets how often and in what
 * group size it spawns, the caps on counts at several scopes, and despawn behaviour. `normalize`
 * clamps numeric fields into fixed ranges, canonicalizes IDs and selectors, and swaps inverted
 * ranges. It also disables profiles whose target reference is unusable, returning readable issue
 * strings for the caller to report. `copy` gives an independent deep copy, including the transient
 * disabled reason.
 */
package net.lorvifen.spawncontrol.profile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorvifen.spawncontrol.api.SpawnTargetKind;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateTargets;

public final class SpawnProfile {
    public String id = "new_spawn_profile";
    public String displayName = "New Spawn Profile";
    /**
     * Defaults to false, so a new profile starts disabled.
     */
    public boolean enabled;
    public int priority = 100;

    public String targetKind = SpawnTargetKind.ENTITY_TYPE.name();
    public String entityId = "minecraft:zombie";
    public int cloneTab = 1;
    public String cloneName = "";
    public String npcTemplateId = "";
    public String notes = "";
    public EquipmentSettings equipment = new EquipmentSettings();
    public SquadSettings squad = new SquadSettings();

    public List<String> dimensionIds = new ArrayList<>();
    public List<String> biomeIds = new ArrayList<>();
    public List<String> excludedBiomes = new ArrayList<>();
    public List<String> structures = new ArrayList<>();
    public List<String> excludedStructures = new ArrayList<>();
    public boolean oneSquadPerStructure = true;
    public int structureRespawnTicks = 1200;
    public int minY = -64;
    public int maxY = 320;
    public int minLight = 0;
    public int maxLight = 15;
    public int startTime = 0;
    public int endTime = 23999;
    public double minPlayerDistance = 24.0D;
    public double maxPlayerDistance = 96.0D;

    public double chance = 0.25D;
    public int intervalTicks = 200;
    public int groupMin = 1;
    public int groupMax = 1;
    public int spawnRadius = 64;
    public int positionAttempts = 8;
    public String placement = "SURFACE";

    public int profileCap = 16;
    public int targetCap = 48;
    public String sharedGroup = "";
    public int sharedGroupCap = 64;
    public int playerCap = 24;
    public int chunkCap = 8;
    public int dimensionCap = 128;
    public int serverCap = 256;

    public boolean persistent;
    public int maxLifetimeTicks;
    public boolean despawnWhenNoPlayer = true;
    public int noPlayerDespawnTicks = 1200;

    /**
     * Transient, so Gson neither writes nor reads it; it lives only in memory after `normalize` or
     * a copy.
     */
    public transient String disabledReason = "";

    public SpawnTargetKind kind() {
        return SpawnTargetKind.parse(targetKind);
    }

    /**
     * Keys identify what a profile spawns, e.g. `clone:1:Guard` for tab 1 and name `Guard`, or
     * `entity:minecraft:zombie` for entity ID `Zombie`.
     */
    public String targetKey() {
        if (kind() == SpawnTargetKind.NPC_TEMPLATE) return NpcTemplateTargets.key(npcTemplateId);
        return kind() == SpawnTargetKind.CUSTOM_NPC_CLONE
                ? "clone:" + cloneTab + ":" + cleanText(cloneName, "")
                : "entity:" + cleanResource(entityId, "minecraft:zombie");
    }

    /**
     * Lists are copied into new ArrayLists and the nested settings through their own `copy`, so
     * the copy shares no mutable list or settings object with this profile.
     */
    public SpawnProfile copy() {
        SpawnProfile copy = new SpawnProfile();
        copy.id = id; copy.displayName = displayName; copy.enabled = enabled; copy.priority = priority;
        copy.targetKind = targetKind; copy.entityId = entityId; copy.cloneTab = cloneTab;
        copy.cloneName = cloneName; copy.npcTemplateId = npcTemplateId; copy.notes = notes;
        copy.equipment = equipment == null ? new EquipmentSettings() : equipment.copy();
        copy.squad = squad == null ? new SquadSettings() : squad.copy();
        copy.dimensionIds = new ArrayList<>(dimensionIds == null ? List.of() : dimensionIds);
        copy.biomeIds = new ArrayList<>(biomeIds == null ? List.of() : biomeIds);
        copy.excludedBiomes = new ArrayList<>(excludedBiomes == null ? List.of() : excludedBiomes);
        copy.structures = new ArrayList<>(structures == null ? List.of() : structures);
        copy.excludedStructures = new ArrayList<>(excludedStructures == null ? List.of() : excludedStructures);
        copy.oneSquadPerStructure = oneSquadPerStructure; copy.structureRespawnTicks = structureRespawnTicks;
        copy.minY = minY; copy.maxY = maxY; copy.minLight = minLight; copy.maxLight = maxLight;
        copy.startTime = startTime; copy.endTime = endTime; copy.minPlayerDistance = minPlayerDistance;
        copy.maxPlayerDistance = maxPlayerDistance; copy.chance = chance; copy.intervalTicks = intervalTicks;
        copy.groupMin = groupMin; copy.groupMax = groupMax; copy.spawnRadius = spawnRadius;
        copy.positionAttempts = positionAttempts; copy.placement = placement; copy.profileCap = profileCap;
        copy.targetCap = targetCap; copy.sharedGroup = sharedGroup; copy.sharedGroupCap = sharedGroupCap;
        copy.playerCap = playerCap; copy.chunkCap = chunkCap; copy.dimensionCap = dimensionCap;
        copy.serverCap = serverCap; copy.persistent = persistent; copy.maxLifetimeTicks = maxLifetimeTicks;
        copy.despawnWhenNoPlayer = despawnWhenNoPlayer; copy.noPlayerDespawnTicks = noPlayerDespawnTicks;
        copy.disabledReason = disabledReason;
        return copy;
    }

    public List<String> normalize() {
        List<String> issues = new ArrayList<>();
        // The ID is cleaned first because `displayName` falls back to it and every issue string is
        // prefixed with it.
        id = cleanId(id, "new_spawn_profile"); displayName = cleanText(displayName, id);
        targetKind = kind().name();
        entityId = cleanResource(entityId, "minecraft:zombie");
        cloneTab = clamp(cloneTab, 0, 9); cloneName = cleanText(cloneName, "");
        npcTemplateId = npcTemplateId == null ? "" : npcTemplateId.trim(); notes = clean(notes, 4096);
        if (equipment == null) equipment = new EquipmentSettings(); if (squad == null) squad = new SquadSettings();
        equipment.normalize(); squad.normalize();
        dimensionIds = cleanResources(dimensionIds); biomeIds = cleanSelectors(biomeIds);
        excludedBiomes = cleanSelectors(excludedBiomes); structures = cleanSelectors(structures);
        excludedStructures = cleanSelectors(excludedStructures);
        structureRespawnTicks = clamp(structureRespawnTicks, 20, 1_728_000);
        minY = clamp(minY, -2032, 2032); maxY = clamp(maxY, -2032, 2032);
        // Inverted bounds are swapped rather than rejected, e.g. minY 100 and maxY 10 become
        // 10..100, and an issue is reported.
        if (minY > maxY) { int old = minY; minY = maxY; maxY = old; issues.add(id + ": swapped inverted Y range"); }
        minLight = clamp(minLight, 0, 15); maxLight = clamp(maxLight, 0, 15);
        if (minLight > maxLight) { int old = minLight; minLight = maxLight; maxLight = old; issues.add(id + ": swapped inverted light range"); }
        // Times wrap into a single day, e.g. -1000 becomes 23000 and 24000 becomes 0; start may
        // stay after end.
        startTime = floorMod(startTime, 24_000); endTime = floorMod(endTime, 24_000);
        minPlayerDistance = clamp(minPlayerDistance, 0.0D, 512.0D);
        // Uses the already clamped minimum as the lower bound, so min 100 with max 50 yields max
        // 100.
        maxPlayerDistance = clamp(maxPlayerDistance, minPlayerDistance, 2048.0D);
        chance = clamp(chance, 0.0D, 1.0D); intervalTicks = clamp(intervalTicks, 20, 72_000);
        // `groupMax` is clamped after `groupMin` and is never below it.
        groupMin = clamp(groupMin, 1, 64); groupMax = clamp(groupMax, groupMin, 64);
        spawnRadius = clamp(spawnRadius, 8, 256); positionAttempts = clamp(positionAttempts, 1, 64);
        // Only CAVE, AIR and WATER are kept (upper-cased, so `cave` works); anything else becomes
        // SURFACE.
        placement = switch (cleanText(placement, "SURFACE").toUpperCase(Locale.ROOT)) { case "CAVE", "AIR", "WATER" -> cleanText(placement, "SURFACE").toUpperCase(Locale.ROOT); default -> "SURFACE"; };
        profileCap = clamp(profileCap, 1, 10_000); targetCap = clamp(targetCap, 1, 10_000);
        sharedGroup = cleanId(sharedGroup, ""); sharedGroupCap = clamp(sharedGroupCap, 1, 10_000);
        playerCap = clamp(playerCap, 1, 10_000); chunkCap = clamp(chunkCap, 1, 1024);
        dimensionCap = clamp(dimensionCap, 1, 100_000); serverCap = clamp(serverCap, 1, 100_000);
        // A lifetime of 0 is allowed, while the no-player delay is at least 20 ticks.
        maxLifetimeTicks = clamp(maxLifetimeTicks, 0, 1_728_000); noPlayerDespawnTicks = clamp(noPlayerDespawnTicks, 20, 1_728_000);
        // These checks only ever turn `enabled` off; `normalize` never re-enables a profile.
        if (kind() == SpawnTargetKind.CUSTOM_NPC_CLONE && cloneName.isBlank()) {
            enabled = false;
            disabledReason = "MISSING CLONE NAME";
            issues.add(id + ": clone name is empty; profile disabled");
        }
        if (kind() == SpawnTargetKind.NPC_TEMPLATE && !NpcTemplateTargets.validReference(npcTemplateId)) {
            enabled = false;
            disabledReason = "editor.drm_spawn_control.template.invalid";
            issues.add(id + ": invalid NPC template reference; profile disabled");
        }
        return issues;
    }

    /**
     * The fallback goes through the same lower-casing and replacement as the value, e.g. `My
     * Zombie!` becomes `my_zombie_`; the 96-char cap applies last.
     */
    public static String cleanId(String value, String fallback) {
        String clean = cleanText(value, fallback).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.:-]", "_");
        return clean.isBlank() ? fallback : clean.substring(0, Math.min(clean.length(), 96));
    }

    /**
     * Adds the `minecraft:` namespace when no colon is present, e.g. `Zombie` becomes
     * `minecraft:zombie`; `/` is allowed for paths, and the 256-char cap applies after the prefix.
     */
    public static String cleanResource(String value, String fallback) {
        String clean = cleanText(value, fallback).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./:-]", "_");
        if (!clean.contains(":")) clean = "minecraft:" + clean;
        return clean.substring(0, Math.min(clean.length(), 256));
    }

    /**
     * Unlike the other cleaners, this throws on bad input, so one bad entry makes `normalize`, and
     * any `fromJson` calling it, fail.
     */
    private static List<String> cleanSelectors(List<String> input) {
        if (input == null) return new ArrayList<>();
        if (input.size() > 256) throw new IllegalArgumentException("too many location selectors");
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String raw : input) {
            if (raw == null || raw.isBlank()) continue;
            String value = raw.trim().toLowerCase(Locale.ROOT);
            // Tags keep their `#`, e.g. `#is_forest` becomes `#minecraft:is_forest` and `forest`
            // becomes `minecraft:forest`.
            if (!value.contains(":")) value = value.startsWith("#") ? "#minecraft:" + value.substring(1) : "minecraft:" + value;
            // Exactly one colon is allowed, so `a:b:c` is rejected.
            if (!value.matches("#?[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new IllegalArgumentException("invalid location selector: " + value);
            result.add(value);
        }
        return new ArrayList<>(result);
    }

    private static List<String> cleanResources(List<String> input) {
        Set<String> result = new LinkedHashSet<>();
        // Blank entries are skipped and duplicates that clean to the same ID are kept once, in
        // first-seen order.
        if (input != null) for (String value : input) if (value != null && !value.isBlank()) result.add(cleanResource(value, "minecraft:overworld"));
        return new ArrayList<>(result);
    }

    private static String cleanText(String value, String fallback) {
        String clean = value == null ? "" : value.trim();
        return clean.isBlank() ? fallback : clean;
    }

    /**
     * Only truncates; unlike `cleanText` it does not trim or apply a fallback.
     */
    private static String clean(String value, int limit) {
        String clean = value == null ? "" : value;
        return clean.length() <= limit ? clean : clean.substring(0, limit);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Same result as Math.floorMod for a positive divisor: the result is always in 0..divisor-1.
     */
    private static int floorMod(int value, int divisor) {
        int result = value % divisor;
        return result < 0 ? result + divisor : result;
    }

}
