// Stand-in for DRM's net.lorvifen.gameeditor.api.LorvifenEditorRegistry (plain: the editors its selector lists).
package net.lorvifen.gameeditor.api;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LorvifenEditorRegistry {
    private static final Map<String, EditorDescriptor> EDITORS = new LinkedHashMap<>();

    public static void register(EditorDescriptor descriptor) {
        if (!LorvifenRpgMakerApi.bootstrapped) throw new IllegalStateException("LorvifenRpgMakerApi.bootstrap() not called");
        if (EDITORS.putIfAbsent(descriptor.id(), descriptor) != null) throw new IllegalArgumentException("duplicate editor " + descriptor.id());
    }

    public static List<EditorDescriptor> editors() {
        return EDITORS.values().stream().sorted(Comparator.comparingInt(EditorDescriptor::order)).toList();
    }
}
