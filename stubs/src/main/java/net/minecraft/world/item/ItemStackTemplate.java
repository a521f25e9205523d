// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate (plain, for building and running the mod here).
package net.minecraft.world.item;

public final class ItemStackTemplate {
    private final ItemStack stack;

    private ItemStackTemplate(ItemStack stack) { this.stack = stack; }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return new ItemStackTemplate(stack.copy());
    }

    public Item item() { return stack.getItem(); }
    public int count() { return stack.getCount(); }
    public ItemStack create() { return stack.copy(); }
    @Override public String toString() { return stack.toString(); }
}
