// Stand-in for DRM's net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi (plain: DRM's item stack picker).
package net.lorvifen.gameeditor.api.client;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class LorvifenRpgMakerClientApi {
    public record ItemStackPick(String itemId, String nbt, int count) {}

    public static Boolean openItemStackPicker(Screen parent, String itemId, String nbt, int count, Consumer<ItemStackPick> selected) {
        Minecraft.getInstance().gui.setScreen(new Picker(parent, itemId, nbt, count, selected));
        return true;
    }

    public static final class Picker extends Screen {
        private final Screen parent;
        private final String itemId, nbt;
        private final int count;
        private final Consumer<ItemStackPick> selected;

        Picker(Screen parent, String itemId, String nbt, int count, Consumer<ItemStackPick> selected) {
            super(Component.literal("Choose item"));
            this.parent = parent; this.itemId = itemId; this.nbt = nbt; this.count = count; this.selected = selected;
        }

        @Override protected void init() {
            int i = 0;
            for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
                if (id.getPath().equals("air")) continue;
                String item = id.toString();
                addRenderableWidget(Button.builder(Component.literal(item), b -> {
                    minecraft.gui.setScreen(parent);
                    selected.accept(new ItemStackPick(item, item.equals(itemId) ? nbt : "", count));
                }).bounds(10 + i % 4 * 230, 30 + i / 4 * 22, 226, 20).build());
                i++;
            }
        }

        @Override public void onClose() { minecraft.gui.setScreen(parent); }
    }
}
