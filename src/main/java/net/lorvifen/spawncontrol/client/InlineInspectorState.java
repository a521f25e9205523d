/*
 * Holds the inline inspector's page, member, slot, candidate and checkbox state for one profile at
 * a time. bind resets everything when the profile changes. selectMember and selectSlot clear the
 * lower-level choices below them. deleteChecked edits the squad and then reselects a member that
 * is still in range.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.lorvifen.spawncontrol.profile.SquadSettings;

/** Transient inspector pages, selections, and checkbox state bound to one profile. */
final class InlineInspectorState {
    String profileId = "";
    int member;
    int candidate = -1;
    int memberPage;
    int itemPage;
    String slot = "head";
    boolean nbt;
    boolean gearBound;
    String squadCatalogKey = "";
    final Set<Integer> checkedMembers = new LinkedHashSet<>();

    void bind(String id) {
        // Rebinding the same profile keeps all state, so this can run on every refresh.
        if (profileId.equals(id)) {
            return;
        }
        profileId = id;
        squadCatalogKey = "";
        checkedMembers.clear();
        itemPage = 0;
        memberPage = 0;
        member = 0;
        candidate = -1;
        slot = "head";
        nbt = false;
        gearBound = false;
    }

    void selectMember(int index) {
        member = index;
        // Moves the member page to the one holding the index: with 4 per page, member 9 lands on
        // page 2.
        memberPage = Math.max(0, index / InlineInspectorLayout.PAGE_SIZE);
        candidate = -1;
        itemPage = 0;
        nbt = false;
        gearBound = false;
    }

    void selectSlot(String value) {
        slot = value;
        candidate = -1;
        itemPage = 0;
        nbt = false;
    }

    static int page(int requested, int size, int pageSize) {
        // Clamps to the last page that has items. With size 9 and page size 4 the limit is 8/4=2,
        // so a request for 5 becomes 2. Size 0 gives (-1)/4=0 and then page 0.
        return Math.max(0, Math.min(requested, Math.max(0, (size - 1) / pageSize)));
    }

    void toggleMember(int index) {
        // remove returns false when the index was not checked, so one call both adds and removes.
        if (!checkedMembers.remove(index)) {
            checkedMembers.add(index);
        }
    }

    void browseSquadCatalog(String key) {
        squadCatalogKey = key;
    }

    void deleteChecked(SquadSettings squad) {
        // Highest indices first so earlier removals don't shift later ones.
        checkedMembers.stream().sorted(Comparator.reverseOrder()).forEach(index -> {
            // Indices no longer in the list are skipped rather than failing.
            if (index >= 0 && index < squad.members.size()) {
                squad.members.remove(index.intValue());
            }
        });
        checkedMembers.clear();
        // Keeps the selected member in range. An empty squad gives max(0,-1)=0.
        selectMember(Math.max(0, Math.min(member, squad.members.size() - 1)));
    }
}
