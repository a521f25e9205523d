// Stand-in for DRM's net.lorvifen.gameeditor.client.EditorSelectScreen (plain: one row per registered editor).
package net.lorvifen.gameeditor.client;

import net.lorvifen.gameeditor.api.EditorDescriptor;
import net.lorvifen.gameeditor.api.LorvifenEditorRegistry;
import net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry;
import net.lorvifen.gameeditor.dialogue.DialogueDocument;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditorSelectScreen extends Screen {
    EditorSelectScreen(int index, DialogueDocument document) {
        super(Component.literal("Editors"));
    }

    @Override protected void init() {
        int y = 40;
        for (EditorDescriptor editor : LorvifenEditorRegistry.editors()) {
            var open = LorvifenClientEditorRegistry.action(editor.id());
            var source = LorvifenClientEditorRegistry.source(editor.id());
            if (open != null) addRenderableWidget(Button.builder(Component.literal(editor.title()), b -> open.open(this)).bounds(40, y, 200, 20).build());
            if (source != null) {
                addRenderableWidget(Button.builder(Component.literal(editor.title() + ": New"), b -> source.open(this, editor.id(), "create_new")).bounds(open != null ? 250 : 40, y, 140, 20).build());
                addRenderableWidget(Button.builder(Component.literal(editor.title() + ": Load"), b -> source.open(this, editor.id(), "load_existing")).bounds(open != null ? 400 : 190, y, 140, 20).build());
            }
            if (open != null || source != null) y += 24;
        }
    }
}
