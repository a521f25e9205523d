// Stand-in for DRM's net.lorvifen.gameeditor.api.client.EditorHoverTextUi (plain: a title and wrapped body near the mouse).
package net.lorvifen.gameeditor.api.client;

import java.util.ArrayList;
import java.util.List;
import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class EditorHoverTextUi {
    public static void draw(GuiGraphicsExtractor g, Font font, String title, String body, int mouseX, int mouseY, int width, int height) {
        List<String> lines = new ArrayList<>();
        if (title != null && !title.isEmpty()) lines.add(title);
        if (body != null && !body.isEmpty()) lines.addAll(font.wrap(body, 220));
        if (lines.isEmpty()) return;
        int w = lines.stream().mapToInt(font::width).max().orElse(0) + 12, h = lines.size() * 11 + 8;
        int x = Math.min(mouseX + 12, width - w), y = Math.min(mouseY + 12, height - h);
        g.nextStratum();
        g.fill(x, y, x + w, y + h, DrmUiSkinRenderer.PANEL);
        g.outline(x, y, w, h, DrmUiSkinRenderer.ACCENT);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x + 6, y + 5 + i * 11, i == 0 && title != null && !title.isEmpty() ? DrmUiSkinRenderer.ACCENT : 0xFFE0E0E0, false);
    }
}
