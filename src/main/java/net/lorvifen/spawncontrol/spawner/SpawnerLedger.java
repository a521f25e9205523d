/*
 * Records, for each owner UUID, the set of entity UUIDs spawned for it, and persists that map as
 * world saved data. get always fetches the copy kept in the overworld's data storage, so every
 * dimension shares one ledger. An owner must be registered before add accepts entities for it.
 * Each call that actually changes the map marks the data dirty, so it is written on the next save.
 * load and save mirror each other: an "Owners" list of compounds, each with an "Id" string and an
 * "Entities" list of strings.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SpawnerLedger extends SavedData {
    /**
     * With nothing stored the type makes a fresh ledger; otherwise the compound tag is turned into
     * a ledger by load and written back through save.
     */
    private static final SavedDataType<SpawnerLedger> TYPE = new SavedDataType<>(Identifier.withDefaultNamespace("drm_spawner_owners"),
            SpawnerLedger::new, CompoundTag.CODEC.xmap(SpawnerLedger::load, value -> value.save(new CompoundTag(), null)), null);
    private final Map<UUID, Set<UUID>> owners = new HashMap<>();

    public static SpawnerLedger get(ServerLevel level) {
        return level.getServer().getLevel(Level.OVERWORLD).getDataStorage().computeIfAbsent(TYPE);
    }
    private void dirty() { setDirty(); }
    /**
     * putIfAbsent returns null only when the owner was new, so registering a known owner keeps its
     * set and leaves the data clean.
     */
    public void register(UUID owner) { if (owners.putIfAbsent(owner, new HashSet<>()) == null) dirty(); }
    public boolean exists(UUID owner) { return owners.containsKey(owner); }
    /**
     * An unregistered owner counts as zero.
     */
    public int count(UUID owner) { return owners.getOrDefault(owner, Set.of()).size(); }
    public boolean add(UUID owner, UUID entity) {
        // Returns false, without marking dirty, when the owner is unregistered or the entity is
        // already in its set.
        Set<UUID> set = owners.get(owner); if (set == null || !set.add(entity)) return false; dirty(); return true;
    }
    public boolean remove(UUID owner, UUID entity) {
        Set<UUID> set = owners.get(owner); if (set == null || !set.remove(entity)) return false; dirty(); return true;
    }
    public void delete(UUID owner) { if (owners.remove(owner) != null) dirty(); }

    public static SpawnerLedger load(CompoundTag tag) {
        SpawnerLedger result = new SpawnerLedger();
        // 10 and 8 are the NBT type ids for compound and string.
        ListTag list = PortNbt.list(tag, "Owners", 10);
        for (int i = 0; i < list.size(); i++) {
            // UUID.fromString throws on a malformed id, so one bad row aborts the whole load.
            CompoundTag row = (CompoundTag) list.get(i); UUID id = UUID.fromString(row.getStringOr("Id", ""));
            Set<UUID> entities = new HashSet<>(); ListTag values = PortNbt.list(row, "Entities", 8);
            for (int j = 0; j < values.size(); j++) entities.add(UUID.fromString(SpawnerAccess.tagString(values.get(j))));
            result.owners.put(id, entities);
        }
        return result;
    }
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : owners.entrySet()) {
            CompoundTag row = new CompoundTag(); row.putString("Id", entry.getKey().toString()); ListTag values = new ListTag();
            for (UUID id : entry.getValue()) values.add(StringTag.valueOf(id.toString()));
            row.put("Entities", values); list.add(row);
        }
        tag.put("Owners", list); return tag;
    }
}
