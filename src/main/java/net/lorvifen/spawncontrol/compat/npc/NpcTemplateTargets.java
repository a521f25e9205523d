package net.lorvifen.spawncontrol.compat.npc;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.spawner.SpawnerPool;
import net.lorvifen.spawncontrol.spawner.SpawnerSources;

/** Validation and read-only catalog mapping for saved NPC templates. */
public final class NpcTemplateTargets {
    private NpcTemplateTargets() {}

    /** Namespaced, path-safe saved template reference. */
    public static boolean validReference(String reference) {
        // Examples: "lorvifen_npc:guards/captain" passes, while "lorvifen_npc:captain" fails for lack of
        // a '/'. The character classes allow dots, so ".." is rejected separately.
        return reference != null && reference.length() <= 256 && reference.matches(
                "[a-z0-9_.-]+:[a-z0-9_.-]+/[a-zA-Z0-9_./-]+") && !reference.contains("..");
    }

    public static String key(String reference) {
        // Null becomes "template:". The result is compared with profile.targetKey() when linked
        // profiles are counted.
        return "template:" + (reference == null ? "" : reference.trim());
    }

    /** Returns an error key if the template is invalid or cannot be prepared, otherwise an empty string. */
    public static String validate(SpawnProfile profile) {
        if(!validReference(profile.npcTemplateId))
            return "editor.drm_spawn_control.template.invalid";
        try {
            // Validation prepares through the same path as spawning, so a template that passes
            // here is one spawning can prepare.
            prepared(profile.npcTemplateId);
            return "";
        } catch(ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return "editor.drm_spawn_control.template.unavailable";
        }
    }

    /** Prepares the template through the shared spawner source cache. */
    public static SpawnerSources.Prepared prepared(
            String reference) throws ReflectiveOperationException {
        if(!validReference(reference))
            throw new IllegalArgumentException("npc_template_reference");
        return SpawnerSources.cached(
                new SpawnerPool.Entry(
                        "npc_template", reference, 1, 1D));
    }

    public static void appendCatalog(EditorSnapshot snapshot,
                                     SpawnControlDocument document) {
        try {
            // Entries added before a failure stay in the snapshot alongside the issue.
            for(NpcTemplateSpawnBridge.Choice choice : NpcTemplateSpawnBridge.list()) {
                EditorSnapshot.EntityEntry entry = new EditorSnapshot.EntityEntry();
                entry.id = choice.id();
                entry.npcTemplateId = choice.id();
                entry.translationKey = choice.label();
                // An id without ':' throws here, and the catch below reports the catalog as
                // unavailable.
                entry.modId = choice.id().substring(0, choice.id().indexOf(':'));
                // Reuses the display name of an existing entry from the same mod, falling back to
                // the mod id.
                entry.modName = snapshot.entities.stream()
                        .filter(value -> entry.modId.equals(value.modId))
                        .map(value -> value.modName).findFirst().orElse(entry.modId);
                entry.entityClass = "npc-template";
                entry.category = "npc_template";
                entry.support = "SUPPORTED";
                entry.linkedProfiles = (int)document.profiles.stream()
                        .filter(profile -> key(choice.id()).equals(profile.targetKey()))
                        .count();
                snapshot.entities.add(entry);
            }
        } catch(RuntimeException error) {
            // A missing template API is not reported as an issue.
            if(!"npc_template_api_required".equals(error.getMessage()))
                snapshot.issues.add("editor.drm_spawn_control.template.unavailable");
        } catch(ReflectiveOperationException | LinkageError error) {
            snapshot.issues.add("editor.drm_spawn_control.template.unavailable");
        }
    }
}
