/*
 * Reaches an optional saved NPC template API by reflection, through a server given to attach. list
 * returns the exact templates as id and label choices. prepare gets a prepared template, builds a
 * throwaway prototype in the overworld to check the entity it yields, and returns a Snapshot with
 * the prepared object, entity type, fingerprint and size estimate. Snapshot.create then builds
 * real actors from that prepared object and checks them against the type. Calls need attach first
 * and fail after detach.
 */
package net.lorvifen.spawncontrol.compat.npc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Runtime adapter for the optional saved NPC template API. */
public final class NpcTemplateSpawnBridge {
    /**
     * Shared by every call; server() throws npc_template_server_missing while it is null.
     */
    private static MinecraftServer server;

    public static void attach(MinecraftServer value) { server = value; }

    public static void detach() { server = null; }

    public record Choice(String id, String label) {}

    public static List<Choice> list() throws ReflectiveOperationException {
        Api.ensure();
        ArrayList<Choice> result = new ArrayList<>();
        // Only descriptors whose exact call returns Boolean.TRUE are kept; false or null drops the
        // template.
        for(Object value : (List<?>)invoke(Api.list, null, server())) {
            if(Boolean.TRUE.equals(invoke(Api.exact, value)))
                result.add(new Choice((String)invoke(Api.id, value),
                        (String)invoke(Api.label, value)));
        }
        return List.copyOf(result);
    }

    /** Prepared template snapshot together with the entity type it creates. */
    public record Snapshot(Object prepared, EntityType<?> type, String fingerprint,
                           int estimatedBytes) {
        public Entity create(ServerLevel level) throws ReflectiveOperationException {
            // The API must return a new entity of the snapshot's type that the level does not yet
            // hold under its UUID; any other result is refused.
            Entity actor = (Entity)invoke(Api.create, prepared, level);
            if(actor == null || actor.getType() != type || actor.isRemoved()
                    || level.getEntity(actor.getUUID()) == actor) {
                // On refusal an entity the level does not hold is discarded, while one the level
                // already holds is left in place.
                if(actor != null && level.getEntity(actor.getUUID()) != actor) actor.discard();
                throw new IllegalArgumentException("npc_template_actor_invalid");
            }
            return actor;
        }
    }

    /** Prepares a template and checks a throwaway prototype actor created from it. */
    public static Snapshot prepare(String reference) throws ReflectiveOperationException {
        Api.ensure();
        MinecraftServer current = server();
        Object prepared = invoke(Api.prepare, null, current, reference);
        // The prototype is only inspected and never added; the finally block discards it unless
        // the overworld holds it, on success and on failure.
        Entity prototype = (Entity)invoke(Api.create, prepared, current.overworld());
        if(prototype == null) throw new IllegalArgumentException("npc_template_actor_invalid");
        try {
            // A prototype passes only if it is living, not a player, not removed, not already in
            // the overworld, and of a summonable type.
            if(!(prototype instanceof LivingEntity) || prototype instanceof Player
                    || prototype.isRemoved() || current.overworld().getEntity(prototype.getUUID()) == prototype
                    || !prototype.getType().canSummon())
                throw new IllegalArgumentException("npc_template_actor_invalid");
            return new Snapshot(prepared, prototype.getType(),
                    (String)invoke(Api.fingerprint, prepared),
                    (Integer)invoke(Api.bytes, prepared));
        } finally {
            if(current.overworld().getEntity(prototype.getUUID()) != prototype) prototype.discard();
        }
    }

    private static MinecraftServer server() {
        if(server == null) throw new IllegalStateException("npc_template_server_missing");
        return server;
    }

    private static Object invoke(Method method, Object owner, Object... arguments)
            throws ReflectiveOperationException {
        try {
            return method.invoke(owner, arguments);
        } catch(InvocationTargetException error) {
            Throwable cause = error.getCause();
            // A cause whose message starts with npc_template_provider_missing: loses its suffix
            // and becomes the bare key, with the original kept as cause.
            if(cause instanceof IllegalArgumentException illegal
                    && illegal.getMessage() != null
                    && illegal.getMessage().startsWith("npc_template_provider_missing:"))
                throw new IllegalArgumentException("npc_template_provider_missing", illegal);
            if(cause instanceof RuntimeException runtime) throw runtime;
            if(cause instanceof Error fatal) throw fatal;
            // Any checked cause is reported as npc_template_unavailable.
            throw new IllegalArgumentException("npc_template_unavailable", cause);
        }
    }

    private static final class Api {
        private static Method list;
        private static Method prepare;
        private static Method id;
        private static Method label;
        private static Method exact;
        private static Method create;
        private static Method fingerprint;
        private static Method bytes;

        private static void ensure() throws ReflectiveOperationException {
            // list is assigned last, so a non-null list means all methods resolved; a failed
            // attempt leaves it null and the next call retries.
            if(list != null) return;
            try {
                Class<?> registry = Class.forName(
                        "net.lorvifen.gameeditor.api.npc.NpcTemplateRegistry");
                Class<?> descriptor = Class.forName(
                        "net.lorvifen.gameeditor.api.npc.NpcTemplateProvider$Template");
                Class<?> snapshot = Class.forName(
                        "net.lorvifen.gameeditor.api.npc.NpcTemplateProvider$Prepared");
                prepare = registry.getMethod("prepare", MinecraftServer.class, String.class);
                id = descriptor.getMethod("id");
                label = descriptor.getMethod("label");
                exact = descriptor.getMethod("exact");
                create = snapshot.getMethod("create", ServerLevel.class);
                fingerprint = snapshot.getMethod("fingerprint");
                bytes = snapshot.getMethod("estimatedBytes");
                list = registry.getMethod("list", MinecraftServer.class);
            } catch(ClassNotFoundException | NoSuchMethodException error) {
                // Missing classes or methods become npc_template_api_required, which
                // NpcTemplateTargets.appendCatalog treats as no API rather than as an issue.
                throw new IllegalArgumentException("npc_template_api_required", error);
            }
        }
    }

    private NpcTemplateSpawnBridge() {}
}
