/*
 * Changes a profile's squad while keeping its total under the 64 cap that squad.size() reports
 * against.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.profile.SquadSettings;

final class InlineSquadEdits {
    static void setEnabled(SpawnProfile profile, boolean enabled) {
        profile.squad.enabled = enabled;
        // Enabling an empty squad adds one member built from the profile itself, with its count
        // set to groupMin clamped to 1..64.
        if (enabled && profile.squad.members.isEmpty()) {
            SquadSettings.Member member = SquadSettings.Member.from(profile);
            member.count = Math.max(1, Math.min(64, profile.groupMin));
            profile.squad.members.add(member);
        }
    }

    static int maximumCount(SquadSettings squad, SquadSettings.Member member) {
        // Room left for this member: its own count plus what the squad has spare. With size 50 and
        // a member count of 10 that is 24. The floor is 1.
        return Math.max(1, 64 - squad.size() + member.count);
    }

    static int addCatalogMember(SpawnProfile profile, SpawnProfile target) {
        // Returns -1 and adds nothing once the squad is full. Otherwise it enables the squad and
        // returns the new member's index.
        if (profile.squad.size() >= 64) { return -1; }
        profile.squad.members.add(SquadSettings.Member.from(target));
        profile.squad.enabled = true;
        return profile.squad.members.size() - 1;
    }

    private InlineSquadEdits() {}
}
