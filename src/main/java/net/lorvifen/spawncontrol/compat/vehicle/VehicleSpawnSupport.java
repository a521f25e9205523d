/*
 * Saves whole vehicle entities as NBT templates and spawns them again. attach records the server,
 * loads JSON template files from its "vehicles" directory into TEMPLATES, and clears the caches.
 * The gamemaster command added by register lists, reloads and saves templates. Spawning takes two
 * steps: create builds the entity from a sanitized payload and stores its template metadata in
 * PENDING, then place applies the stored rotation and bounding box to the entity. All state is
 * static and shared (activeServer, TEMPLATES, DIRECT, PENDING); attach and detach reset it, and
 * serverRegistries throws until attach has run.
 */
package net.lorvifen.spawncontrol.compat.vehicle;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.persistence.SpawnControlPaths;
import net.lorvifen.spawncontrol.platform.PortNbt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Optional complete-vehicle persistence. */
public final class VehicleSpawnSupport {
    /**
     * Template ids are this prefix plus the file name without ".json", so "jeep.json" becomes
     * "spawncontrol_vehicle:jeep".
     */
    public static final String PREFIX = "spawncontrol_vehicle:";
    /**
     * Key of the compound where save stores bounding-box offsets and rotation; create takes the
     * template path only when a payload carries it.
     */
    private static final String META = "SpawnControlVehicleTemplate";
    /**
     * These are class names, not class references, so none of these classes has to be present for
     * the check to run.
     */
    private static final Set<String> VEHICLES = Set.of(
            "com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity",
            "com.atsuishio.superbwarfare.entity.vehicle.VehicleEntity",
            "immersive_aircraft.entity.VehicleEntity",
            "io.github.foundationgames.automobility.entity.AutomobileEntity");
    /**
     * TreeMap keeps the ids sorted, so templates() lists file templates in id order before the
     * catalog entries.
     */
    private static final Map<String, CompoundTag> TEMPLATES = new TreeMap<>();
    /**
     * Weak keys let an entry made by create disappear once its entity is no longer referenced,
     * even if place never runs.
     */
    private static final Map<Entity, CompoundTag> PENDING = new WeakHashMap<>();
    /**
     * Caches the probe results of direct per entity type; attach and detach clear it.
     */
    private static final Map<EntityType<?>, Boolean> DIRECT = new WeakHashMap<>();
    private static MinecraftServer activeServer;

    private VehicleSpawnSupport() {
    }

    /**
     * Throws while no server is attached, which is before attach and after detach.
     */
    public static HolderLookup.Provider serverRegistries() {
        if (activeServer == null) throw new IllegalStateException("equipment registry context unavailable");
        return activeServer.registryAccess();
    }

    public static boolean isTemplate(String id) { return id != null && id.startsWith(PREFIX); }

