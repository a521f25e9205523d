/*
 * Builds sorted lists of single-count item stacks for an equipment picker: one list from every
 * registered item, cached until the game language changes, and one from the distinct stacks in the
 * local player's inventory. Each entry carries the registry id, the stack encoded as an NBT
 * string, the display name, the id namespace and lowercase search text. An entry converts to an
 * equipment choice holding its id and NBT.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class EquipmentItemCatalog {
    record Entry(ItemStack stack, String id, String nbt, String name, String mod, String search) {
        EquipmentSettings.Choice choice() {
            EquipmentSettings.Choice result = new EquipmentSettings.Choice();

            result.item = id;
            result.nbt = nbt;

            return result;
        }
    }

    /**
     * The language the cached registry list was built for; display names depend on it, so a change
     * triggers a rebuild.
     */
    private String language = "";
    private List<Entry> registry = List.of();

    List<Entry> registry() {
        String current = Minecraft.getInstance().getLanguageManager().getSelected();

        if (current.equals(language)) {
            return registry;
        }

        List<Entry> entries = new ArrayList<>();

        // Items whose default stack is empty are left out.
        for (Item item : BuiltInRegistries.ITEM.stream().toList()) {
            try {
                ItemStack stack = item.getDefaultInstance();

                if (!stack.isEmpty()) {
                    entries.add(entry(stack));
                }
            } catch (RuntimeException ignored) {
                // Skip items whose default stack cannot be built or encoded.
            }
        }

        entries.sort(ORDER);
        registry = List.copyOf(entries);
        language = current;

        return registry;
    }

    List<Entry> inventory() {
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null) {
            return List.of();
        }

        // Keyed by id and encoded NBT, so stacks that differ only in count collapse into one
        // entry, and the first slot found wins.
        Map<String, Entry> unique = new LinkedHashMap<>();

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);

            if (!stack.isEmpty()) {
                Entry entry = entry(stack);

                // The newline separator keeps id and NBT apart in the key.
                unique.putIfAbsent(entry.id + "\n" + entry.nbt, entry);
            }
        }

        return unique.values().stream().sorted(ORDER).toList();
    }

    static Entry entry(ItemStack input) {
        ItemStack stack = input.copy();

        // The count is forced to 1 so the encoded NBT does not vary with stack size.
        stack.setCount(1);

        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String id = key.toString();
        // getOrThrow propagates encoding failures; registry() skips such items, while inventory()
        // does not catch them.
        String nbt = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow().toString();
        String name = stack.getHoverName().getString();

        return new Entry(
            stack,
            id,
            nbt,
            name,
            key.getNamespace(),
            (name + " " + id + " " + nbt).toLowerCase(Locale.ROOT)
        );
    }

    /**
     * Sorts by name, ignoring case, then by id and NBT, which gives a fixed order even when
     * display names repeat.
     */
    private static final Comparator<Entry> ORDER =
        Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Entry::id)
            .thenComparing(Entry::nbt);
}
