/*
 * Bridges spawn control to an NPC actor API found by reflection, so the API can be absent at
 * runtime. prepare and setHome both resolve an entity through access, which caches the API methods
 * once in Api, finds the actor, checks its provider id and returns its access object. Each then
 * checks a capability, writes only when the value differs, reads it back and throws if the change
 * did not take.
 */
package net.lorvifen.spawncontrol.compat.npc;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Reflective adapter to the public NPC actor access API. */
public final class NpcActorSpawnBridge {
    /**
     * The actor found for an entity must report this provider id, or access fails with
     * npc_actor_provider_mismatch.
     */
    private static final String PROVIDER = "lorvifen_npc:actor";

    private NpcActorSpawnBridge() {}

    /**
     * Returns null for non-living entities and for types outside the lorvifen_npc namespace, and
     * callers then do nothing. For lorvifen_npc types a missing API is an error, not a skip.
     */
    private static Object access(Entity entity) throws ReflectiveOperationException {
        // The namespace comes from the entity type's registry key, so a lorvifen_npc entity goes
        // on while a minecraft zombie returns null.
        if(!(entity instanceof LivingEntity living)
                || !"lorvifen_npc".equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                .getNamespace())) return null;
        // A missing API class shows up as ClassNotFoundException from Class.forName or as
        // NoClassDefFoundError; both become one fixed error key that keeps the cause.
        try {
            return Api.access(living);
        } catch(ClassNotFoundException | NoClassDefFoundError error) {
            throw new IllegalArgumentException("npc_actor_api_required:lorvifen_npc", error);
        }
    }

    public static void prepare(Entity entity) throws ReflectiveOperationException {
        Object access = access(entity);
        if(access == null) return;
        // Capabilities are matched by toString, so the element type need not be visible here; an
        // enum constant SETTINGS matches by its name.
        Set<?> capabilities = (Set<?>)invoke(Api.capabilities, access);
        if(capabilities.stream().noneMatch(value -> "SETTINGS".equals(value.toString())))
            throw new IllegalArgumentException("npc_spawn_settings_unsupported");
        JsonObject settings = (JsonObject)invoke(Api.settings, access);
        if(!settings.has("respawn") || !settings.get("respawn").isJsonObject()
                || !settings.getAsJsonObject("respawn").has("enabled"))
            throw new IllegalArgumentException("npc_spawn_respawn_schema");
        // Only an enabled respawn is patched: {"respawn":{"enabled":true}} leads to a write of
        // {"respawn":{"enabled":false}}, while an already disabled respawn returns with no write.
        if(settings.getAsJsonObject("respawn").get("enabled").getAsBoolean()) {
            JsonObject respawn = new JsonObject();
            respawn.addProperty("enabled", false);
            // prepareSettings hands back a Runnable instead of applying the patch, and the change
            // takes effect only when that Runnable runs.
            JsonObject patch = new JsonObject();
            patch.add("respawn", respawn);
            ((Runnable)invoke(Api.prepareSettings, access, patch)).run();
            // Settings are read again so that a provider that ignores or overrides the patch is
            // reported as npc_spawn_respawn_rejected.
            JsonObject applied = (JsonObject)invoke(Api.settings, access);
            if(!applied.has("respawn") || !applied.get("respawn").isJsonObject()
                    || !applied.getAsJsonObject("respawn").has("enabled")
                    || applied.getAsJsonObject("respawn").get("enabled").getAsBoolean())
                throw new IllegalArgumentException("npc_spawn_respawn_rejected");
        }
    }

    public static void setHome(Entity entity, BlockPos position) throws ReflectiveOperationException {
        Object access = access(entity);
        if(access == null) return;
        Set<?> capabilities = (Set<?>)invoke(Api.capabilities, access);
        if(capabilities.stream().noneMatch(value -> "HOME".equals(value.toString())))
            throw new IllegalArgumentException("npc_spawn_home_unsupported");
        // filter compares with BlockPos.equals, so a home already at (10, 64, 10) for position
        // (10, 64, 10) returns here with no write; an empty Optional goes on to setHome.
        Optional<?> current = (Optional<?>)invoke(Api.home, access);
        if(current.filter(position::equals).isPresent()) return;
        invoke(Api.setHome, access, position);
        Optional<?> applied = (Optional<?>)invoke(Api.home, access);
        if(applied.filter(position::equals).isEmpty())
            throw new IllegalArgumentException("npc_spawn_home_rejected");
    }

    private static Object invoke(Method method, Object target, Object... arguments)
            throws ReflectiveOperationException {
        try {
            return method.invoke(target, arguments);
        } catch(InvocationTargetException error) {
            // Runtime exceptions and errors thrown inside the API are rethrown unwrapped, so
            // callers see their own type and message; checked causes stay wrapped.
            Throwable cause = error.getCause();
            if(cause instanceof RuntimeException runtime)
                throw runtime;
            if(cause instanceof Error fatal)
                throw fatal;
            throw error;
        }
    }

    private static final class Api {
        private static Method find;
        private static Method providerId;
        private static Method actorAccess;
        private static Method capabilities;
        private static Method settings;
        private static Method prepareSettings;
        private static Method home;
        private static Method setHome;

        private static void ensure() throws ReflectiveOperationException {
            // find is assigned last, so a non-null find means every other method was resolved; a
            // failed lookup leaves it null and the next call retries.
            if(find != null) return;
            Class<?> registry = Class.forName("net.lorvifen.gameeditor.api.npc.NpcActorRegistry");
            // API versions below 1 are refused before any method is looked up.
            if(registry.getField("API_VERSION").getInt(null) < 1)
                throw new IllegalArgumentException("npc_actor_api_version");
            Class<?> actor = Class.forName("net.lorvifen.gameeditor.api.npc.NpcActor");
            Class<?> access = Class.forName("net.lorvifen.gameeditor.api.npc.NpcActorAccess");
            providerId = actor.getMethod("providerId");
            actorAccess = actor.getMethod("access");
            capabilities = access.getMethod("capabilities");
            settings = access.getMethod("settings");
            prepareSettings = access.getMethod("prepareSettings", JsonObject.class);
            home = access.getMethod("home");
            setHome = access.getMethod("setHome", BlockPos.class);
            find = registry.getMethod("find", LivingEntity.class);
        }

        private static Object access(LivingEntity entity) throws ReflectiveOperationException {
            ensure();
            // An empty Optional from find means no provider claims this entity.
            Object actor = ((Optional<?>)invoke(find, null, entity)).orElseThrow(() ->
                    new IllegalArgumentException("npc_actor_provider_unavailable:lorvifen_npc"));
            if(!PROVIDER.equals(invoke(providerId, actor)))
                throw new IllegalArgumentException("npc_actor_provider_mismatch");
            return invoke(actorAccess, actor);
        }
    }
}
