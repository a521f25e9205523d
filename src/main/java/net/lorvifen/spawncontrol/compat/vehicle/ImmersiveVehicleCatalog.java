/*
 * Builds a catalog of vehicle items from an optional vehicle mod, reached only through reflection,
 * and turns its entries into entity NBT templates or preview vehicles. refresh fills the shared
 * static ENTRIES map, which entries, entry and payload then read, so lookups find nothing until
 * refresh has run. Both payload and preview go through create. create builds a native physics
 * vehicle in the level's wrapper world, attaches its parts and computes collision boxes. It then
 * detaches from that world every entity the construction added. NativeVehicle wraps the result and
 * must be closed so the native remove runs.
 */
package net.lorvifen.spawncontrol.compat.vehicle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class ImmersiveVehicleCatalog {
    /**
     * One catalog row: the derived id, the display name from getItemName, the pack id, and the
     * native item object later handed to the vehicle constructor.
     */
    public record Entry(String id, String name, String pack, Object item) { }

    /**
     * Keyed by id; as a TreeMap it keeps entries() in ascending id order.
     */
    private static final Map<String, Entry> ENTRIES = new TreeMap<>();
    private static final String NATIVE = "minecrafttransportsimulator.";
    /**
     * Key of the sub-tag in which payload stores the vehicle's bounding box and catalog flag;
     * usesClosedDoorPreview reads it back.
     */
    private static final String TEMPLATE_META = "SpawnControlVehicleTemplate";

    private ImmersiveVehicleCatalog() { }

    public static void refresh() {
        // Cleared first, so if the vehicle classes are absent the catalog stays empty, and a
        // failure part way leaves only the items read before it.
        ENTRIES.clear();
        try {
            Class<?> itemType = Class.forName(NATIVE + "items.instances.ItemVehicle");
            // getAllPackItems is static, so it is invoked with a null receiver; only ItemVehicle
            // instances are kept.
            for (Object item : (List<?>) Class.forName(NATIVE + "packloading.PackParser").getMethod("getAllPackItems").invoke(null)) {
                if (!itemType.isInstance(item)) {
                    continue;
                }
                Object definition = field(item, "definition");
                Object sub = field(item, "subDefinition");
                String pack = String.valueOf(field(definition, "packID"));
                // Pack, system name and sub-name together, e.g. pack a, system b, sub c gives
                // a:b:c, so each variant of one vehicle gets its own id.
                String key = pack + ":" + field(definition, "systemName") + ":" + field(sub, "subName");
                String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                        .digest(key.getBytes(StandardCharsets.UTF_8)));
                // The first 32 hex digits are 128 bits of the SHA-256 digest, giving a
                // fixed-length id whatever the key length; an entry whose id is already present
                // replaces the earlier one.
                String id = "spawncontrol_vehicle:mts/" + digest.substring(0, 32);
                String name = String.valueOf(item.getClass().getMethod("getItemName").invoke(item));
                ENTRIES.put(id, new Entry(id, name, pack, item));
            }
        } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
            // MTS is an optional runtime integration.
        } catch (Exception | LinkageError exception) {
            // Any other failure, including reflective errors from a changed native API, is logged
            // and leaves the catalog as far as it got.
            DrmSpawnControlMod.LOGGER.warn("MTS vehicle catalog unavailable: {}", exception.toString());
        }
    }

    public static List<Entry> entries() {
        // Immutable snapshot, so a later refresh does not change a list already returned.
        return List.copyOf(ENTRIES.values());
    }

    /**
     * Returns null for an unknown id or before refresh.
     */
    public static Entry entry(String id) {
        return ENTRIES.get(id);
    }

    /**
     * Builds a spawnable template from a default-variable vehicle, retagged as the bridge builder
     * entity and given the bounds sub-tag with catalog set to true. try-with-resources removes the
     * temporary vehicle; any failure is rethrown as IllegalArgumentException naming the vehicle.
     */
    public static CompoundTag payload(String id, ServerLevel level) {
        Entry entry = ENTRIES.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("missing_immersive_vehicle:" + id);
        }
        try (NativeVehicle vehicle = create(level, entry.item(), null)) {
            // Doors are closed before save and bounds so both the saved state and the recorded box
            // reflect the closed state, which preview restores for catalog tags.
            vehicle.closeDoors();
            CompoundTag tag = vehicle.save();
            // id makes the tag spawn the bridge builder entity type, while entityid records the
            // native vehicle class name.
            tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(builderType()).toString());
            tag.putString("entityid", "EntityVehicleF_Physics");
            CompoundTag catalog = vehicle.bounds();
            catalog.putBoolean("catalog", true);
            tag.put(TEMPLATE_META, catalog);
            return VehicleSpawnSupport.sanitize(tag);
        } catch (Exception | LinkageError exception) {
            throw new IllegalArgumentException("immersive_vehicle_pack_failed:" + entry.name(), exception);
        }
    }

    /**
     * Reads the entity type from the static E_TYPE2 supplier on the bridge class; throws if
     * neither bridge package is present.
     */
    public static EntityType<?> builderType() throws ReflectiveOperationException {
        Class<?> type = Class.forName(bridgePackage() + ".BuilderEntityExisting");
        return (EntityType<?>) ((Supplier<?>) type.getField("E_TYPE2").get(null)).get();
    }

    /**
     * Looks up the item by packID, systemName and subName, with missing keys read as empty
     * strings, and zeroes position, motion and angles on all three axes of a sanitized copy, so
     * the preview is built at the origin at rest.
     */
    public static NativeVehicle preview(Level level, CompoundTag data) throws ReflectiveOperationException {
        Object item = Class.forName(NATIVE + "packloading.PackParser")
                .getMethod("getItem", String.class, String.class, String.class)
                .invoke(null, data.getStringOr("packID", ""), data.getStringOr("systemName", ""),
                        data.getStringOr("subName", ""));
        if (item == null) {
            throw new IllegalArgumentException("missing_immersive_vehicle_pack");
        }
        CompoundTag reduced = VehicleSpawnSupport.sanitize(data);
        for (String axis : List.of("x", "y", "z")) {
            reduced.putDouble("position" + axis, 0.0);
            reduced.putDouble("motion" + axis, 0.0);
            reduced.putDouble("angles" + axis, 0.0);
        }
        // The caller owns the returned vehicle and must close it.
        NativeVehicle vehicle = create(level, item, reduced);
        // If closing doors fails, the half-built vehicle is removed before rethrowing.
        try {
            if (usesClosedDoorPreview(data)) {
                vehicle.closeDoors();
            }
            return vehicle;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            vehicle.close();
            throw exception;
        }
    }

    static boolean usesClosedDoorPreview(CompoundTag data) {
        // True only for tags carrying the catalog flag that payload writes; a null tag, a missing
        // sub-tag or a missing flag gives false.
        return data != null && data.getCompoundOrEmpty(TEMPLATE_META).getBooleanOr("catalog", false);
    }

    /**
     * data null means a fresh vehicle given default variables, as payload uses; otherwise the
     * wrapped tag seeds both the constructor and part setup.
     */
    private static NativeVehicle create(Level level, Object item, CompoundTag data) throws ReflectiveOperationException {
        String bridge = bridgePackage();
        Object world = Class.forName(bridge + ".WrapperWorld").getMethod("getWrapperFor", Level.class).invoke(null, level);
        // Snapshot of the wrapper world's entities before construction, so only those this call
        // adds are detached at the end.
        Set<Object> existing = new HashSet<>((Collection<?>) field(world, "allEntities"));
        Class<?> dataType = Class.forName(NATIVE + "mcinterface.IWrapperNBT");
        Class<?> playerType = Class.forName(NATIVE + "mcinterface.IWrapperPlayer");
        Object wrapped = data == null ? null : wrap(data);
        Class<?> type = Class.forName(NATIVE + "entities.instances.EntityVehicleF_Physics");
        // The player argument is null here and in addPartsPostAddition.
        Object core = type.getConstructor(
                        Class.forName(NATIVE + "mcinterface.AWrapperWorld"),
                        playerType,
                        Class.forName(NATIVE + "items.instances.ItemVehicle"),
                        dataType)
                .newInstance(world, null, item, wrapped);
        NativeVehicle vehicle = new NativeVehicle(core);
        try {
            if (data == null) {
                type.getMethod("setVariableDefaults").invoke(core);
            }
            type.getMethod("addPartsPostAddition", playerType, dataType).invoke(core, null, wrapped);
            List<Object> entities = new ArrayList<>();
            entities.add(core);
            entities.addAll((List<?>) field(core, "allParts"));
            // ticksExisted is set to 1 on the vehicle and every part in one pass, so all counters
            // are set before any updateVariableModifiers call in the next pass.
            for (Object entity : entities) {
                entity.getClass().getField("ticksExisted").setInt(entity, 1);
            }
            for (Object entity : entities) {
                entity.getClass().getMethod("updateVariableModifiers").invoke(entity);
            }
            for (Object part : (List<?>) field(core, "allParts")) {
                collision(part);
            }
            collision(core);
            Method detach = world.getClass().getMethod("removeEntity",
                    Class.forName(NATIVE + "entities.components.AEntityA_Base"));
            // Iterates a copy because removeEntity alters allEntities; the vehicle and its parts
            // are dropped from the world's entity list.
            for (Object entity : List.copyOf((Collection<?>) field(world, "allEntities"))) {
                if (!existing.contains(entity)) {
                    detach.invoke(world, entity);
                }
            }
            return vehicle;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            vehicle.close();
            throw exception;
        }
    }

    /**
     * Both methods are declared on AEntityE_Interactable and looked up with getDeclaredMethod plus
     * setAccessible, so they can be called even if not public; the collision update always gets
     * false.
     */
    private static void collision(Object entity) throws ReflectiveOperationException {
        Class<?> owner = Class.forName(NATIVE + "entities.components.AEntityE_Interactable");
        Method update = owner.getDeclaredMethod("updateCollisionBoxes", boolean.class);
        update.setAccessible(true);
        update.invoke(entity, false);
        Method bounds = owner.getDeclaredMethod("updateEncompassingBox");
        bounds.setAccessible(true);
        bounds.invoke(entity);
    }

    /**
     * getField finds only public fields, inherited ones included; setAccessible lets them be read
     * even when the declaring class itself is not public.
     */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Probes mcinterface1201 first and falls back to mcinterface1211; if neither exists the second
     * ClassNotFoundException propagates.
     */
    public static String bridgePackage() throws ClassNotFoundException {
        try {
            Class.forName("mcinterface1201.BuilderEntityExisting");
            return "mcinterface1201";
        } catch (ClassNotFoundException absent) {
            Class.forName("mcinterface1211.BuilderEntityExisting");
            return "mcinterface1211";
        }
    }

    public static Object wrap(CompoundTag data) throws ReflectiveOperationException {
        // The constructor may be non-public, hence getDeclaredConstructor with setAccessible.
        Constructor<?> ctor = Class.forName(bridgePackage() + ".WrapperNBT").getDeclaredConstructor(CompoundTag.class);
        ctor.setAccessible(true);
        return ctor.newInstance(data);
    }

    /**
     * Owns one native vehicle; close invokes its native remove and ignores reflective failures.
     */
    public static final class NativeVehicle implements AutoCloseable {
        private final Object core;

        NativeVehicle(Object core) {
            this.core = core;
        }

        public Object core() {
            return core;
        }

        /**
         * Writes the vehicle through the native save method into a fresh tag and returns that tag.
         */
        public CompoundTag save() throws ReflectiveOperationException {
            CompoundTag tag = new CompoundTag();
            core.getClass().getMethod("save", Class.forName(NATIVE + "mcinterface.IWrapperNBT"))
                    .invoke(core, ImmersiveVehicleCatalog.wrap(tag));
            return tag;
        }

        /**
         * Unions every collision box of the vehicle and its parts with a floor box 0.5 wide and
         * 0.5 tall. Example: one box centred at x 2 with widthRadius 1 gives minX min(-0.25, 1) =
         * -0.25 and maxX max(0.25, 3) = 3; yaw fields are written as zero.
         */
        public CompoundTag bounds() throws ReflectiveOperationException {
            double[] min = {-0.25D, 0.0D, -0.25D};
            double[] max = {0.25D, 0.5D, 0.25D};
            List<Object> entities = new ArrayList<>();
            entities.add(core);
            entities.addAll((List<?>) ImmersiveVehicleCatalog.field(core, "allParts"));
            for (Object entity : entities) {
                for (Object box : (Collection<?>) ImmersiveVehicleCatalog.field(entity, "collisionBoxes")) {
                    Object center = ImmersiveVehicleCatalog.field(box, "globalCenter");
                    String[] axes = {"x", "y", "z"};
                    String[] radii = {"widthRadius", "heightRadius", "depthRadius"};
                    for (int i = 0; i < 3; i++) {
                        double c = ((Number) ImmersiveVehicleCatalog.field(center, axes[i])).doubleValue();
                        double r = ((Number) ImmersiveVehicleCatalog.field(box, radii[i])).doubleValue();
                        min[i] = Math.min(min[i], c - r);
                        max[i] = Math.max(max[i], c + r);
                    }
                }
            }
            CompoundTag tag = new CompoundTag();
            String[] axes = {"X", "Y", "Z"};
            for (int i = 0; i < 3; i++) {
                tag.putDouble("min" + axes[i], min[i]);
                tag.putDouble("max" + axes[i], max[i]);
            }
            tag.putFloat("yaw", 0.0f);
            tag.putDouble("nativeYaw", 0.0D);
            return tag;
        }

        /**
         * Closes doors on the vehicle and every part through the base-class method, then
         * recomputes collision boxes so bounds computed afterwards reflect the closed state.
         */
        public void closeDoors() throws ReflectiveOperationException {
            List<Object> entities = new ArrayList<>();
            entities.add(core);
            entities.addAll((List<?>) ImmersiveVehicleCatalog.field(core, "allParts"));
            Method close = Class.forName(NATIVE + "entities.components.AEntityD_Definable")
                    .getMethod("closeDoors");
            for (Object entity : entities) {
                close.invoke(entity);
            }
            for (Object part : (List<?>) ImmersiveVehicleCatalog.field(core, "allParts")) {
                ImmersiveVehicleCatalog.collision(part);
            }
            ImmersiveVehicleCatalog.collision(core);
        }

        @Override
        public void close() {
            try {
                // Exceptions thrown inside remove arrive wrapped in InvocationTargetException and
                // are ignored like lookup failures.
                core.getClass().getMethod("remove").invoke(core);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
