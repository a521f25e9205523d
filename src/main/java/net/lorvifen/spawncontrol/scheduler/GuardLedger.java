/*
 * Records, per site key, which spawned entities still hold the site and the tick at which it may
 * be used again, stored as world saved data. Callers claim a key with reserve, then either
 * cancelReservation or occupy with the member ids. release drops destroyed members and starts the
 * key's cooldown once none remain. Reservations stay in memory only.
 */
package net.lorvifen.spawncontrol.scheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.lorvifen.spawncontrol.spawner.SpawnerAccess;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class GuardLedger extends SavedData {
    private static final SavedDataType<GuardLedger> TYPE = new SavedDataType<>(
            Identifier.withDefaultNamespace("spawn_control_guards"),
            GuardLedger::new,
            CompoundTag.CODEC.xmap(GuardLedger::load, g -> g.save(new CompoundTag(), null)),
            null
    );

    public static GuardLedger get(ServerLevel level) {
        // The ledger is always fetched from the overworld's data storage, so every dimension
        // shares one set of keys.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    private final Set<String> pending = new HashSet<>();
    private final Map<String, Set<UUID>> sites = new HashMap<>();
    private final Map<String, Long> ready = new HashMap<>();
    private final Map<String, Integer> delays = new HashMap<>();

    /**
     * A key with no record is available at once, since its ready tick defaults to 0 and its member
     * set to empty.
     */
    public boolean available(String key, long tick) {
        return !pending.contains(key)
                && sites.getOrDefault(key, Set.of()).isEmpty()
                && tick >= ready.getOrDefault(key, 0L);
    }

    public boolean reserve(String key, long tick) {
        if (!available(key, tick)) return false;
        // Marking a key pending does not call setDirty because the pending set is never saved, so
        // a restart drops unfinished reservations.
        pending.add(key);
        return true;
    }

    public void cancelReservation(String key) {
        pending.remove(key);
    }

    public void occupy(String key, List<UUID> members, int delay) {
        pending.remove(key);
        sites.put(key, new HashSet<>(members));
        delays.put(key, delay);
        // Dropping the ready tick means the cooldown only starts once release empties the set;
        // with an empty member list the key is available again immediately.
        ready.remove(key);
        setDirty();
    }

    /**
     * Only destroying removals such as kills or discards free a slot; entities unloaded with their
     * chunk or changing dimension keep their place.
     */
    public static void removed(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)
                || entity.getRemovalReason() == null
                || !entity.getRemovalReason().shouldDestroy()) {
            return;
        }
        get(level).release(entity.getUUID(), level.getGameTime());
    }

    public void release(UUID entityId, long tick) {
        for (Map.Entry<String, Set<UUID>> row : sites.entrySet()) {
            if (!row.getValue().remove(entityId)) continue;
            if (row.getValue().isEmpty()) {
                // The cooldown runs from the tick the last member goes, e.g. tick 5000 with delay
                // 600 gives ready 5600; emptied rows stay in the map.
                ready.put(row.getKey(), tick + delays.getOrDefault(row.getKey(), 1200));
            }
            setDirty();
        }
    }

    public static GuardLedger load(CompoundTag tag) {
        GuardLedger result = new GuardLedger();
        // Tag types 10 and 8 select compound rows and string member ids; unparseable ids are
        // dropped so one bad entry does not lose the whole row.
        ListTag rows = PortNbt.list(tag, "Sites", 10);
        for (int i = 0; i < rows.size(); i++) {
            CompoundTag row = (CompoundTag) rows.get(i);
            String key = row.getStringOr("Key", "");
            Set<UUID> members = new HashSet<>();
            ListTag list = PortNbt.list(row, "Members", 8);
            for (int j = 0; j < list.size(); j++) {
                try {
                    members.add(UUID.fromString(SpawnerAccess.tagString(list.get(j))));
                } catch (IllegalArgumentException ignored) {
                    // malformed member ids are skipped
                }
            }
            result.sites.put(key, members);
            result.ready.put(key, row.getLongOr("Ready", 0L));
            result.delays.put(key, row.getIntOr("Delay", 1200));
        }
        return result;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag rows = new ListTag();
        for (Map.Entry<String, Set<UUID>> site : sites.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putString("Key", site.getKey());
            row.putLong("Ready", ready.getOrDefault(site.getKey(), 0L));
            row.putInt("Delay", delays.getOrDefault(site.getKey(), 1200));
            ListTag members = new ListTag();
            site.getValue().forEach(id -> members.add(StringTag.valueOf(id.toString())));
            row.put("Members", members);
            rows.add(row);
        }
        tag.put("Sites", rows);
        return tag;
    }
}
