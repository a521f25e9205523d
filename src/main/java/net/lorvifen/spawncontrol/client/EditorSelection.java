/*
 * Tracks the editor's current catalog key and profile id, plus an insertion-ordered set of checked
 * profile ids, against profile and catalog lists supplied by the caller. Choosing a profile also
 * sets the catalog to that profile's target key. Choosing a catalog selects the first profile that
 * targets it, or no profile. reconcile and afterRemoval drop checked ids that are missing from the
 * given list, then pick a valid fallback selection.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pure selection/checkbox model used by the editor.
 */
@Environment(EnvType.CLIENT)
final class EditorSelection {
    private String catalogKey = "";
    private String profileId = "";
    private final Set<String> checkedProfileIds = new LinkedHashSet<>();

    String catalogKey() { return catalogKey; }
    String profileId() { return profileId; }
    /**
     * Callers receive a copy, so changing it leaves the checked state untouched.
     */
    Set<String> checkedProfileIds() { return Set.copyOf(checkedProfileIds); }

    boolean isChecked(String id) { return checkedProfileIds.contains(id); }
    int checkedCount() { return checkedProfileIds.size(); }

    void initialize(List<SpawnProfile> profiles, List<String> catalogKeys) {
        checkedProfileIds.clear();
        // Checks are cleared first. The first profile wins; without profiles the first catalog key
        // is used and no profile is selected.
        if (profiles != null && !profiles.isEmpty()) selectProfile(profiles.get(0));
        else {
            profileId = "";
            catalogKey = catalogKeys == null || catalogKeys.isEmpty() ? "" : catalogKeys.get(0);
        }
    }

    void selectCatalog(String key, List<SpawnProfile> profiles) {
        catalogKey = clean(key);
        profileId = "";
        if (profiles == null) return;
        // List order decides: the first profile whose target key matches is selected. If none
        // matches, profileId stays "", for example for a catalog with no profiles yet.
        for (SpawnProfile profile : profiles) if (profile != null && catalogKey.equals(profile.targetKey())) {
            profileId = profile.id;
            return;
        }
    }

    void selectProfile(SpawnProfile profile) {
        if (profile == null) profileId = "";
        else { profileId = clean(profile.id); catalogKey = profile.targetKey(); }
    }

    /**
     * Removes every checked ID that no longer exists and selects the
     * requested profile/catalog, or a valid fallback. A removal cannot leave a
     * stale checked ID hidden from the user.
     */
    void reconcile(List<SpawnProfile> profiles, List<String> catalogKeys, String preferredProfileId,
                   String preferredCatalogKey) {
        // Pruning happens before any selection change. Blank ids never match in find, so they are
        // dropped as well.
        checkedProfileIds.removeIf(id -> find(profiles, id) == null);
        SpawnProfile preferredProfile = find(profiles, preferredProfileId);
        if (preferredProfile != null) { selectProfile(preferredProfile); return; }
        // Fallback order: preferred profile, then preferred catalog if it is listed, then the
        // first catalog, then "".
        String catalog = contains(catalogKeys, preferredCatalogKey)
            ? preferredCatalogKey
            : catalogKeys == null || catalogKeys.isEmpty() ? "" : catalogKeys.get(0);
        selectCatalog(catalog, profiles);
    }

    void toggleChecked(String profileId) {
        String id = clean(profileId);
        if (id.isBlank()) return;
        // remove returns false when the id was absent, so a single call both unchecks and checks.
        if (!checkedProfileIds.remove(id)) checkedProfileIds.add(id);
    }

    void setChecked(Collection<SpawnProfile> profiles, boolean checked) {
        if (profiles == null) return;
        for (SpawnProfile profile : profiles) if (profile != null && profile.id != null) {
            if (checked) checkedProfileIds.add(profile.id);
            else checkedProfileIds.remove(profile.id);
        }
    }

    void clearChecked() { checkedProfileIds.clear(); }

    void renameChecked(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) return;
        // Only a checked id is carried over; the new id moves to the end of the iteration order.
        if (checkedProfileIds.remove(oldId)) checkedProfileIds.add(newId);
    }

    void afterRemoval(List<SpawnProfile> remaining) {
        checkedProfileIds.removeIf(id -> find(remaining, id) == null);
        // If the selected profile survived, selection is kept; otherwise the next profile in the
        // same catalog is chosen, or none.
        if (find(remaining, profileId) != null) return;
        selectCatalog(catalogKey, remaining);
    }

    private static SpawnProfile find(List<SpawnProfile> profiles, String id) {
        if (profiles == null || id == null || id.isBlank()) return null;
        for (SpawnProfile profile : profiles) if (profile != null && id.equals(profile.id)) return profile;
        return null;
    }

    private static boolean contains(List<String> values, String value) {
        return value != null && values != null && values.contains(value);
    }

    private static String clean(String value) { return value == null ? "" : value; }
}
