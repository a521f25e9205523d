// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (plain, for building and running the mod here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final Type type;
    private final Consumer<Output> generator;
    private List<ItemStack> displayItems = List.of();

    public CreativeModeTab(Component displayName, Supplier<ItemStack> icon, Type type, Consumer<Output> generator) {
        this.displayName = displayName;
        this.icon = icon;
        this.type = type;
        this.generator = generator;
    }

    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return icon.get(); }
    public Type getType() { return type; }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack)); }

    /**
     * Takes no display parameters, unlike Minecraft, and builds a single list with no separate
     * search-tab contents.
     */
    public void buildContents() {
        List<ItemStack> items = new ArrayList<>();
        Output output = items::add;
        generator.accept(output);
        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.MODIFY_OUTPUT_ALL.invoker().modifyOutput(this, output);
        displayItems = List.copyOf(items);
    }

    /**
     * Output has no tab-visibility argument here, unlike Minecraft's.
     */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }
}
