/*
 * Builds the editor's EditorSnapshot for one server level. It copies the stored document, store
 * issues, counter stats, presets, dimension ids and biome and structure choices. It then lists
 * spawnable registry entities and vehicle templates, and finally hands off to NpcTemplateTargets.
 * Profile counts are tallied from the same document snapshot before entries are built, so each
 * entry's linkedProfiles and nativePolicy match the documentJson sent with it. Entity entries are
 * sorted by mod id, then id.
 */
package net.lorvifen.spawncontrol.catalog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorvifen.spawncontrol.api.SpawnTargetKind;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateTargets;
import net.lorvifen.spawncontrol.compat.vehicle.ImmersiveVehicleCatalog;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.condition.SpawnLocations;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.persistence.SpawnPresetStore;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;

public final class CatalogService {
    /**
     * Entity ids that support() reports as EXPERIMENTAL instead of SUPPORTED.
     */
    private static final Set<String> EXPERIMENTAL = Set.of(
            "minecraft:ender_dragon",
            "minecraft:wither",
            "minecraft:warden"
    );

    private CatalogService() {
    }

    public static EditorSnapshot buildSnapshot(ServerLevel level) {
        // Taken once and reused for the JSON, native policies and profile counts, so the snapshot
        // reflects a single state of the store.
        SpawnControlDocument document = SpawnControlStore.snapshot();
        EditorSnapshot snapshot = new EditorSnapshot();
        snapshot.documentJson = document.toJson();
        snapshot.issues.addAll(SpawnControlStore.issues());
        snapshot.stats = SpawnCounterService.describe();
        for (SpawnPresetStore.Descriptor descriptor : SpawnPresetStore.list(level.getServer())) {
            EditorSnapshot.PresetEntry entry = new EditorSnapshot.PresetEntry();
            entry.kind = descriptor.kind();
            entry.id = descriptor.id();
            entry.displayName = descriptor.displayName();
            entry.targetKey = descriptor.targetKey();
            entry.requiredMods.addAll(descriptor.requiredMods());
            snapshot.presets.add(entry);
        }
        level.getServer().levelKeys().stream().map(ResourceKey::identifier).map(Identifier::toString).sorted()
                .forEach(snapshot.dimensionIds::add);
        level.registryAccess().lookupOrThrow(Registries.BIOME).keySet().stream().map(Identifier::toString).sorted()
                .forEach(snapshot.biomeIds::add);
        // Biome and structure lists end up as whatever SpawnLocations.choices builds from the
        // level's registries.
        snapshot.biomeIds = SpawnLocations.choices(level.registryAccess().lookupOrThrow(Registries.BIOME));
        snapshot.structureIds = SpawnLocations.choices(level.registryAccess().lookupOrThrow(Registries.STRUCTURE));

        Map<String, Integer> entityProfileCounts = new HashMap<>();
        Map<String, Integer> cloneProfileCounts = new HashMap<>();
        // ENTITY_TYPE profiles are counted by entity id: two profiles for minecraft:zombie give it
        // 2. Profiles of any other kind are keyed as tab, a colon, then name.
        for (SpawnProfile profile : document.profiles) {
            if (profile.kind() == SpawnTargetKind.ENTITY_TYPE) {
                entityProfileCounts.merge(profile.entityId, 1, Integer::sum);
            } else {
                cloneProfileCounts.merge(profile.cloneTab + ":" + profile.cloneName, 1, Integer::sum);
            }
        }

        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> registryEntry : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            Identifier id = registryEntry.getKey().identifier();
            EntityType<?> type = registryEntry.getValue();
            // Custom NPC entities are left out here, and every other type must pass
            // SpawnCatalogFilter, which can create a probe instance the first time a type is seen.
            if ("customnpcs".equals(id.getNamespace()) || !SpawnCatalogFilter.includes(type, level)) {
                continue;
            }
            EditorSnapshot.EntityEntry entry = new EditorSnapshot.EntityEntry();
            entry.id = id.toString();
            entry.translationKey = type.getDescriptionId();
            entry.modId = id.getNamespace();
            // Uses the Fabric mod metadata name for the namespace. If no mod container has that
            // id, the namespace itself is shown.
            entry.modName = FabricLoader.getInstance().getModContainer(entry.modId).map(container -> container.getMetadata().getName()).orElse(entry.modId);
            entry.entityClass = "runtime-checked";
            entry.category = type.getCategory().getName();
            entry.support = support(id);
            // True whenever the type has any placement type other than NO_RESTRICTIONS.
            entry.nativePlacementRegistered = SpawnPlacements.getPlacementType(type) != SpawnPlacementTypes.NO_RESTRICTIONS;
            entry.nativePolicy = document.nativePolicy(entry.id).name();
            // Types with no profiles get 0.
            entry.linkedProfiles = entityProfileCounts.getOrDefault(entry.id, 0);
            snapshot.entities.add(entry);
        }
        // If a vehicle template has an Immersive Vehicles pack entry, the entry uses the pack's
        // name and the "mts" mod id. Otherwise the mod id is the namespace of the entity type the
        // template's payload resolves to, and the name falls back to the template id.
        for (String vehicleId : VehicleSpawnSupport.templates()) {
            EditorSnapshot.EntityEntry entry = new EditorSnapshot.EntityEntry();
            entry.id = vehicleId;
            ImmersiveVehicleCatalog.Entry pack = ImmersiveVehicleCatalog.entry(vehicleId);
            entry.translationKey = pack == null ? vehicleId : pack.name();
            entry.modId = pack == null
                    ? net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(VehicleSpawnSupport.type(VehicleSpawnSupport.payload(vehicleId))).getNamespace()
                    : "mts";
            entry.modName = pack == null ? entry.modId : "Immersive Vehicles";
            entry.entityClass = pack == null ? "vehicle-template" : "vehicle-pack";
            entry.category = "misc";
            // Vehicle entries are always marked SUPPORTED and never get the native placement flag,
            // so it stays false.
            entry.support = "SUPPORTED";
            entry.nativePolicy = document.nativePolicy(vehicleId).name();
            entry.linkedProfiles = entityProfileCounts.getOrDefault(vehicleId, 0);
            snapshot.entities.add(entry);
        }
        // Sorting happens before NpcTemplateTargets.appendCatalog is called.
        snapshot.entities.sort(Comparator.comparing((EditorSnapshot.EntityEntry entry) -> entry.modId).thenComparing(entry -> entry.id));
        NpcTemplateTargets.appendCatalog(snapshot, document);
        return snapshot;
    }

    /**
     * Checks are ordered: the customnpcs namespace gives ADAPTER_REQUIRED, a listed id such as
     * minecraft:warden gives EXPERIMENTAL, and anything else gives SUPPORTED.
     */
    private static String support(Identifier id) {
        String value = id.toString();
        if ("customnpcs".equals(id.getNamespace())) {
            return "ADAPTER_REQUIRED";
        }
        if (EXPERIMENTAL.contains(value)) {
            return "EXPERIMENTAL";
        }
        return "SUPPORTED";
    }
}
