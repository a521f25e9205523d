/*
 * Bridges to the CustomNPCs mod only through reflection, so this class names no CustomNPCs type at
 * compile time, and every public entry checks isAvailable first. Clone lookups go through the
 * ServerCloneController singleton that controllerInstance reads. cloneStatus asks that singleton's
 * hasClone method or scans tabs 0 to 9 via listClones. previewData and prepare read a clone's
 * stored tag with getCloneData and work on a copy of it. spawn instead goes through the public
 * NpcAPI and lets CustomNPCs place the clone itself. Reflection and linkage failures become
 * IllegalStateException, or a CloneStatus value in the status lookup.
 */
package net.lorvifen.spawncontrol.compat.customnpcs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_3218;

/**
 * Reflective adapter for the CustomNPCs clone API.
 */
public final class CustomNpcCloneAdapter {
    private CustomNpcCloneAdapter() {
    }

    /**
     * Reports only whether the mod is loaded, not whether its controller exists; cloneStatus
     * reports a null controller separately as NOT_READY.
     */
    public static boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("customnpcs");
    }

    /**
     * Chains NpcAPI.Instance(), getIWorld(level), spawnClone(x, y, z, tab, name) and
     * getMCEntity(). It returns null when spawnClone yields nothing or the result is not a
     * class_1297, and throws IllegalStateException when the mod, the API or the world wrapper is
     * missing.
     */
    public static class_1297 spawn(class_3218 level, double x, double y, double z, int tab,
                                   String name) {
        if (!isAvailable()) {
            throw new IllegalStateException("CustomNPCs is not loaded");
        }
        try {
            Class<?> apiType = Class.forName("noppes.npcs.api.NpcAPI");
            Object api = apiType.getMethod("Instance").invoke(null);
            if (api == null) {
                throw new IllegalStateException("CustomNPCs API is unavailable");
            }
            Object world = api.getClass().getMethod("getIWorld", class_3218.class).invoke(api, level);
            if (world == null) {
                throw new IllegalStateException("CustomNPCs world wrapper is unavailable");
            }
            Object wrapper = world.getClass()
                                  .getMethod("spawnClone", double.class, double.class, double.class,
                                             int.class, String.class)
                                  .invoke(world, x, y, z, tab, name);
            if (wrapper == null) {
                return null;
            }
            Object entity = wrapper.getClass().getMethod("getMCEntity").invoke(wrapper);
            return entity instanceof class_1297 value ? value : null;
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException("CustomNPC clone API failed", cause);
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("CustomNPC public clone API is incompatible", exception);
        }
    }

    /**
     * False for NOT_READY and INCOMPATIBLE as well as MISSING, so callers cannot tell an absent
     * clone from an unusable mod.
     */
    public static boolean cloneExists(int tab, String name) {
        return cloneStatus(tab, name) == CloneStatus.PRESENT;
    }

    /**
     * Reads a clone and positions it at {@code pos} without placing it in a world. The entity is
     * discarded if preparation fails.
     */
    public static class_1297 prepare(class_3218 level, class_2338 pos, int tab, String name) {
        if (!isAvailable()) {
            throw new IllegalStateException("CustomNPCs is not loaded");
        }
        // Declared outside the try so the catch can discard an entity that was built before a
        // later step failed.
        class_1297 entity = null;
        try {
            Object controller = controllerInstance();
            // getCloneData receives a null class_2168 argument; a result that is not a class_2487
            // is treated as no such clone and returns null.
            Object value = controller.getClass()
                                     .getMethod("getCloneData", class_2168.class, String.class,
                                                int.class)
                                     .invoke(controller, (Object) null, name, tab);
            if (!(value instanceof class_2487 original)) {
                return null;
            }
            // Works on a copy so cleanTags and the key removals below leave the stored clone tag
            // untouched. Dropping UUID keeps repeated spawns of one clone from carrying the stored
            // identity, and dropping Passengers builds only the clone itself.
            class_2487 tag = original.method_10553();
            controller.getClass().getMethod("cleanTags", class_2487.class).invoke(controller, tag);
            tag.method_10551("UUID");
            tag.method_10551("Passengers");

            // Overwrites Pos with the block's horizontal centre at its floor, so pos (10, 64, -3)
            // becomes [10.5, 64.0, -2.5].
            class_2499 position = new class_2499();
            position.add(class_2489.method_23241(pos.method_10263() + 0.5));
            position.add(class_2489.method_23241(pos.method_10264()));
            position.add(class_2489.method_23241(pos.method_10260() + 0.5));
            tag.method_10566("Pos", position);

            // The identity function hands the built entity back unchanged; a null result returns
            // null with nothing to discard.
            entity = class_1299.method_17842(tag, level, entityValue -> entityValue);
            if (entity == null) {
                return null;
            }
            // A non-CustomNPC entity throws IllegalArgumentException, which the catch below
            // handles like any other failure: the entity is discarded and the error is rewrapped.
            Class<?> npcType = Class.forName("noppes.npcs.entity.EntityNPCInterface");
            if (!npcType.isInstance(entity)) {
                throw new IllegalArgumentException("Stored clone is not a CustomNPC");
            }
            // pos is also handed to setStartPos on the object held in the public ais field,
            // separately from the Pos written into the tag.
            Object ai = npcType.getField("ais").get(entity);
            ai.getClass().getMethod("setStartPos", class_2338.class).invoke(ai, pos);
            return entity;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            if (entity != null) {
                entity.method_31472();
            }
            throw new IllegalStateException("CustomNPC detached clone API failed", exception);
        }
    }

    /** Looks up a clone by tab and name. */
    public static CloneStatus cloneStatus(int tab, String name) {
        if (!isAvailable()) {
            return CloneStatus.INCOMPATIBLE;
        }
        // Tabs outside 0 to 9, the same range listClones scans, and null or blank names count as
        // MISSING without calling into CustomNPCs.
        if (tab < 0 || tab > 9 || name == null || name.isBlank()) {
            return CloneStatus.MISSING;
        }
        try {
            Object controller = controllerInstance();
            if (controller == null) {
                return CloneStatus.NOT_READY;
            }
            // A hasClone result that is not a Boolean counts as INCOMPATIBLE; an exception thrown
            // inside hasClone reaches the outer catch and is also INCOMPATIBLE.
            try {
                Method method = controller.getClass().getMethod("hasClone", int.class, String.class);
                Object result = method.invoke(controller, tab, name);
                if (result instanceof Boolean value) {
                    return value ? CloneStatus.PRESENT : CloneStatus.MISSING;
                }
                return CloneStatus.INCOMPATIBLE;
            } catch (NoSuchMethodException ignored) {
                // Without hasClone, fall back to scanning the catalog.
            }
            // The scan compares case-sensitively against trimmed catalog names, so " Bob" in the
            // catalog matches the query "Bob" but not " Bob".
            for (CloneRef clone : listClones(controller)) {
                if (clone.tab() == tab && clone.name().equals(name)) {
                    return CloneStatus.PRESENT;
                }
            }
            return CloneStatus.MISSING;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return CloneStatus.INCOMPATIBLE;
        }
    }

    /** Returns an empty list when the catalog is unavailable. */
    public static List<CloneRef> listClones() {
        List<CloneRef> result = new ArrayList<>();
        if (!isAvailable()) {
            return result;
        }
        try {
            Object controller = controllerInstance();
            if (controller == null) {
                return result;
            }
            // addAll runs only after the whole catalog has been read, so a failure partway through
            // leaves the result empty rather than partial.
            result.addAll(listClones(controller));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            DrmSpawnControlMod.LOGGER.warn("CustomNPC clone catalog is unavailable: {}",
                                           exception.toString());
        }
        // Orders by tab, then by name ignoring case: (1, bob), (0, Zed), (0, alf) sort to (0,
        // alf), (0, Zed), (1, bob).
        result.sort(Comparator.comparingInt(CloneRef::tab)
                              .thenComparing(CloneRef::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /** Reads a copy of a CNPCs clone tag without adding it to a level. */
    public static class_2487 previewData(int tab, String name) {
        if (!isAvailable() || tab < 0 || tab > 9 || name == null || name.isBlank()) {
            return null;
        }
        // Because the clone must appear in listClones, a catalog failure (which listClones only
        // logs) gives null here instead of an exception.
        boolean listed = listClones()
                                 .stream()
                                 .anyMatch(clone -> clone.tab() == tab && clone.name().equals(name));
        if (!listed) {
            return null;
        }
        try {
            // controller() throws IllegalStateException if the singleton is null by now; that is
            // not a ReflectiveOperationException, so it propagates unwrapped.
            Object controller = controller();
            Method method = controller.getClass()
                                      .getMethod("getCloneData", class_2168.class, String.class,
                                                 int.class);
            Object value = method.invoke(controller, (Object) null, name, tab);
            // Returns a copy, so callers can edit the preview without changing the tag CustomNPCs
            // holds.
            return value instanceof class_2487 tag ? tag.method_10553() : null;
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException("CustomNPC clone preview API failed", cause);
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new IllegalStateException("CustomNPC clone preview API is incompatible", exception);
        }
    }

    /**
     * Variant of controllerInstance for callers that cannot proceed without a controller; a null
     * becomes an IllegalStateException.
     */
    private static Object controller() throws ReflectiveOperationException {
        Object controller = controllerInstance();
        if (controller == null) {
            throw new IllegalStateException("ServerCloneController is not initialized");
        }
        return controller;
    }

    /**
     * Reads the public static Instance field of ServerCloneController, which may be null; callers
     * map that null to NOT_READY, an empty list or an exception.
     */
    private static Object controllerInstance() throws ReflectiveOperationException {
        Class<?> type = Class.forName("noppes.npcs.controllers.ServerCloneController");
        Field instance = type.getField("Instance");
        return instance.get(null);
    }

    private static List<CloneRef> listClones(Object controller) throws ReflectiveOperationException {
        List<CloneRef> result = new ArrayList<>();
        // Looked up once and invoked for each tab from 0 to 9. A non-List result skips that tab,
        // each entry is stringified and trimmed, blank names are dropped, and duplicates are kept.
        Method getClones = controller.getClass().getMethod("getClones", int.class);
        for (int tab = 0; tab <= 9; tab++) {
            Object value = getClones.invoke(controller, tab);
            if (value instanceof List<?> names) {
                for (Object rawName : names) {
                    String name = String.valueOf(rawName).trim();
                    if (!name.isBlank()) {
                        result.add(new CloneRef(tab, name));
                    }
                }
            }
        }
        return result;
    }

    /**
     * PRESENT and MISSING answer the lookup; NOT_READY means the controller singleton is null;
     * INCOMPATIBLE covers an unloaded mod, reflection failures and a non-Boolean hasClone result.
     */
    public enum CloneStatus {
        PRESENT,
        MISSING,
        NOT_READY,
        INCOMPATIBLE
    }

    /**
     * When built by listClones, tab lies in 0 to 9 and name is trimmed and non-blank.
     */
    public record CloneRef(int tab, String name) {
    }
}
