// Stand-in for DRM's net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry (plain: open actions by editor id).
package net.lorvifen.gameeditor.api.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;

public final class LorvifenClientEditorRegistry {
    public interface OpenAction { void open(Screen parent); }

    public interface SourceAction { void open(Screen parent, String editorId, String category); }

    private static final Map<String, OpenAction> OPEN = new HashMap<>();
    private static final Map<String, SourceAction> SOURCES = new HashMap<>();

    public static void register(String id, OpenAction action) { OPEN.put(id, action); }

    public static void registerSource(String id, SourceAction action) { SOURCES.put(id, action); }

    public static OpenAction action(String id) { return OPEN.get(id); }

    public static SourceAction source(String id) { return SOURCES.get(id); }
}
