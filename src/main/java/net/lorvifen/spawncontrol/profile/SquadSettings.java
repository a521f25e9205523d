/*
 * Holds a squad's spawn setup: an on flag, a placement radius and a list of member entries, each
 * naming a spawn target, a head count and equipment. normalize clamps the values in place and
 * rejects squads that are too large, and copy rebuilds the whole tree. Member.from builds an entry
 * from an existing profile, and Member.profile turns an entry back into a single-entity
 * SpawnProfile based on a parent profile.
 */
package net.lorvifen.spawncontrol.profile;

import java.util.ArrayList;
import java.util.List;

import net.lorvifen.spawncontrol.api.SpawnTargetKind;

public final class SquadSettings {
    public boolean enabled;
    public int radius = 5;
    public List<Member> members = new ArrayList<>();

    /**
     * Clamps radius to 1..32 and drops null entries. It then checks the entry count before members
     * are normalized and checks the head total after, because each member's count is only clamped
     * to 1..64 inside Member.normalize. Example: three entries with counts 30, 30 and 10 pass the
     * entry check but give a total of 70, so this throws.
     */
    public void normalize() {
        radius = Math.max(1, Math.min(32, radius));
        if (members == null) members = new ArrayList<>();
        members.removeIf(value -> value == null);
        if (members.size() > 64) throw new IllegalArgumentException("squad exceeds 64 member entries");
        members.forEach(Member::normalize);
        if (size() > 64) throw new IllegalArgumentException("squad exceeds 64 entities");
    }

    /**
     * Sums the member counts and gives 0 for an empty list; it expects a non-null list with no
     * null entries, which normalize ensures.
     */
    public int size() {
        return members.stream().mapToInt(member -> member.count).sum();
    }

    public SquadSettings copy() {
        SquadSettings result = new SquadSettings();
        result.enabled = enabled;
        result.radius = radius;
        // Null entries are skipped rather than copied, so the copy may have fewer entries than the
        // source.
        if (members != null) for (Member member : members) if (member != null) result.members.add(member.copy());
        return result;
    }

    public static final class Member {
        public String targetKind = "ENTITY_TYPE";
        public String entityId = "minecraft:zombie";
        public int cloneTab = 1;
        public String cloneName = "";
        public String npcTemplateId = "";
        public int count = 1;
        public EquipmentSettings equipment = new EquipmentSettings();

        public void normalize() {
            // Parsing and then taking name() stores the kind in its canonical enum spelling.
            targetKind = SpawnTargetKind.parse(targetKind).name();
            entityId = SpawnProfile.cleanResource(entityId, "minecraft:zombie");
            cloneTab = Math.max(0, Math.min(9, cloneTab));
            cloneName = cloneName == null ? "" : cloneName.trim();
            npcTemplateId = npcTemplateId == null ? "" : npcTemplateId.trim();
            count = Math.max(1, Math.min(64, count));
            if (equipment == null) equipment = new EquipmentSettings();
            equipment.normalize();
        }

        /**
         * count keeps its default of 1, and equipment is taken from profile.equipment.copy()
         * instead of sharing the profile's reference.
         */
        public static Member from(SpawnProfile profile) {
            Member member = new Member();
            member.targetKind = profile.targetKind;
            member.entityId = profile.entityId;
            member.cloneTab = profile.cloneTab;
            member.cloneName = profile.cloneName;
            member.npcTemplateId = profile.npcTemplateId;
            member.equipment = profile.equipment.copy();
            return member;
        }

        /**
         * Starts from a copy of the parent and gives it an empty squad so the derived profile does
         * not form a squad itself. Fixing groupMin and groupMax at 1 makes the profile describe
         * exactly one entity; this member's count is not applied here.
         */
        public SpawnProfile profile(SpawnProfile parent) {
            SpawnProfile result = parent.copy();
            result.squad = new SquadSettings();
            result.targetKind = targetKind; result.entityId = entityId; result.cloneTab = cloneTab;
            result.cloneName = cloneName; result.npcTemplateId = npcTemplateId; result.groupMax = 1;
            result.groupMin = 1; result.equipment = equipment.copy();
            return result;
        }

        public Member copy() {
            Member result = new Member();
            result.targetKind = targetKind; result.entityId = entityId; result.cloneTab = cloneTab;
            result.cloneName = cloneName; result.npcTemplateId = npcTemplateId; result.count = count;
            result.equipment = equipment == null ? new EquipmentSettings() : equipment.copy();
            return result;
        }
    }
}
