/*
 * Holds the server's single active spawn-control document in static state, loading it from a JSON
 * file under the server directory and saving replacements back there. attach connects the vehicle
 * and NPC template bridges to a server and then reloads. detach disconnects the bridges, and
 * resets the state to defaults only when the same server detaches. Loads and saves both pass the
 * document through validateTargets, which disables profiles whose targets cannot be used and
 * records one text issue per problem. Every method that reads or writes the static state
 * synchronizes on the class, so a reload and a save never interleave.
 */
package net.lorvifen.spawncontrol.persistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateSpawnBridge;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateTargets;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.runtime.EquipmentService;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class SpawnControlStore {
    /**
     * Set by attach, reload and replaceAndSave; detach compares against it so that detaching a
     * different server leaves the current state alone.
     */
    private static MinecraftServer activeServer;
    private static SpawnControlDocument activeDocument = SpawnControlDocument.defaults();
    private static List<String> lastIssues = List.of();

    private SpawnControlStore() {
    }

    public static synchronized void attach(MinecraftServer server) {
        VehicleSpawnSupport.attach(server);
        NpcTemplateSpawnBridge.attach(server);
        activeServer = server;
        reload(server);
    }

    public static synchronized void detach(MinecraftServer server) {
        VehicleSpawnSupport.detach();
        NpcTemplateSpawnBridge.detach();
        if (activeServer == server) {
            activeServer = null;
            activeDocument = SpawnControlDocument.defaults();
            lastIssues = List.of();
        }
    }

    /**
     * Returns the active instance itself, not a copy; snapshot returns the result of copy()
     * instead.
     */
    public static synchronized SpawnControlDocument document() {
        return activeDocument;
    }

    public static synchronized SpawnControlDocument snapshot() {
        return activeDocument.copy();
    }

    public static synchronized List<String> issues() {
        return List.copyOf(lastIssues);
    }

    public static synchronized List<String> reload(MinecraftServer server) {
        activeServer = server;
        final var file = file(server);
        SpawnControlDocument loaded = SpawnControlDocument.defaults();
        final var issues = new ArrayList<String>();
        // A missing file is not reported as an issue and defaults are used; only a file that
        // exists but fails to read or parse triggers the backup fallback.
        if (Files.isRegularFile(file)) {
            try {
                loaded = SpawnControlDocument.fromJson(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException exception) {
                issues.add("load failed: " + exception.getMessage());
                DrmSpawnControlMod.LOGGER.error("Could not load {}", file, exception);
                // Example: a corrupt spawn_control.json with a valid .bak yields "load failed:
                // ..." then "restored the last backup in memory", and the backup becomes active
                // without being written back to the main file; if the backup also fails, the
                // defaults stay loaded.
                final var backup = backupFile(server);
                if (Files.isRegularFile(backup)) {
                    try {
                        loaded = SpawnControlDocument.fromJson(Files.readString(backup, StandardCharsets.UTF_8));
                        issues.add("restored the last backup in memory");
                    } catch (IOException | RuntimeException backupException) {
                        issues.add("backup load failed: " + backupException.getMessage());
                    }
                }
            }
        }
        // Validation runs on whatever was loaded, defaults included, and may clear enabled flags
        // in it before it becomes active.
        issues.addAll(validateTargets(loaded));
        activeDocument = loaded;
        lastIssues = List.copyOf(issues);
        return issues();
    }

    public static synchronized List<String> replaceAndSave(MinecraftServer server, SpawnControlDocument document) throws IOException {
        if (server == null || document == null) throw new IllegalArgumentException("server or document is null");
        // normalize and validateTargets both change the given document before serialization, so
        // the saved JSON already holds any disabled flags and reasons.
        final var issues = new ArrayList<String>(document.normalize());
        issues.addAll(validateTargets(document));
        final var json = document.toJson();
        // A JSON that is too large, or a failing write, throws before the fields below change, so
        // the previous document and issues stay active.
        if (json.length() > SpawnControlDocument.MAX_JSON_CHARS)
            throw new IllegalArgumentException("spawn control JSON is too large");
        writeAtomic(server, json);
        activeServer = server;
        activeDocument = document;
        lastIssues = List.copyOf(issues);
        return issues();
    }

    public static Path root(MinecraftServer server) {
        return SpawnControlPaths.root(server);
    }

    public static Path file(MinecraftServer server) {
        return root(server).resolve("spawn_control.json");
    }

    public static Path backupFile(MinecraftServer server) {
        return root(server).resolve("spawn_control.json.bak");
    }

    private static void writeAtomic(MinecraftServer server, String json) throws IOException {
        final var root = root(server);
        Files.createDirectories(root);
        final var destination = file(server);
        final var temporary = root.resolve("spawn_control.json.tmp");
        final var backup = backupFile(server);
        // The temporary file is fully written before the live file is touched, so a failed write
        // leaves spawn_control.json as it was.
        Files.writeString(temporary, json, StandardCharsets.UTF_8);
        // Each save copies the previous version to the backup that reload falls back on; on the
        // first save there is nothing to copy.
        if (Files.isRegularFile(destination)) Files.copy(destination, backup, StandardCopyOption.REPLACE_EXISTING);
        try {
            Files.move(temporary, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Fall back to a plain replace on file systems without atomic moves
            Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static List<String> validateTargets(SpawnControlDocument document) {
        final var issues = new ArrayList<String>();
        for (final var parent : document.profiles) {
            // An enabled squad with no members disables the parent and skips every target check
            // for it.
            if (parent.squad.enabled && parent.squad.members.isEmpty()) {
                parent.enabled = false;
                parent.disabledReason = "EMPTY SQUAD";
                issues.add(parent.id + ": empty squad");
                continue;
            }
            // For a squad, the profile derived for each member is checked; otherwise only the
            // parent is.
            final var targets = parent.squad.enabled
                ? parent.squad.members.stream().map(member -> member.profile(parent)).toList()
                : List.of(parent);
            for (final var profile : targets) {
                // The reason is cleared first, so a target that passes keeps no old reason;
                // nothing in this method ever sets enabled back to true.
                profile.disabledReason = "";
                final var equipmentError = EquipmentService.validate(profile.equipment);
                if (!equipmentError.isBlank()) {
                    parent.enabled = false;
                    parent.disabledReason = equipmentError;
                    issues.add(parent.id + ": " + equipmentError);
                    // An equipment error disables the parent directly and skips the kind checks
                    // for this target.
                    continue;
                }
                switch (profile.kind()) {
                    case ENTITY_TYPE -> {
                        // A target that vehicle support accepts by id alone skips the registry
                        // lookup.
                        if (VehicleSpawnSupport.validTarget(profile.entityId, null)) break;
                        final var id = Identifier.tryParse(profile.entityId);
                        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                            profile.enabled = false;
                            profile.disabledReason = "MISSING ENTITY: " + profile.entityId;
                            issues.add(profile.id + ": missing entity " + profile.entityId + "; profile disabled");
                        } else {
                            final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
                            // A registered type is still rejected when its category is MISC and
                            // vehicle support rejects it, or when its namespace is customnpcs.
                            if (type == null
                                || (type.getCategory() == MobCategory.MISC
                                    && !VehicleSpawnSupport.validTarget(profile.entityId, type))
                                || "customnpcs".equals(id.getNamespace())) {
                                profile.enabled = false;
                                profile.disabledReason = "ADAPTER REQUIRED OR UNSUPPORTED: " + profile.entityId;
                                issues.add(profile.id + ": target requires a dedicated adapter; profile disabled");
                            }
                        }
                    }
                    case NPC_TEMPLATE -> {
                        // A blank result means the template is usable; anything else is the reason
                        // for disabling it.
                        profile.disabledReason = NpcTemplateTargets.validate(profile);
                        if (!profile.disabledReason.isBlank()) {
                            profile.enabled = false;
                            issues.add(profile.id + ": " + profile.disabledReason);
                        }
                    }
                    case CUSTOM_NPC_CLONE -> {
                        profile.enabled = false;
                        profile.disabledReason = "UNSUPPORTED LEGACY TARGET ON 26.3";
                        issues.add(profile.id + ": legacy clone target disabled");
                    }
                    default -> {
                    }
                }
                // Any failing target disables its parent too, and with several failing squad
                // members the parent keeps the last reason checked; example: a squad whose second
                // member names an unknown entity x ends with that member and the parent disabled,
                // both with reason MISSING ENTITY: x.
                if (!profile.disabledReason.isBlank()) {
                    parent.enabled = false;
                    parent.disabledReason = profile.disabledReason;
                }
            }
        }
        return issues;
    }
}
