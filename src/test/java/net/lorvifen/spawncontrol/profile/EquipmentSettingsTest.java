/*
 * Unit-tests the normalisation and weighted choice of EquipmentSettings and SlotRule without a
 * server. normalize rebuilds the slot map, clamps modes, chances, pool entries and sizes, and
 * throws on pools or NBT that are too large. choose picks a pool entry from a roll between 0 and
 * 1.
 */
package net.lorvifen.spawncontrol.profile;

import net.lorvifen.spawncontrol.profile.EquipmentSettings.Choice;
import net.lorvifen.spawncontrol.profile.EquipmentSettings.SlotRule;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class EquipmentSettingsTest {
    /**
     * Builds a Choice with its fields set directly, so no normalisation runs until a test calls
     * it.
     */
    static Choice choice(String item, int weight, String nbt) {
        Choice c = new Choice();
        c.item = item;
        c.weight = weight;
        c.nbt = nbt;
        return c;
    }

    @Test
    void normalizeKeepsExactlyTheKnownSlots() {
        EquipmentSettings settings = new EquipmentSettings();
        settings.slots.put("tail", new SlotRule());
        settings.slots.put("feet", null);
        settings.normalize();
        assertEquals(Set.copyOf(EquipmentSettings.SLOTS), settings.slots.keySet());
        settings.slots = null;
        settings.normalize();
        assertEquals(Set.copyOf(EquipmentSettings.SLOTS), settings.slots.keySet());
    }

    @Test
    void normalizeClampsRuleValues() {
        SlotRule rule = new SlotRule();
        // Mode matching is case sensitive: lowercase "set" and null both become KEEP.
        for (String[] m : new String[][]{{"CLEAR", "CLEAR"}, {"SET", "SET"}, {"set", "KEEP"}, {null, "KEEP"}}) {
            rule.mode = m[0];
            rule.normalize();
            assertEquals(m[1], rule.mode);
        }
        // chance and dropChance are clamped to 0..1, and NaN and infinity both become 0.
        for (double[] c : new double[][]{{1.5, 1}, {-1, 0}, {0.4, 0.4}, {Double.NaN, 0}, {Double.POSITIVE_INFINITY, 0}}) {
            rule.chance = c[0];
            rule.dropChance = c[0];
            rule.normalize();
            assertEquals(c[1], rule.chance);
            assertEquals(c[1], rule.dropChance);
        }
        // The null entry is dropped. Item and NBT are trimmed, a null item or NBT becomes an empty
        // string, weight 0 rises to 1 and weight 20000 is cut to 10000.
        rule.pool = new ArrayList<>(Arrays.asList(choice(" a:b ", 0, null), null, choice(null, 20_000, " {} ")));
        rule.normalize();
        assertEquals(List.of("a:b", 1, "", "", 10_000, "{}"), rule.pool.stream().flatMap(c -> Stream.of(c.item, c.weight, c.nbt)).toList());
        rule.pool = null;
        rule.normalize();
        assertEquals(List.of(), rule.pool);
        // Sixty-five entries throw even though all are null, so the size limit applies before
        // nulls are dropped. NBT of 16385 characters also throws.
        rule.pool = new ArrayList<>(Collections.nCopies(65, null));
        assertThrows(IllegalArgumentException.class, rule::normalize);
        rule.pool = new ArrayList<>(List.of(choice("a", 1, "x".repeat(16_385))));
        assertThrows(IllegalArgumentException.class, rule::normalize);
    }

    @Test
    void chooseByClampedRoll() {
        SlotRule rule = new SlotRule();
        assertNull(rule.choose(0.5));
        Choice one = choice("a", 1, ""), three = choice("b", 3, "");
        rule.pool.addAll(List.of(one, three));
        assertSame(one, rule.choose(0.249));
        assertSame(three, rule.choose(0.25));
        assertSame(three, rule.choose(1));
    }
}
