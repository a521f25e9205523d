// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (plain, for building and running the mod here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Only the 36 main slots, without Minecraft's armor and offhand equipment.
     */
    public static final int INVENTORY_SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private final Player player;
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public Player player() { return player; }
    public int getContainerSize() { return items.size(); }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack == null ? ItemStack.EMPTY : stack); }
    public int getSelectedSlot() { return selected; }
    public ItemStack getSelectedItem() { return getItem(selected); }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        // Leftover goes first to an empty selected slot; Minecraft instead takes the first free
        // slot.
        if (!stack.isEmpty() && items.get(selected).isEmpty()) items.set(selected, stack.split(stack.getCount()));
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getCount()));
        return stack.isEmpty();
    }
}
