/*
 * Turns a spawn source into a Prepared recipe, which then builds and finishes each spawned entity.
 * A source can be a registry entity id, a saved vehicle template, an NPC template or a clone
 * template. Clone support is reached only through reflection: the methods are looked up once in Dw
 * and reused. list gives pickers the choices each source offers. Prepared recipes are kept in a
 * shared least-recently-used cache, bounded by entry count and by estimated bytes, which
 * clearCache empties.
 */
package net.lorvifen.spawncontrol.spawner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lorvifen.spawncontrol.compat.npc.NpcActorSpawnBridge;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateSpawnBridge;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class SpawnerSources {
    public record Choice(String id, String label) {
    }

    /**
     * The entity is built from the template snapshot when one is present, and otherwise from the
     * type plus optional saved NBT. warfare marks clones that need the extra reflective hooks.
     */
    public record Prepared(EntityType<?> type, CompoundTag payload, boolean warfare, NpcTemplateSpawnBridge.Snapshot template) {
        public Prepared(EntityType<?> type, CompoundTag payload, boolean warfare) {
            this(type, payload, warfare, null);
        }

        /**
         * The steps run in order. The entity gets a fresh random UUID, so repeated spawns from one
         * cached recipe never share an id, and it is placed with zero rotation and zero motion.
         * Mobs lose any target and become persistent. If any step fails, the half-built entity is
         * discarded before the error is rethrown.
         */
        public Entity create(ServerLevel level, double x, double y, double z) throws ReflectiveOperationException {
            Entity entity = template != null ? template.create(level) : VehicleSpawnSupport.create(type, payload, level);
            if (entity == null || entity instanceof Player) {
                throw new IllegalArgumentException("source_invalid");
            }
            try {
                entity.setUUID(UUID.randomUUID());
                entity.snapTo(x, y, z, 0, 0);
                entity.setDeltaMovement(new Vec3(0, 0, 0));
                if (entity instanceof Mob mob) {
                    mob.setTarget(null);
                    mob.setPersistenceRequired();
                }
                SpawnerNpc.prepare(entity, x, y, z);
                if (warfare && entity instanceof LivingEntity living) {
                    Dw.clear.invoke(null, living);
                }
                return entity;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                entity.discard();
                throw error;
            }
        }

        /**
         * Call after create. finalizeSpawn runs only for plain registry types; entities rebuilt
         * from a template or from saved NBT skip it and keep their stored state.
         */
        public void finalizeAt(ServerLevel level, Entity entity, BlockPos position) throws ReflectiveOperationException {
            if (template == null && payload == null && entity instanceof Mob mob) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(position), EntitySpawnReason.SPAWNER, null);
            }
            if (warfare && entity instanceof LivingEntity living) {
                Dw.prepare.invoke(null, living);
            }
            NpcActorSpawnBridge.prepare(entity);
            NpcActorSpawnBridge.setHome(entity, position);
        }
    }

    private SpawnerSources() {
    }

    /**
     * Reads source, target and cloneTab from the definition and treats them as one entry of weight
     * 1.
     */
    public static Prepared prepare(SpawnerDefinition d) throws ReflectiveOperationException {
        return prepare(new SpawnerPool.Entry(d.string("source"), d.string("target"), d.integer("cloneTab"), 1));
    }

    /**
     * The checks run in a fixed order: NPC templates first, then entity ids that name a vehicle
     * template, then plain entity ids, then clone templates. Any other kind, such as cnpc_clone,
     * is refused. A plain id must name a summonable type outside this mod's own namespace, and one
     * that does not need a vehicle template.
     */
    public static Prepared prepare(SpawnerPool.Entry entry) throws ReflectiveOperationException {
        String target = entry.id();
        if ("npc_template".equals(entry.kind())) {
            NpcTemplateSpawnBridge.Snapshot snapshot = NpcTemplateSpawnBridge.prepare(target);
            return new Prepared(snapshot.type(), null, false, snapshot);
        }
        if ("entity".equals(entry.kind()) && VehicleSpawnSupport.isTemplate(target)) {
            CompoundTag tag = VehicleSpawnSupport.payload(target);
            return new Prepared(VehicleSpawnSupport.type(tag), tag, false);
        }
        if (!Set.of("entity", "dw_clone").contains(entry.kind())) {
            throw new IllegalArgumentException("unsupported_legacy_source");
        }
        if ("entity".equals(entry.kind())) {
            Identifier id = Identifier.parse(target);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type == null || !type.canSummon() || id.toString().startsWith("drm_spawn_control:")) {
                throw new IllegalArgumentException("source_invalid");
            }
            if (VehicleSpawnSupport.requiresTemplate(type)) {
                throw new IllegalArgumentException("vehicle_template_required");
            }
            return new Prepared(type, null, false);
        }
        boolean dw = "dw_clone".equals(entry.kind());
        if (dw) {
            Dw.ensure();
            // Every mod the clone declares, apart from minecraft itself, must be loaded; otherwise
            // the spawn fails with the missing mod id.
            Object template = Dw.load.invoke(null, target);
            for (Object mod : (List<?>) Dw.required.invoke(template)) {
                String id = String.valueOf(mod);
                if (!"minecraft".equals(id) && !FabricLoader.getInstance().isModLoaded(id)) {
                    throw new IllegalArgumentException("missing_mod:" + id);
                }
            }
            CompoundTag nbt = (CompoundTag) Dw.sanitize.invoke(null, Dw.nbt.invoke(template), Dw.kind.invoke(template));
            // Strip identity, position and linkage data so each spawn is a fresh copy
            for (String key : List.of("UUID", "UUIDMost", "UUIDLeast", "Pos", "Motion", "Rotation", "Passengers", "Leash")) {
                nbt.remove(key);
            }
            // Spawner markers are removed under each data root, so a clone copied from a spawned
            // entity does not carry a spawner marker.
            for (String root : List.of("ForgeData", "NeoForgeData", "SpawnControlData")) {
                nbt.getCompoundOrEmpty(root).remove("drm_spawn_control:spawner");
            }
            for (String root : List.of("ForgeData", "NeoForgeData", "SpawnControlData")) {
                nbt.getCompoundOrEmpty(root).remove("lorvifen_rpg_maker:spawner");
            }
            // The type comes from the id in the cleaned NBT, and it passes the same summonable and
            // namespace checks as plain entity ids.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(nbt.getStringOr("id", ""))).orElse(null);
            if (type == null || !type.canSummon() || nbt.getStringOr("id", "").startsWith("drm_spawn_control:")) {
                throw new IllegalArgumentException("source_invalid");
            }
            return new Prepared(type, nbt, dw);
        }
        throw new IllegalArgumentException("unsupported_legacy_source");
    }

    /**
     * The npc_template branch returns early, so its choices keep the bridge's order and are
     * labelled "label [id]". Every other source is sorted by id, ignoring case. Sources other than
     * dw_clone get the filtered registry types, and only entity also adds saved vehicle templates.
     */
    public static List<Choice> list(String source, int tab) throws ReflectiveOperationException {
        List<Choice> result = new ArrayList<>();
        if ("npc_template".equals(source)) {
            return NpcTemplateSpawnBridge.list().stream().map(c -> new Choice(c.id(), c.label() + " [" + c.id() + "]")).toList();
        }
        if ("dw_clone".equals(source)) {
            Dw.ensure();
            for (Object summary : (List<?>) Dw.list.invoke(null)) {
                result.add(new Choice((String) Dw.summaryId.invoke(summary), (String) Dw.summaryName.invoke(summary)));
            }
        } else {
            for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                if (type != null && type.canSummon() && !VehicleSpawnSupport.requiresTemplate(type) && !id.toString().startsWith("drm_spawn_control:")) {
                    result.add(new Choice(id.toString(), id.toString()));
                }
            }
        }
        if ("entity".equals(source)) {
            for (String id : VehicleSpawnSupport.templates()) {
                result.add(new Choice(id, id));
            }
        }
        result.sort(Comparator.comparing(Choice::id, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    // Access-ordered, so the first key is always the least recently used one
    private static final LinkedHashMap<String, Prepared> CACHE = new LinkedHashMap<>(16, .75f, true);
    /**
     * SIZES matches CACHE key by key, and cacheBytes is the sum of its values. Both eviction and
     * clearCache keep all three in step.
     */
    private static final Map<String, Integer> SIZES = new HashMap<>();
    private static int cacheBytes;

    public static Prepared cached(SpawnerDefinition d) throws ReflectiveOperationException {
        return cached(new SpawnerPool.Entry(d.string("source"), d.string("target"), d.integer("cloneTab"), 1));
    }

    /**
     * The key is kind:tab:id, so the same id under two tabs is cached twice. Size is estimated
     * from the template's own figure, or as two bytes per character of the NBT text, or as 128
     * when there is no payload. A recipe over 2,000,000 bytes is refused and not cached.
     * Otherwise, least-recently-used entries are evicted until fewer than 64 remain and the bytes
     * fit under 8,000,000. For example, with 7,500,000 bytes cached and a 600,000-byte newcomer,
     * eviction runs until at most 7,400,000 bytes are left.
     */
    public static Prepared cached(SpawnerPool.Entry entry) throws ReflectiveOperationException {
        String key = entry.kind() + ":" + entry.tab() + ":" + entry.id();
        Prepared result = CACHE.get(key);
        if (result != null) {
            return result;
        }
        result = prepare(entry);
        int size = result.template != null ? result.template.estimatedBytes()
                : result.payload == null ? 128 : result.payload.toString().length() * 2;
        if (size > 2_000_000) {
            throw new IllegalArgumentException("clone_size");
        }
        while (!CACHE.isEmpty() && (CACHE.size() >= 64 || cacheBytes + size > 8_000_000)) {
            String first = CACHE.keySet().iterator().next();
            CACHE.remove(first);
            cacheBytes -= SIZES.remove(first);
        }
        CACHE.put(key, result);
        SIZES.put(key, size);
        cacheBytes += size;
        return result;
    }

    public static void clearCache() {
        CACHE.clear();
        SIZES.clear();
        cacheBytes = 0;
    }

    private static final class Dw {
        /**
         * Static handles shared by every later prepare, list and Prepared call once they are
         * resolved.
         */
        private static Method load, list, required, nbt, summaryId, summaryName, prepare, clear, kind, sanitize;

        /**
         * Checks on every call that the mod is loaded, then resolves the methods only while load
         * is still null.
         */
        static void ensure() throws ReflectiveOperationException {
            if (!FabricLoader.getInstance().isModLoaded("lorvifen_warfare")) {
                throw new IllegalArgumentException("missing_mod:lorvifen_warfare");
            }
            if (load != null) {
                return;
            }
            Class<?> storage = Class.forName("net.lorvifen.tacznpcfire.EntityCloneStorage");
            Class<?> template = Class.forName("net.lorvifen.tacznpcfire.EntityCloneTemplate");
            Class<?> summary = Class.forName("net.lorvifen.tacznpcfire.EntityCloneSummary");
            list = storage.getMethod("list");
            required = template.getMethod("requiredMods");
            nbt = template.getMethod("entityNbt");
            kind = template.getMethod("kind");
            sanitize = Class.forName("net.lorvifen.tacznpcfire.EntityCloneSanitizer").getMethod("sanitize", CompoundTag.class, Class.forName("net.lorvifen.tacznpcfire.EntityCloneKind"));
            summaryId = summary.getMethod("templateId");
            summaryName = summary.getMethod("name");
            prepare = Class.forName("net.lorvifen.tacznpcfire.TaczNpcFireMod").getMethod("prepareClonedNpc", LivingEntity.class);
            // getDeclaredMethod also finds non-public methods, and setAccessible lets this one be
            // invoked from outside its class.
            clear = Class.forName("net.lorvifen.tacznpcfire.MercenaryTestService").getDeclaredMethod("clearCloneRuntimeMarkers", LivingEntity.class);
            clear.setAccessible(true);
            // Assigned last: it marks the lookup as complete
            load = storage.getMethod("load", String.class);
        }
    }
}
