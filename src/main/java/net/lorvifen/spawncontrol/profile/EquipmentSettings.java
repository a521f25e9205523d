/*
 * Holds the equipment rules of a profile as a map from slot name to a rule. Each rule has a mode,
 * a spawn chance, a drop chance and a weighted pool of item choices. normalize fixes everything in
 * place, and it throws IllegalArgumentException for oversized pools or NBT. copy builds deep
 * copies that skip unknown slots and null entries, and choose turns a roll into one pool entry.
 */
package net.lorvifen.spawncontrol.profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EquipmentSettings {
    public static final List<String> SLOTS = List.of("head", "chest", "legs", "feet", "mainhand", "offhand");

    public Map<String, SlotRule> slots = new LinkedHashMap<>();
    public boolean preventPickup;

    public SlotRule slot(String slot) {
        // On first access this stores a new KEEP rule, so callers change the rule that lives in
        // the map.
        return slots.computeIfAbsent(slot, ignored -> new SlotRule());
    }

    public void normalize() {
        if (slots == null) slots = new LinkedHashMap<>();
        slots.keySet().removeIf(slot -> !SLOTS.contains(slot));
        for (String slot : SLOTS) slot(slot).normalize();
    }

    public EquipmentSettings copy() {
        EquipmentSettings result = new EquipmentSettings();
        result.preventPickup = preventPickup;
        if (slots != null) slots.forEach((slot, rule) -> {
            if (SLOTS.contains(slot) && rule != null) result.slots.put(slot, rule.copy());
        });
        return result;
    }

    public static final class SlotRule {
        public String mode = "KEEP";
        public double chance = 1.0D;
        public double dropChance;
        public List<Choice> pool = new ArrayList<>();

        public void normalize() {
            // Any other value, null included, becomes KEEP.
            mode = "CLEAR".equals(mode) ? "CLEAR" : "SET".equals(mode) ? "SET" : "KEEP";
            chance = probability(chance);
            dropChance = probability(dropChance);
            if (pool == null) pool = new ArrayList<>();
            // The size check runs before nulls are removed, so null entries count toward the 64.
            if (pool.size() > 64) throw new IllegalArgumentException("equipment pool exceeds 64 entries");
            pool.removeIf(choice -> choice == null);
            pool.forEach(Choice::normalize);
        }

        public Choice choose(double roll) {
            if (pool.isEmpty()) return null;
            int total = pool.stream().mapToInt(choice -> choice.weight).sum();
            // The roll is clamped below 1 so the ticket stays under total. With weights [3,1] and
            // roll 0.8 the ticket is 3.2, which gives 0.2 after the first weight and -0.8 after
            // the second, so the second entry wins.
            double ticket = Math.max(0.0D, Math.min(Math.nextDown(1.0D), roll)) * total;
            for (Choice choice : pool) {
                ticket -= choice.weight;
                if (ticket < 0.0D) return choice;
            }
            // Reached only when no subtraction goes negative, for example when every weight is
            // zero because the pool was not normalized.
            return pool.get(pool.size() - 1);
        }

        public SlotRule copy() {
            SlotRule result = new SlotRule();
            result.mode = mode;
            result.chance = chance;
            result.dropChance = dropChance;
            if (pool != null) for (Choice choice : pool) {
                if (choice != null) result.pool.add(choice.copy());
            }
            return result;
        }
    }

    public static final class Choice {
        public String item = "minecraft:air";
        public int weight = 1;
        public String nbt = "";

        public void normalize() {
            // A null item becomes an empty string, not the air default.
            item = item == null ? "" : item.trim();
            // Weights fall in 1..10000, so 64 entries sum to at most 640000 and the int total in
            // choose cannot overflow.
            weight = Math.max(1, Math.min(10_000, weight));
            nbt = nbt == null ? "" : nbt.trim();
            if (nbt.length() > 16_384) throw new IllegalArgumentException("equipment NBT exceeds 16384 characters");
        }

        public Choice copy() {
            Choice result = new Choice();
            result.item = item;
            result.weight = weight;
            result.nbt = nbt;
            return result;
        }
    }

    private static double probability(double value) {
        // NaN and infinities become 0, and finite values are clamped to 0..1.
        return Double.isFinite(value) ? Math.max(0.0D, Math.min(1.0D, value)) : 0.0D;
    }
}
