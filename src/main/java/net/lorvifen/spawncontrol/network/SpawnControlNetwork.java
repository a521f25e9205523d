/*
 * Carries the spawn-control editor's traffic between client and server over one channel.
 * register() builds that channel and registers eight message types with sequential ids, five bound
 * for the server and three for the client. Client-side static helpers cap each string and send a
 * request. Server handlers queue their work on the context, check edit permission first, then read
 * or replace the stored spawn document and reset the scheduler. They answer with a StatusPacket
 * and often a fresh SnapshotPacket, which the client handlers pass to SpawnControlClient.
 * register() must run before any send, because every sender uses the static channel field.
 */
package net.lorvifen.spawncontrol.network;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.catalog.CatalogService;
import net.lorvifen.spawncontrol.client.SpawnControlClient;
import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.network.compat.NetworkDirection;
import net.lorvifen.spawncontrol.network.compat.NetworkEvent;
import net.lorvifen.spawncontrol.network.compat.NetworkRegistry;
import net.lorvifen.spawncontrol.network.compat.PacketDistributor;
import net.lorvifen.spawncontrol.network.compat.SimpleChannel;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.persistence.SpawnPresetStore;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.runtime.SpawnAttemptResult;
import net.lorvifen.spawncontrol.scheduler.SpawnScheduler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnControlNetwork {
    /**
     * Supplied as this side's version, and both acceptance predicates compare by equals, so only a
     * peer reporting exactly this string passes the channel's version check.
     */
    private static final String PROTOCOL = "6";
    /**
     * Snapshot JSON may be up to 1,500,000 characters, larger than the 1,048,576-character (1024 *
     * 1024) cap used for documents that clients upload.
     */
    private static final int MAX_TEXT = 1_500_000;
    /**
     * Null until register() runs; requestOpen, save, sendSnapshot and the handlers all dereference
     * it, so using them earlier throws a NullPointerException.
     */
    private static SimpleChannel channel;
    /**
     * Advanced once per registration, so the eight messages get ids 0 to 7 in the order they are
     * registered below; reordering those calls changes every later id.
     */
    private static int packetId;

    public static SimpleChannel spawnerChannel() { return channel; }

    private SpawnControlNetwork() {
    }

    /**
     * The null check plus synchronized makes a repeat call a no-op, so packetId is never advanced
     * twice and no message is registered again.
     */
    public static synchronized void register() {
        if (channel != null) return;
        channel = NetworkRegistry.newSimpleChannel(
                Identifier.fromNamespaceAndPath("drm_spawn_control", "main"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals);
        // Only PLAY_TO_SERVER messages reach the authorized() checks below; snapshot, status and
        // clone-preview replies are client-bound and carry no permission check of their own.
        channel.registerMessage(packetId++, RequestOpenPacket.class, RequestOpenPacket::encode,
                        RequestOpenPacket::decode, RequestOpenPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_SERVER));
        channel.registerMessage(packetId++, SnapshotPacket.class, SnapshotPacket::encode,
                        SnapshotPacket::decode, SnapshotPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(packetId++, SavePacket.class, SavePacket::encode,
                        SavePacket::decode, SavePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        channel.registerMessage(packetId++, ActionPacket.class, ActionPacket::encode,
                        ActionPacket::decode, ActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        channel.registerMessage(packetId++, StatusPacket.class, StatusPacket::encode,
                        StatusPacket::decode, StatusPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(packetId++, ClonePreviewRequestPacket.class, ClonePreviewRequestPacket::encode,
                        ClonePreviewRequestPacket::decode, ClonePreviewRequestPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_SERVER));
        channel.registerMessage(packetId++, ClonePreviewPacket.class, ClonePreviewPacket::encode,
                        ClonePreviewPacket::decode, ClonePreviewPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(packetId++, PresetPacket.class, PresetPacket::encode,
                        PresetPacket::decode, PresetPacket::handle,
                        Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * The server answers with a snapshot only if the sender passes authorized(); otherwise the
     * player gets the denied system message.
     */
    public static void requestOpen() { channel.sendToServer(new RequestOpenPacket()); }

    /**
     * The text is cut to 1,048,576 characters here so that SavePacket.encode, which uses the same
     * cap in writeUtf, never meets an over-long string.
     */
    public static void save(String json) {
        channel.sendToServer(new SavePacket(clean(json, 1024 * 1024)));
    }

    /**
     * The caps 32, 96 and 1,048,576 match the limits ActionPacket uses to encode and decode each
     * field.
     */
    public static void action(String action, String profileId, String documentJson) {
        channel.sendToServer(new ActionPacket(clean(action, 32), clean(profileId, 96),
                clean(documentJson, 1024 * 1024)));
    }

    /**
     * requestId is echoed unchanged in the ClonePreviewPacket reply, so the client can match each
     * answer to its request.
     */
    public static void requestClonePreview(long requestId, int tab, String name) {
        channel.sendToServer(new ClonePreviewRequestPacket(requestId, tab, clean(name, 256)));
    }

    /**
     * Field caps 32, 64, 128, 320, 16 and 1,048,576 match the PresetPacket codec order exactly.
     */
    public static void preset(String operation, String id, String name, String targetKey,
                              String conflictMode, String documentJson) {
        channel.sendToServer(new PresetPacket(clean(operation, 32), clean(id, 64), clean(name, 128),
                clean(targetKey, 320), clean(conflictMode, 16), clean(documentJson, 1024 * 1024)));
    }

    /**
     * Builds the catalog from the player's own level, serializes it to JSON and sends it to that
     * player alone; a null player sends nothing.
     */
    public static void sendSnapshot(ServerPlayer player) {
        if (player == null) return;
        channel.send(PacketDistributor.PLAYER.with(() -> player),
                new SnapshotPacket(CatalogService.buildSnapshot(player.level()).toJson()));
    }

    /**
     * Every server-bound handler calls this first and stops when it returns false.
     */
    private static boolean authorized(ServerPlayer player) {
        return DrmCompat.canEdit(player);
    }

    /**
     * Guarded against null because the sender comes from the network context and is passed here
     * unchecked.
     */
    private static void deny(ServerPlayer player) {
        if (player != null) player.sendSystemMessage(Component.translatable(
                "editor.drm_spawn_control.status.denied"));
    }

    /**
     * Null becomes the empty string, and longer text keeps its first max characters:
     * clean("abcdef", 4) gives "abcd", clean(null, 4) gives "".
     */
    private static String clean(String value, int max) {
        String text = value == null ? "" : value;
        return text.length() <= max ? text : text.substring(0, max);
    }

    /**
     * Has no fields, so encode writes nothing and decode only builds a new instance; the packet's
     * arrival alone is the request.
     */
    public static final class RequestOpenPacket {
        private static void encode(RequestOpenPacket packet, FriendlyByteBuf buffer) {
        }

        private static RequestOpenPacket decode(FriendlyByteBuf buffer) {
            return new RequestOpenPacket();
        }

        private static void handle(RequestOpenPacket packet,
                                   Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The body runs later as queued work, while setPacketHandled below marks the packet
            // handled at once, before that work runs.
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (!authorized(sender)) {
                    deny(sender);
                    return;
                }
                sendSnapshot(sender);
            });
            context.setPacketHandled(true);
        }
    }

    public record SnapshotPacket(String json) {
        private static void encode(SnapshotPacket packet, FriendlyByteBuf buffer) {
            // The record can hold any string, so encode caps it again; writeUtf would throw rather
            // than send text over the given limit.
            buffer.writeUtf(clean(packet.json, MAX_TEXT), MAX_TEXT);
        }

        private static SnapshotPacket decode(FriendlyByteBuf buffer) {
            // Reads with the same MAX_TEXT limit the sender used, so both ends agree on the
            // largest accepted snapshot.
            return new SnapshotPacket(buffer.readUtf(MAX_TEXT));
        }

        private static void handle(SnapshotPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The client side performs no checks and hands the raw JSON to the client layer
            // through ClientPayloadHandler.
            context.enqueueWork(() -> ClientPayloadHandler.receiveSnapshot(packet.json));
            context.setPacketHandled(true);
        }
    }

    public record SavePacket(String json) {
        private static void encode(SavePacket packet, FriendlyByteBuf buffer) {
            buffer.writeUtf(clean(packet.json, 1024 * 1024), 1024 * 1024);
        }

        private static SavePacket decode(FriendlyByteBuf buffer) {
            return new SavePacket(buffer.readUtf(1024 * 1024));
        }

        private static void handle(SavePacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (!authorized(sender)) {
                    deny(sender);
                    return;
                }
                try {
                    // Parse failures surface as RuntimeException and land in the catch below,
                    // which sends the invalid status without touching stored state.
                    SpawnControlDocument document = SpawnControlDocument.fromJson(packet.json);
                    // The active config is replaced and persisted before the named set is handled,
                    // so a failure in the preset step cannot undo this save.
                    SpawnControlStore.replaceAndSave(sender.level().getServer(), document);
                    // Starts true so that a document with a blank setId still reports a plain
                    // successful save.
                    boolean presetUpdated = true;
                    // Only documents that name a set also update that stored set.
                    if (!document.setId.isBlank()) {
                        try {
                            // The set's display name falls back to its id: setId "night" with a
                            // blank setName is stored under the name "night".
                            SpawnPresetStore.saveSet(sender.level().getServer(), document.setId,
                                    document.setName.isBlank() ? document.setId : document.setName,
                                    document);
                        } catch (IOException presetException) {
                            // Only this preset write is forgiven: it is logged and downgrades the
                            // status, while the active config stays saved.
                            presetUpdated = false;
                            DrmSpawnControlMod.LOGGER.error(
                                    "Active spawn config saved, but named set {} could not be updated",
                                    document.setId, presetException);
                        }
                    }
                    // Reset after the stored document changes, so the scheduler does not keep
                    // running on the old config.
                    SpawnScheduler.reset();
                    // The success flag follows presetUpdated, so a saved config whose set write
                    // failed reports false with the saved_preset_failed key.
                    channel.send(PacketDistributor.PLAYER.with(() -> sender),
                            new StatusPacket(presetUpdated, presetUpdated
                            ? "editor.drm_spawn_control.status.saved"
                            : "editor.drm_spawn_control.status.saved_preset_failed"));
                    // A fresh snapshot follows the status so the client editor shows the stored
                    // state after the save.
                    sendSnapshot(sender);
                } catch (IOException | RuntimeException exception) {
                    // Reached when parsing or replaceAndSave fails; only the exception's toString
                    // is logged, and no snapshot is sent.
                    DrmSpawnControlMod.LOGGER.warn(
                            "Rejected spawn control save from {}: {}",
                            sender.getGameProfile().name(), exception.toString());
                    channel.send(PacketDistributor.PLAYER.with(() -> sender),
                            new StatusPacket(false,
                                    "editor.drm_spawn_control.status.invalid"));
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ActionPacket(String action, String profileId, String documentJson) {
        private static void encode(ActionPacket packet, FriendlyByteBuf buffer) {
            buffer.writeUtf(clean(packet.action, 32), 32);
            buffer.writeUtf(clean(packet.profileId, 96), 96);
            buffer.writeUtf(clean(packet.documentJson, 1024 * 1024), 1024 * 1024);
        }

        private static ActionPacket decode(FriendlyByteBuf buffer) {
            return new ActionPacket(buffer.readUtf(32), buffer.readUtf(96), buffer.readUtf(1024 * 1024));
        }

        private static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (!authorized(sender)) {
                    deny(sender);
                    return;
                }
                SpawnControlDocument draft;
                try {
                    // The draft comes from the client and is never stored, so actions run against
                    // unsaved edits; only RuntimeException is caught here.
                    draft = SpawnControlDocument.fromJson(packet.documentJson);
                } catch (RuntimeException exception) {
                    channel.send(PacketDistributor.PLAYER.with(() -> sender), new StatusPacket(false, "editor.drm_spawn_control.status.invalid"));
                    return;
                }
                // The profile is looked up in the client's draft, not in the stored config; an
                // unknown id ends with a literal "Missing profile" message.
                SpawnProfile profile = draft.findProfile(packet.profileId);
                if (profile == null) {
                    channel.send(PacketDistributor.PLAYER.with(() -> sender),
                            new StatusPacket(false, "Missing profile"));
                    return;
                }
                String result;
                // The action string chooses the branch; tests run at the sender's current block
                // position in the sender's level.
                if ("spawn-test".equals(packet.action)) {
                    SpawnAttemptResult attempt = SpawnScheduler.spawnTest(sender.level(),
                            profile, sender.blockPosition(), sender);
                    // The PASS/FAIL prefix is what the success flag at the end reads: a failed
                    // attempt with reason "blocked" becomes "FAIL: blocked".
                    result = (attempt.success() ? "PASS: " : "FAIL: ") + attempt.reason();
                } else if ("explain".equals(packet.action)) {
                    // The explanation text is sent as is and carries no PASS/FAIL prefix.
                    result = SpawnScheduler.explain(sender.level(), profile, sender.blockPosition());
                } else if ("clear-generated".equals(packet.action)) {
                    // Removal is keyed by the draft profile's id and covers the whole server, not
                    // just the sender's level.
                    int removed = SpawnCounterService.clearGenerated(
                            sender.level().getServer(), profile.id);
                    result = "PASS: removed " + removed + " generated entities for " + profile.id;
                } else {
                    // An unrecognized action still reaches the status send below.
                    result = "Unknown action";
                }
                // Success is derived from the text: only results starting with "FAIL" report
                // false, so "Unknown action" and explain output report true.
                channel.send(PacketDistributor.PLAYER.with(() -> sender),
                        new StatusPacket(!result.startsWith("FAIL"), result));
            });
            context.setPacketHandled(true);
        }
    }

    public record StatusPacket(boolean success, String message) {
        /**
         * A message may be a translation key or literal text from the action handler; both are
         * capped at 8192 characters.
         */
        private static void encode(StatusPacket packet, FriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.success);
            buffer.writeUtf(clean(packet.message, 8192), 8192);
        }

        private static StatusPacket decode(FriendlyByteBuf buffer) {
            // Reads the boolean before the string, the same order encode writes them.
            return new StatusPacket(buffer.readBoolean(), buffer.readUtf(8192));
        }

        private static void handle(StatusPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Runs as queued work on the receiving side and forwards both fields unchanged.
            context.enqueueWork(() -> ClientPayloadHandler.receiveStatus(packet.success, packet.message));
            context.setPacketHandled(true);
        }
    }

    public record ClonePreviewRequestPacket(long requestId, int tab, String name) {
        private static void encode(ClonePreviewRequestPacket packet, FriendlyByteBuf buffer) {
            buffer.writeLong(packet.requestId);
            // Written as a VarInt, so decode must read it back with readVarInt in the same
            // position.
            buffer.writeVarInt(packet.tab);
            buffer.writeUtf(clean(packet.name, 256), 256);
        }

        private static ClonePreviewRequestPacket decode(FriendlyByteBuf buffer) {
            return new ClonePreviewRequestPacket(buffer.readLong(), buffer.readVarInt(),
                    buffer.readUtf(256));
        }

        private static void handle(ClonePreviewRequestPacket packet,
                                   Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (!authorized(sender)) {
                    deny(sender);
                    return;
                }
                CompoundTag data = null;
                String error = "";
                try {
                    // Only tab 0 with a name VehicleSpawnSupport accepts as a template loads a
                    // payload; any other tab yields null without calling payload().
                    data = packet.tab == 0
                            && VehicleSpawnSupport.isTemplate(packet.name)
                            ? VehicleSpawnSupport.payload(packet.name) : null;
                    // Null covers both a rejected tab or name and a template whose payload came
                    // back empty; both get the clone_missing key.
                    if (data == null) {
                        error = "editor.drm_spawn_control.preview.clone_missing";
                    }
                } catch (RuntimeException exception) {
                    // On an exception data keeps its earlier value, null, so the reply carries no
                    // data, only this error key.
                    error = "editor.drm_spawn_control.preview.failed";
                    DrmSpawnControlMod.LOGGER.warn(
                            "Unable to load stored preview {}/{}: {}",
                            packet.tab, packet.name, exception.toString());
                }
                CompoundTag responseData = data;
                String responseError = error;
                // The reply is sent in every case, with data or an error key, echoing requestId,
                // tab and name so the client can match it.
                channel.send(PacketDistributor.PLAYER.with(() -> sender),
                        new ClonePreviewPacket(packet.requestId, packet.tab, packet.name,
                                responseData, responseError));
            });
            context.setPacketHandled(true);
        }
    }

    public record ClonePreviewPacket(long requestId, int tab, String name,
                                     CompoundTag data, String error) {
        private static void encode(ClonePreviewPacket packet, FriendlyByteBuf buffer) {
            // Field order must stay the same as in decode below: long, VarInt, name, NBT, error.
            buffer.writeLong(packet.requestId);
            buffer.writeVarInt(packet.tab);
            buffer.writeUtf(clean(packet.name, 256), 256);
            // data is null whenever the server filled in an error, so this relies on writeNbt and
            // readNbt carrying a null compound.
            buffer.writeNbt(packet.data);
            // Error text is capped at 256 characters, like the name.
            buffer.writeUtf(clean(packet.error, 256), 256);
        }

        private static ClonePreviewPacket decode(FriendlyByteBuf buffer) {
            // Reads the fields in the exact order encode wrote them.
            return new ClonePreviewPacket(buffer.readLong(), buffer.readVarInt(),
                    buffer.readUtf(256), buffer.readNbt(), buffer.readUtf(256));
        }

        private static void handle(ClonePreviewPacket packet,
                                   Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Hands all five fields to the client layer; a null data with a non-empty error marks
            // a failed preview.
            context.enqueueWork(() -> ClientPayloadHandler.receiveClonePreview(packet.requestId,
                    packet.tab, packet.name, packet.data, packet.error));
            context.setPacketHandled(true);
        }
    }

    public record PresetPacket(String operation, String id, String name, String targetKey,
                               String conflictMode, String documentJson) {
        private static void encode(PresetPacket packet, FriendlyByteBuf buffer) {
            buffer.writeUtf(clean(packet.operation, 32), 32);
            buffer.writeUtf(clean(packet.id, 64), 64);
            buffer.writeUtf(clean(packet.name, 128), 128);
            buffer.writeUtf(clean(packet.targetKey, 320), 320);
            buffer.writeUtf(clean(packet.conflictMode, 16), 16);
            buffer.writeUtf(clean(packet.documentJson, 1024 * 1024), 1024 * 1024);
        }

        private static PresetPacket decode(FriendlyByteBuf buffer) {
            return new PresetPacket(buffer.readUtf(32), buffer.readUtf(64), buffer.readUtf(128),
                    buffer.readUtf(320), buffer.readUtf(16), buffer.readUtf(1024 * 1024));
        }

        private static void handle(PresetPacket packet,
                                   Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer sender = context.getSender();
                if (!authorized(sender)) {
                    deny(sender);
                    return;
                }
                try {
                    // readUtf never yields null, so the switch always receives a string; unknown
                    // values fall through to default.
                    switch (packet.operation) {
                        // Stamps the packet's id and name into the document before storing, so the
                        // saved set and the new active config carry the same set identity.
                        case "save-set" -> {
                            SpawnControlDocument document = SpawnControlDocument.fromJson(
                                    packet.documentJson);
                            // Done before saving so the later SavePacket path sees a non-blank
                            // setId and keeps this set updated.
                            document.setId = packet.id;
                            document.setName = packet.name;
                            // The set is written before the active config; if this write throws,
                            // the active config and scheduler are left unchanged.
                            SpawnPresetStore.saveSet(sender.level().getServer(), packet.id,
                                    packet.name, document);
                            // Only after the set is stored does it become the active config,
                            // followed by a scheduler reset.
                            SpawnControlStore.replaceAndSave(sender.level().getServer(), document);
                            SpawnScheduler.reset();
                            channel.send(PacketDistributor.PLAYER.with(() -> sender),
                                    new StatusPacket(true, "editor.drm_spawn_control.preset.saved_set"));
                            sendSnapshot(sender);
                        }
                        // Activates a stored set: loadSet supplies the document, which then
                        // replaces the active config.
                        case "load-set" -> {
                            // Failures reading the set propagate to the catch below and produce
                            // the generic failed status.
                            SpawnControlDocument document = SpawnPresetStore.loadSet(
                                    sender.level().getServer(), packet.id);
                            SpawnControlStore.replaceAndSave(sender.level().getServer(), document);
                            SpawnScheduler.reset();
                            channel.send(PacketDistributor.PLAYER.with(() -> sender),
                                    new StatusPacket(true, "editor.drm_spawn_control.preset.loaded_set"));
                            sendSnapshot(sender);
                        }
                        // Stores a per-target preset under packet.targetKey without changing the
                        // active config or resetting the scheduler, but still resends a snapshot.
                        case "save-target" -> {
                            SpawnControlDocument document = SpawnControlDocument.fromJson(
                                    packet.documentJson);
                            // The document comes from packet.documentJson and is stored under
                            // packet.id, packet.name and packet.targetKey.
                            SpawnPresetStore.saveTarget(sender.level().getServer(), packet.id,
                                    packet.name, packet.targetKey, document);
                            channel.send(PacketDistributor.PLAYER.with(() -> sender),
                                    new StatusPacket(true, "editor.drm_spawn_control.preset.saved_target"));
                            sendSnapshot(sender);
                        }
                        // Merges a stored target preset into a base document using the chosen
                        // conflict mode, then makes the result active.
                        case "import-target" -> {
                            // A blank documentJson means the stored config's snapshot is the base;
                            // otherwise the client's draft is.
                            SpawnControlDocument base = packet.documentJson.isBlank()
                                    ? SpawnControlStore.snapshot()
                                    : SpawnControlDocument.fromJson(packet.documentJson);
                            // The conflict mode is parsed from the packet's text, which encode
                            // capped at 16 characters.
                            SpawnControlDocument document = SpawnPresetStore.importTarget(
                                    sender.level().getServer(), packet.id,
                                    SpawnPresetStore.ConflictMode.parse(packet.conflictMode), base);
                            SpawnControlStore.replaceAndSave(sender.level().getServer(), document);
                            SpawnScheduler.reset();
                            channel.send(PacketDistributor.PLAYER.with(() -> sender),
                                    new StatusPacket(true, "editor.drm_spawn_control.preset.imported_target"));
                            sendSnapshot(sender);
                        }
                        // Thrown so an unknown operation ends in the same catch, log and failed
                        // status as a real error.
                        default -> throw new IllegalArgumentException("unknown preset operation");
                    }
                } catch (IOException | RuntimeException exception) {
                    // One generic failed key covers every operation; the log line keeps the
                    // operation and the sender's profile name.
                    DrmSpawnControlMod.LOGGER.warn(
                            "Rejected spawn preset operation {} from {}: {}",
                            packet.operation, sender.getGameProfile().name(),
                            exception.toString());
                    channel.send(PacketDistributor.PLAYER.with(() -> sender),
                            new StatusPacket(false, "editor.drm_spawn_control.preset.failed"));
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Holds the only SpawnControlClient calls in this file and is reached only from the queued
     * work of the three client-bound handlers.
     */
    private static final class ClientPayloadHandler {
        private static void receiveSnapshot(String json) {
            SpawnControlClient.receiveSnapshot(json);
        }

        private static void receiveStatus(boolean success, String message) {
            SpawnControlClient.receiveStatus(success, message);
        }

        private static void receiveClonePreview(long requestId, int tab, String name,
                                                CompoundTag data, String error) {
            SpawnControlClient.receiveClonePreview(requestId, tab, name, data, error);
        }
    }
}
