/*
 * Removes profiles by id and keeps copies together with their original positions, so restore can
 * put them back in order. Entries are recorded in ascending index order. Reinserting them in that
 * order rebuilds the original positions when nothing else has changed.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lorvifen.spawncontrol.profile.SpawnProfile;

/** Captures deleted profiles with their positions so they can be restored. */
final class ProfileDeletion {
    private record Entry(int index, SpawnProfile profile) {
    }

    private final List<Entry> entries = new ArrayList<>();

    static ProfileDeletion remove(List<SpawnProfile> profiles, Set<String> ids) {
        ProfileDeletion result = new ProfileDeletion();
        for (int i = 0; i < profiles.size(); i++) {
            if (ids.contains(profiles.get(i).id)) {
                // Copies are taken before removal, so later edits to the list's objects do not
                // affect what is restored.
                result.entries.add(new Entry(i, profiles.get(i).copy()));
            }
        }
        profiles.removeIf(profile -> ids.contains(profile.id));
        return result;
    }

    int size() {
        return entries.size();
    }

    String restore(List<SpawnProfile> profiles) {
        String first = "";
        for (Entry entry : entries) {
            // A profile whose id is back in the list is skipped, so calling restore twice adds
            // nothing new.
            if (profiles.stream().anyMatch(profile -> profile.id.equals(entry.profile.id))) {
                continue;
            }
            // The index is clamped in case the list has shrunk since deletion. Each insert gets a
            // fresh copy, so the snapshot stays reusable.
            profiles.add(Math.min(entry.index, profiles.size()), entry.profile.copy());
            if (first.isEmpty()) {
                first = entry.profile.id;
            }
        }
        // Returns the id of the first profile actually restored, or an empty string if every one
        // was skipped.
        return first;
    }
}