    /**
     * Walks the whole superclass chain, so a subclass of any listed class also counts.
     */
    public static boolean isVehicleClass(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass())
            if (VEHICLES.contains(current.getName())) return true;
        return false;
    }

    /**
     * Automobility entities are refused here, and create also rejects them when no template is
     * given.
     */
    public static boolean canSpawnDirectClass(Class<?> type) {
        if (!isVehicleClass(type)) return false;
        // Automobility remains template-only.
        return !isAutomobile(type);
    }

    private static boolean isAutomobile(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass())
            if (current.getName().equals("io.github.foundationgames.automobility.entity.AutomobileEntity"))
                return true;
        return false;
    }

    /**
     * Decides by the registry namespace of the type, so no entity instance is needed.
     */
    public static boolean requiresTemplate(EntityType<?> type) {
        String namespace = BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace();
        return namespace.equals("mts") || namespace.equals("automobility");
    }

    /**
     * Compares the exact runtime class name without walking superclasses, so subclasses of these
     * builder classes do not match.
     */
    public static boolean isImmersive(Entity entity) {
        return entity != null && Set.of(
                "mcinterface1201.BuilderEntityExisting",
                "mcinterface1211.BuilderEntityExisting").contains(entity.getClass().getName());
    }

    /**
     * The first call for a type creates a probe entity, checks its class and discards it in the
     * finally block. Any runtime or linkage failure counts as false, and that result is cached
     * too.
     */
    public static boolean direct(EntityType<?> type, ServerLevel level) {
        if (type == null || level == null || !type.canSummon()) return false;
        return DIRECT.computeIfAbsent(type, candidate -> {
            Entity probe = null;
            try {
                probe = candidate.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
                return probe != null && canSpawnDirectClass(probe.getClass());
            } catch (RuntimeException | LinkageError throwable) { return false; }
            finally { if (probe != null) probe.discard(); }
        });
    }

    /**
     * A template id is valid if it is a loaded file or a catalog entry. Any other id needs an
     * attached server and a type that direct accepts, probed in the overworld.
     */
    public static boolean validTarget(String id, EntityType<?> type) {
        if (isTemplate(id))
            return TEMPLATES.containsKey(id) || ImmersiveVehicleCatalog.entry(id) != null;
        return activeServer != null && direct(type, activeServer.overworld());
    }

    public static List<String> templates() {
        List<String> ids = new java.util.ArrayList<>(TEMPLATES.keySet());
        for (ImmersiveVehicleCatalog.Entry entry : ImmersiveVehicleCatalog.entries()) ids.add(entry.id());
        // The copy is unmodifiable, so callers cannot change the shared list.
        return List.copyOf(ids);
    }

    /**
     * Catalog entries win and are built fresh for the overworld. Without a server, catalog ids
     * fall through to TEMPLATES and throw unless a file has the same id.
     */
    public static CompoundTag payload(String id) {
        if (ImmersiveVehicleCatalog.entry(id) != null && activeServer != null)
            return ImmersiveVehicleCatalog.payload(id, activeServer.overworld());
        CompoundTag tag = TEMPLATES.get(id);
        if (tag == null) throw new IllegalArgumentException("missing_vehicle_template:" + id);
        // Returns a copy, so a caller that changes the tag leaves the stored template untouched.
        return tag.copy();
    }

    /**
     * A missing, unparsable, unknown or unsummonable "id" throws; the message holds the parsed id,
     * which is null when parsing failed.
     */
    public static EntityType<?> type(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null || !type.canSummon()) throw new IllegalArgumentException("missing_vehicle_type:" + id);
        return type;
    }

    /**
     * The caches are cleared before any file is read, so templates from an earlier server never
     * survive a reload.
     */
    public static void attach(MinecraftServer server) {
        activeServer = server;
        ImmersiveVehicleCatalog.refresh();
        TEMPLATES.clear(); DIRECT.clear(); PENDING.clear();
        Path root = SpawnControlPaths.root(server).resolve("vehicles");
        // With NOFOLLOW_LINKS, a symlink to a directory is not treated as a directory, so the map
        // stays empty.
        if (!Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) return;
        try (var files = Files.list(root)) {
            // Sorting happens before limit(256), so the same first 256 names are chosen every
            // time.
            for (Path file : files.filter(p -> p.getFileName().toString().matches("[a-z0-9_.-]{1,80}\\.json"))
                    .sorted().limit(256).toList()) {
                // Each file is checked on its own; a failure is logged and that file is skipped,
                // while the others still load.
                try {
                    checkPath(file);
                    // Files over 1,000,000 bytes are rejected before they are read.
                    if (Files.size(file) > 1_000_000) throw new IOException("vehicle_file_size");
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    // A missing "schemaVersion" or "entityNbt" throws a NullPointerException,
                    // which the handler below also catches as a skip.
                    if (json.get("schemaVersion").getAsInt() != 1) throw new IOException("vehicle_schema");
                    CompoundTag tag = TagParser.parseCompoundFully(json.get("entityNbt").getAsString());
                    // validateMetadata fails when the tag has no META, because every bound then
                    // defaults to 0 and max <= min. So every loaded template must carry valid
                    // bounds.
                    type(tag); validateMetadata(tag);
                    String name = file.getFileName().toString();
                    // Removes the five characters of ".json" from the file name.
                    TEMPLATES.put(PREFIX + name.substring(0, name.length() - 5), tag);
                } catch (Exception | LinkageError exception) {
                    DrmSpawnControlMod.LOGGER.warn("Skipped vehicle template {}: {}", file, exception.toString());
                }
            }
        } catch (IOException exception) { DrmSpawnControlMod.LOGGER.warn("Cannot read vehicle templates", exception); }
    }

    public static void detach() { activeServer = null; TEMPLATES.clear(); DIRECT.clear(); PENDING.clear(); }

    /**
     * With a null payload the given type is created plainly. Otherwise the sanitized payload alone
     * decides the entity and the type argument is not used.
     */
    public static Entity create(EntityType<?> type, CompoundTag payload, ServerLevel level) {
        CompoundTag tag = payload == null ? null : sanitize(payload);
        Entity entity = tag == null ? type.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true))
                : PortNbt.create(tag, level).orElse(null);
        if (entity == null) throw new IllegalArgumentException("vehicle_create_failed");
        try {
            // Only a tag with META may build a vehicle from NBT. Builder entities and automobiles
            // without it are refused below.
            if (tag != null && tag.contains(META)) {
                validateMetadata(tag);
                if (!isVehicleClass(entity.getClass()) && !isImmersive(entity))
                    throw new IllegalArgumentException("unsupported_vehicle_template");
                if (isImmersive(entity)) validateImmersive(entity, tag);
                // Stores a copy of the metadata so that place can apply it later to this same
                // entity.
                PENDING.put(entity, tag.getCompoundOrEmpty(META).copy());
            } else if (isImmersive(entity) || isAutomobile(entity.getClass())) {
                throw new IllegalArgumentException("vehicle_template_required");
            }
            // sanitize removed the saved UUID, and a fresh random one keeps repeated spawns of one
            // template from sharing an id.
            entity.setUUID(UUID.randomUUID());
            return entity;
        } catch (RuntimeException | LinkageError exception) { entity.discard(); throw exception; }
    }

    /**
     * Reads the entity's current position, so call it after create and after the spawn position
     * has been set. Entities with no pending metadata are left unchanged, and the PENDING entry is
     * not removed.
     */
    public static void place(Entity entity) {
        CompoundTag meta = PENDING.get(entity);
        if (meta == null) return;
        entity.setYRot(meta.getFloatOr("yaw", 0.0F));
        entity.setXRot(meta.getFloatOr("pitch", 0.0F));
        entity.setDeltaMovement(Vec3.ZERO);
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        if (meta.getBooleanOr("catalog", false)) {
            // Catalog entries are lifted so the bottom of their box sits at the spawn height.
            y -= meta.getDoubleOr("minY", 0.0);
            // For example, minY -0.5 at spawn y 64 moves the entity to 64.5, and the box bottom
            // becomes 64.5 + -0.5 = 64.
            entity.setPos(x, y, z);
        }
        // Rebuilds the box from the stored offsets around the possibly lifted position and
        // replaces whatever box the entity computed itself.
        entity.setBoundingBox(new AABB(
                x + meta.getDoubleOr("minX", 0.0), y + meta.getDoubleOr("minY", 0.0), z + meta.getDoubleOr("minZ", 0.0),
                x + meta.getDoubleOr("maxX", 0.0), y + meta.getDoubleOr("maxY", 0.0), z + meta.getDoubleOr("maxZ", 0.0)));
        if (!isImmersive(entity)) return;
        try {
            // getField finds only public fields, including inherited ones.
            Field field = entity.getClass().getField("lastLoadedNBT");
            field.setAccessible(true);
            CompoundTag data = (CompoundTag) field.get(entity);
            if (data == null) throw new IllegalArgumentException("immersive_vehicle_nbt_missing");
            // Writes the final position into the builder's stored NBT and sets its motion to zero.
            data.putDouble("positionx", x); data.putDouble("positiony", y); data.putDouble("positionz", z);
            for (String axis : List.of("x", "y", "z")) data.putDouble("motion" + axis, 0.0);
            // The native yaw is kept apart from the vanilla rotation.
            data.putDouble("anglesy", meta.getDoubleOr("nativeYaw", 0.0));
        } catch (ReflectiveOperationException throwable) {
            // Reflection failures are wrapped, so callers only have to deal with
            // IllegalArgumentException.
            throw new IllegalArgumentException("incompatible_immersive_vehicle_api", throwable);
        }
    }

    /**
     * Checks the vertical range, the world border, loaded chunks and collisions in that order.
     * nextDown keeps an edge that lies exactly on a block boundary inside the box: maxX 16.0
     * checks block 15, not 16.
     */
    public static boolean fits(ServerLevel level, Entity entity) {
        AABB box = entity.getBoundingBox();
        return box.minY >= level.getMinY() && box.maxY <= level.getMaxY()
                && insideBorder(level, box)
                && level.hasChunksAt(BlockPos.containing(box.minX, box.minY, box.minZ),
                        BlockPos.containing(Math.nextDown(box.maxX), Math.nextDown(box.maxY), Math.nextDown(box.maxZ)))
                && level.noCollision(entity, box);
    }

    /**
     * Compares only the X and Z edges; height is checked by fits.
     */
    public static boolean insideBorder(Level level, AABB box) {
        var border = level.getWorldBorder();
        return box.minX >= border.getMinX() && box.maxX <= border.getMaxX()
                && box.minZ >= border.getMinZ() && box.maxZ <= border.getMaxZ();
    }

    /**
     * Works on a copy. It strips identity, position, motion, riders and leash, plus matching
     * persistent keys under the three data roots.
     */
    public static CompoundTag sanitize(CompoundTag original) {
        CompoundTag tag = original.copy();
        for (String key : List.of("UUID", "UUIDMost", "UUIDLeast", "Pos", "Motion", "Passengers", "Leash"))
            tag.remove(key);
        for (String root : List.of("ForgeData", "NeoForgeData", "SpawnControlData")) {
            CompoundTag persistent = tag.getCompoundOrEmpty(root);
            // The key set is copied first, so removing keys does not change the set that is being
            // iterated.
            for (String key : Set.copyOf(persistent.keySet()))
                if (key.startsWith("drm:") || key.startsWith("drm_spawn_control:") || key.equals("lorvifen_rpg_maker:spawner"))
                    persistent.remove(key);
        }
        // The MTS cleanup runs only when entityid names the physics vehicle.
        if ("EntityVehicleF_Physics".equals(tag.getStringOr("entityid", ""))) sanitizeImmersive(tag);
        return tag;
    }

    /**
     * Recurses into every compound named part_ followed by digits, so nested parts are cleaned
     * too.
     */
    private static void sanitizeImmersive(CompoundTag tag) {
        // Drop runtime identity and towing state, also inside nested parts.
        tag.remove("uniqueUUID");
        tag.remove("towedByConnection");
        for (String key : Set.copyOf(tag.keySet())) {
            if (key.startsWith("towingConnection") || key.startsWith("disconnectedTowingConnection"))
                tag.remove(key);
            else if (key.matches("part_[0-9]+")) sanitizeImmersive(tag.getCompoundOrEmpty(key));
        }
    }

    /**
     * For each axis, min and max must be finite, within ±128 and satisfy min < max. For example
     * minX -2 and maxX 2 pass, while minX 1 and maxX 1 throw vehicle_bounds.
     */
    private static void validateMetadata(CompoundTag tag) {
        CompoundTag meta = tag.getCompoundOrEmpty(META);
        for (String axis : List.of("X", "Y", "Z")) {
            double min = meta.getDoubleOr("min" + axis, 0.0), max = meta.getDoubleOr("max" + axis, 0.0);
            if (!Double.isFinite(min) || !Double.isFinite(max) || max <= min || Math.abs(min) > 128 || Math.abs(max) > 128)
                throw new IllegalArgumentException("vehicle_bounds");
        }
        if (!Float.isFinite(meta.getFloatOr("yaw", 0.0F)) || !Float.isFinite(meta.getFloatOr("pitch", 0.0F))
                || !Double.isFinite(meta.getDoubleOr("nativeYaw", 0.0)))
            throw new IllegalArgumentException("vehicle_rotation");
    }

    /**
     * The pack lookup goes through reflection, so a missing MTS class shows up as LinkageError or
     * ReflectiveOperationException and becomes incompatible_immersive_vehicle_api.
     */
    private static void validateImmersive(Entity entity, CompoundTag tag) {
        if (!"EntityVehicleF_Physics".equals(tag.getStringOr("entityid", "")))
            throw new IllegalArgumentException("not_an_immersive_vehicle");
        try {
            Method lookup = Class.forName("minecrafttransportsimulator.packloading.PackParser")
                    .getMethod("getItem", String.class, String.class, String.class);
            Object item = lookup.invoke(null, tag.getStringOr("packID", ""), tag.getStringOr("systemName", ""),
                    tag.getStringOr("subName", ""));
            // The class name must match exactly; a subclass of ItemVehicle is rejected.
            if (item == null || !item.getClass().getName().equals("minecrafttransportsimulator.items.instances.ItemVehicle"))
                throw new IllegalArgumentException("missing_immersive_vehicle_pack");
            validateParts(lookup, tag);
        } catch (ReflectiveOperationException | LinkageError throwable) {
            throw new IllegalArgumentException("incompatible_immersive_vehicle_api", throwable);
        }
    }

    /**
     * Every part_ child, at any depth, must resolve to a non-null pack item. The first one that
     * does not throws.
     */
    private static void validateParts(Method lookup, CompoundTag tag) throws ReflectiveOperationException {
        for (String key : tag.keySet()) {
            if (!key.matches("part_[0-9]+")) continue;
            CompoundTag child = tag.getCompoundOrEmpty(key);
            if (lookup.invoke(null, child.getStringOr("packID", ""), child.getStringOr("systemName", ""),
                    child.getStringOr("subName", "")) == null)
                throw new IllegalArgumentException("missing_immersive_vehicle_part");
            validateParts(lookup, child);
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand needs gamemaster permission.
        dispatcher.register(Commands.literal("spawncontrolvehicle")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("list").executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(String.join(", ", templates())), false);
                    // Returns only the number of file templates, although the listed text also
                    // holds catalog ids.
                    return TEMPLATES.size();
                }))
                .then(Commands.literal("reload").executes(context -> {
                    attach(context.getSource().getServer());
                    // Clears the spawner cache so that entries built from the old templates are
                    // not reused.
                    net.lorvifen.spawncontrol.spawner.SpawnerSources.clearCache();
                    context.getSource().sendSuccess(() -> Component.translatable(
                            "commands.drm_spawn_control.vehicle.reloaded", TEMPLATES.size()), false);
                    return TEMPLATES.size();
                }))
                .then(Commands.literal("save")
                        .then(Commands.argument("name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .then(Commands.argument("vehicle", EntityArgument.entity()).executes(context -> {
                                    // Any exception, including a reflection failure, is reported
                                    // to the sender with its message and returns 0.
                                    try {
                                        String id = save(
                                                context.getSource().getServer(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(context, "name"),
                                                EntityArgument.getEntity(context, "vehicle"));
                                        context.getSource().sendSuccess(() -> Component.translatable(
                                                "commands.drm_spawn_control.vehicle.saved", id), false);
                                        return 1;
                                    } catch (Exception | LinkageError exception) {
                                        context.getSource().sendFailure(Component.translatable(
                                                "commands.drm_spawn_control.vehicle.failed", exception.getMessage()));
                                        return 0;
                                    }
                                })))));
    }

    public static String save(MinecraftServer server, String name, Entity entity) throws Exception {
        // Uses the same pattern as the loader's file filter, so a saved file is found again by the
        // next attach.
        if (!name.matches("[a-z0-9_.-]{1,80}") || name.equals(".") || name.equals(".."))
            throw new IllegalArgumentException("vehicle_name");
        if (!isVehicleClass(entity.getClass()) && !isImmersive(entity))
            throw new IllegalArgumentException("unsupported_vehicle");
        // Only empty vehicles can be saved; MTS riders are also checked on every part below.
        if (!entity.getPassengers().isEmpty() || entity.isPassenger())
            throw new IllegalArgumentException("vehicle_must_be_empty");
        // MTS riders are not vanilla passengers, so the core and each entry in allParts is checked
        // through its rider field.
        if (isImmersive(entity)) {
            Field field = entity.getClass().getDeclaredField("entity");
            field.setAccessible(true);
            Object core = field.get(entity);
            if (core == null) throw new IllegalArgumentException("vehicle_not_initialized");
            List<Object> seats = new java.util.ArrayList<>();
            seats.add(core); seats.addAll((Collection<?>) core.getClass().getField("allParts").get(core));
            for (Object seat : seats)
                if (seat.getClass().getField("rider").get(seat) != null)
                    throw new IllegalArgumentException("vehicle_must_be_empty");
        }
        CompoundTag tag = PortNbt.save(entity, new CompoundTag());
        // Sets "id" explicitly so that type() can resolve the entity type when the template is
        // loaded.
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        if (isImmersive(entity)) validateImmersive(entity, tag);
        CompoundTag meta = new CompoundTag();
        AABB box = entity.getBoundingBox();
        // Offsets are relative to the entity position. For example box minX 98 at x 100 gives minX
        // -2.
        meta.putDouble("minX", box.minX - entity.getX()); meta.putDouble("maxX", box.maxX - entity.getX());
        meta.putDouble("minY", box.minY - entity.getY()); meta.putDouble("maxY", box.maxY - entity.getY());
        meta.putDouble("minZ", box.minZ - entity.getZ()); meta.putDouble("maxZ", box.maxZ - entity.getZ());
        meta.putFloat("yaw", entity.getYRot()); meta.putFloat("pitch", entity.getXRot());
        // Takes the native yaw from MTS "anglesy"; it is 0 when that key is absent.
        meta.putDouble("nativeYaw", tag.getDoubleOr("anglesy", 0.0));
        // META is not among the keys sanitize removes, so it survives. Validating afterwards means
        // a template that would fail to load is never written.
        tag.put(META, meta); tag = sanitize(tag); validateMetadata(tag);
        JsonObject json = new JsonObject();
        json.addProperty("schemaVersion", 1); json.addProperty("entityNbt", tag.toString());
        String text = new GsonBuilder().setPrettyPrinting().create().toJson(json);
        // Counts characters, separate from the loader's 1,000,000-byte limit.
        if (text.length() > 500_000) throw new IllegalArgumentException("vehicle_file_size");
        Path file = SpawnControlPaths.root(server).resolve("vehicles").resolve(name + ".json");
        checkPath(file); Files.createDirectories(file.getParent());
        // The temp file sits in the target directory, so the move stays within one location. A
        // plain replace is used when an atomic move is not supported, and finally removes the temp
        // file if the move did not happen.
        Path temp = Files.createTempFile(file.getParent(), ".vehicle-", ".tmp");
        try {
            Files.writeString(temp, text);
            try { Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
            catch (AtomicMoveNotSupportedException ignored) { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
        } finally { Files.deleteIfExists(temp); }
        // The new template can be used at once, without a reload.
        TEMPLATES.put(PREFIX + name, tag);
        net.lorvifen.spawncontrol.spawner.SpawnerSources.clearCache();
        return PREFIX + name;
    }

    /**
     * Checks every ancestor of the absolute path and rejects a symbolic link at any level.
     */
    private static void checkPath(Path file) throws IOException {
        Path path = file.toAbsolutePath();
        while (path != null) {
            if (Files.isSymbolicLink(path)) throw new IOException("vehicle_symlink");
            path = path.getParent();
        }
    }
}
