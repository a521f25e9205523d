/*
 * Carries the spawner editor's JSON requests from client to server and JSON replies back over one
 * channel. The client calls request, which tags each message with a rising id. On the server,
 * Request.handle runs on the game thread, checks edit permission and a per-player rate limit, then
 * routes the action through dispatch. It always sends a Response with the same id and action, and
 * turns any failure into an "error" field. open pushes a snapshot unprompted with id 0. On the
 * client, Response.handle passes the reply to a receiver found by reflection. register must run
 * before any message is sent.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class SpawnerNetwork {
    /**
     * Cap, in characters, on the JSON text in each direction. encode and decode enforce it on the
     * wire, and send swaps an oversized reply for an error.
     */
    private static final int MAX_PACKET = 256 * 1024;
    private static final net.lorvifen.spawncontrol.network.compat.SimpleChannel CHANNEL = SpawnControlNetwork.spawnerChannel();
    /**
     * Client-side request ids; incrementAndGet makes the first one 1, so they stay apart from the
     * 0 used by open.
     */
    private static final AtomicLong IDS = new AtomicLong();
    private static boolean registered;
    private static java.lang.reflect.Method clientReceiver;
    private SpawnerNetwork() {}

    /**
     * Send times per player; the weak keys let an entry go once its player object is no longer
     * referenced elsewhere.
     */
    private static final Map<ServerPlayer, ArrayDeque<Long>> REQUESTS = new WeakHashMap<>();
    /**
     * Sliding one-second window of eight requests: times a second old or more are dropped from the
     * front, then the request is refused if eight remain. Example: eight requests at 0.0–0.7 s
     * fill the window, one at 0.8 s is refused, and one at 1.05 s passes because the first has
     * aged out.
     */
    private static boolean allow(ServerPlayer player) {
        long now = System.nanoTime();
        ArrayDeque<Long> times = REQUESTS.computeIfAbsent(player, k -> new ArrayDeque<>());
        while (!times.isEmpty() && now - times.peekFirst() >= 1_000_000_000L) times.removeFirst();
        if (times.size() >= 8) return false;
        times.addLast(now); return true;
    }

    public static void register() {
        // The flag makes repeat calls no-ops, so the two message ids 100 and 101 are registered
        // once.
        if (registered) return; registered = true;
        CHANNEL.registerMessage(100, Request.class, Request::encode, Request::decode, Request::handle, Optional.of(net.lorvifen.spawncontrol.network.compat.NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(101, Response.class, Response::encode, Response::decode, Response::handle, Optional.of(net.lorvifen.spawncontrol.network.compat.NetworkDirection.PLAY_TO_CLIENT));
    }
    public static long request(String action, JsonObject json) {
        // The returned id lets the caller match the Response that echoes it.
        long id = IDS.incrementAndGet(); CHANNEL.sendToServer(new Request(id, action, json.toString())); return id;
    }
    public static void open(ServerPlayer player, SpawnerInstance s) { send(player, 0, "open_apply", snapshot(s)); }
    /**
     * Builds the state the editor shows. When invalidJson is non-empty it is sent in place of the
     * serialized definition. remaining is the ticks until nextDue, clamped at zero, and position
     * is formatted as "x, y, z".
     */
    private static JsonObject snapshot(SpawnerInstance s) {
        JsonObject json = new JsonObject(); json.addProperty("id", s.id.toString()); json.addProperty("revision", s.revision);
        json.addProperty("path", s.path); json.addProperty("definition", s.invalidJson.isEmpty() ? s.definition.serialize() : s.invalidJson);
        json.addProperty("status", s.status); json.addProperty("detail", s.detail); json.addProperty("owned", SpawnerRuntime.owned(s)); json.addProperty("total", s.total);
        json.addProperty("health", s.health); json.addProperty("remaining", Math.max(0, s.nextDue - s.host.anchorLevel().getGameTime()));
        json.addProperty("position", SpawnerAccess.x(s.host.anchorPosition()) + ", " + SpawnerAccess.y(s.host.anchorPosition()) + ", " + SpawnerAccess.z(s.host.anchorPosition()));
        json.addProperty("visual", s.visual.toString()); return json;
    }
    private static void send(ServerPlayer player, long id, String action, JsonObject data) {
        String json = data.toString();
        // Measured by string length, so a reply of 262145 characters becomes
        // {"error":"response_size"}, while the id and action are kept.
        if (json.length() > MAX_PACKET) { (data = new JsonObject()).addProperty("error", "response_size"); json = data.toString(); }
        CHANNEL.send(net.lorvifen.spawncontrol.network.compat.PacketDistributor.PLAYER.with(() -> player), new Response(id, action, json));
    }
    /**
     * The spawner must exist, be present, be in the player's level and be within 64 blocks (64² =
     * 4096). With checkRevision set, the client's revision must match the current one exactly.
     */
    private static SpawnerInstance target(ServerPlayer player, JsonObject json, boolean checkRevision) {
        // A missing or malformed id makes UUID.fromString throw, which the request handler turns
        // into an error reply.
        SpawnerInstance s = SpawnerRuntime.find(UUID.fromString(string(json, "id"))); if (s == null || !s.host.present() || s.host.anchorLevel() != player.level()) throw new IllegalArgumentException("not_found");
        double dx = player.getX() - SpawnerAccess.x(s.host.anchorPosition()), dy = player.getY() - SpawnerAccess.y(s.host.anchorPosition()), dz = player.getZ() - SpawnerAccess.z(s.host.anchorPosition());
        if (dx * dx + dy * dy + dz * dz > 4096) throw new IllegalArgumentException("distance");
        if (checkRevision && (!json.has("revision") || json.get("revision").getAsLong() != s.revision)) throw new IllegalArgumentException("revision");
        return s;
    }
    /**
     * A missing key reads as an empty string; a non-primitive value makes getAsString throw.
     */
    private static String string(JsonObject json, String key) { return json.has(key) ? json.get(key).getAsString() : ""; }
    /**
     * Maps each action to a JSON result. Any rule broken is thrown as IllegalArgumentException,
     * whose message becomes the reply's error code. apply_file, delete and reload check the
     * client's revision; status checks only presence and distance.
     */
    private static JsonObject dispatch(ServerPlayer player, String action, JsonObject data) throws ReflectiveOperationException, IOException {
        switch (action) {
            case "files" -> { JsonObject result = new JsonObject(); JsonArray files = new JsonArray();
                for (String path : SpawnerStore.list(SpawnerStore.root(player.level().getServer()))) files.add(path); result.add("files", files); return result; }
            case "load_file" -> { JsonObject result = new JsonObject(); String path = string(data, "path"); result.addProperty("path", path);
                result.addProperty("definition", SpawnerStore.load(SpawnerStore.root(player.level().getServer()), path)); return result; }
            // The definition is parsed and validated before the store is touched, so a rejected
            // definition is never written.
            case "save_file" -> { SpawnerEffects.validate(SpawnerDefinition.parse(string(data, "definition"))); String path = string(data, "path");
                SpawnerStore.save(SpawnerStore.root(player.level().getServer()), path, string(data, "definition")); JsonObject result = new JsonObject(); result.addProperty("path", path); return result; }
            case "list" -> {
                String kind = string(data, "kind"), query = string(data, "query").toLowerCase(java.util.Locale.ROOT);
                // Limits: query up to 256 characters, offset 0 to 100000, tab 1 to 9. tab is
                // checked for every kind but passed on only for the source lists.
                if (query.length() > 256) throw new IllegalArgumentException("query"); int offset = data.has("offset") ? data.get("offset").getAsInt() : 0;
                int tab = data.has("tab") ? data.get("tab").getAsInt() : 1; if (offset < 0 || offset > 100000 || tab < 1 || tab > 9) throw new IllegalArgumentException("page");
                if (kind.equals("particle") || kind.equals("sound")) {
                    // The namespace may hold only lowercase letters, digits, underscore, dot and
                    // hyphen, or be empty.
                    String namespace = string(data, "namespace"); if (namespace.length() > 256 || !namespace.matches("[a-z0-9_.-]*")) throw new IllegalArgumentException("namespace");
                    return SpawnerFxCatalog.page(kind, query, namespace, offset);
                }
                List<SpawnerSources.Choice> all;
                // Block and item choices use the registry id as both id and label, and are sorted
                // by id so pages come out in a fixed order.
                if (kind.equals("block") || kind.equals("item")) { all = new ArrayList<>(); Iterable<Identifier> ids = kind.equals("block") ? BuiltInRegistries.BLOCK.keySet() : BuiltInRegistries.ITEM.keySet();
                    for (Identifier id : ids) all.add(new SpawnerSources.Choice(id.toString(), id.toString())); all.sort(Comparator.comparing(SpawnerSources.Choice::id)); }
                else if (Set.of("entity", "dw_clone", "npc_template").contains(kind)) all = SpawnerSources.list(kind, tab); else throw new IllegalArgumentException("source");
                // Matching is a case-insensitive substring test on id or label, then a page of at
                // most 64 rows is taken from offset. With 150 matches and offset 64 the reply
                // holds rows 64–127 and total 150; an offset past the end yields no rows.
                List<SpawnerSources.Choice> filtered = all.stream().filter(c -> c.id().toLowerCase(java.util.Locale.ROOT).contains(query) || c.label().toLowerCase(java.util.Locale.ROOT).contains(query)).toList();
                JsonArray rows = new JsonArray(); for (int i = offset; i < Math.min(filtered.size(), offset + 64); i++) { SpawnerSources.Choice choice = filtered.get(i); JsonObject row = new JsonObject(); row.addProperty("id", choice.id()); row.addProperty("label", choice.label()); rows.add(row); }
                JsonObject result = new JsonObject(); result.add("rows", rows); result.addProperty("total", filtered.size()); result.addProperty("offset", offset); return result;
            }
            case "apply_file" -> { SpawnerInstance s = target(player, data, true); return snapshot(SpawnerApplication.applySaved(s, SpawnerStore.root(player.level().getServer()), string(data, "path"))); }
            case "preview" -> { SpawnerDefinition d = SpawnerDefinition.parse(string(data, "definition")); JsonObject result = new JsonObject(); result.addProperty("visual", SpawnerAppearance.resolve(d).toString()); return result; }
            case "item" -> { if (!player.getInventory().add(new ItemStack(SpawnerRegistry.ITEM.get()))) throw new IllegalArgumentException("inventory_full"); JsonObject result = new JsonObject(); result.addProperty("message", "item_given"); return result; }
            case "delete" -> { SpawnerInstance s = target(player, data, true); SpawnerRuntime.destroy(s, false); JsonObject result = new JsonObject(); result.addProperty("message", "deleted"); return result; }
            case "status" -> { return snapshot(target(player, data, false)); }
            // The sources cache is cleared first, so re-applying the current definition and path
            // rebuilds the source lists.
            case "reload" -> { SpawnerInstance s = target(player, data, true); SpawnerSources.clearCache(); return snapshot(SpawnerRuntime.apply(s, s.definition, s.path)); }
            default -> throw new IllegalArgumentException("action");
        }
    }

    private record Request(long id, String action, String json) {
        /**
         * The action name is capped at 24 characters and the JSON at MAX_PACKET; decode reads with
         * the same limits.
         */
        static void encode(Request packet, RegistryFriendlyByteBuf buf) { buf.writeLong(packet.id); buf.writeUtf(packet.action, 24); buf.writeUtf(packet.json, MAX_PACKET); }
        static Request decode(RegistryFriendlyByteBuf buf) { return new Request(buf.readLong(), buf.readUtf(24), buf.readUtf(MAX_PACKET)); }
        static void handle(Request packet, java.util.function.Supplier<net.lorvifen.spawncontrol.network.compat.NetworkEvent.Context> supplier) {
            net.lorvifen.spawncontrol.network.compat.NetworkEvent.Context context = supplier.get();
            // Work is queued to the server thread; a null sender ends it without a reply.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender(); if (player == null) return;
                JsonObject result;
                // Permission is checked before the rate limit, so refused players do not use up
                // window slots.
                try { if (!SpawnerPermissions.canEdit(player)) throw new IllegalArgumentException("permission");
                    if (!allow(player)) throw new IllegalArgumentException("rate_limit"); result = dispatch(player, packet.action, com.google.gson.JsonParser.parseString(packet.json).getAsJsonObject()); }
                catch (ReflectiveOperationException | java.io.IOException | RuntimeException | LinkageError error) { result = new JsonObject(); String reason = error.getMessage(); result.addProperty("error", reason == null ? error.getClass().getSimpleName() : reason); }
                send(player, packet.id, packet.action, result);
            });
            // The packet is marked handled at once; the reply goes out later from the queued work.
            context.setPacketHandled(true);
        }
    }
    private record Response(long id, String action, String json) {
        static void encode(Response packet, RegistryFriendlyByteBuf buf) { buf.writeLong(packet.id); buf.writeUtf(packet.action, 24); buf.writeUtf(packet.json, MAX_PACKET); }
        static Response decode(RegistryFriendlyByteBuf buf) { return new Response(buf.readLong(), buf.readUtf(24), buf.readUtf(MAX_PACKET)); }
        static void handle(Response packet, java.util.function.Supplier<net.lorvifen.spawncontrol.network.compat.NetworkEvent.Context> supplier) {
            net.lorvifen.spawncontrol.network.compat.NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                // The client receiver is looked up reflectively on the first response and cached.
                try {
                    // Class.forName loads the client class only when a response arrives. A missing
                    // class or method, or an exception thrown inside receive (wrapped as
                    // InvocationTargetException), is logged, not rethrown.
                    if (clientReceiver == null)
                        clientReceiver = Class.forName("net.lorvifen.spawncontrol.client.SpawnerClient").getMethod("receive", long.class, String.class, String.class);
                    clientReceiver.invoke(null, packet.id, packet.action, packet.json);
                } catch (ReflectiveOperationException error) { net.lorvifen.spawncontrol.DrmSpawnControlMod.LOGGER.warn("Spawner client response failed: " + error); }
            });
            context.setPacketHandled(true);
        }
    }
}
