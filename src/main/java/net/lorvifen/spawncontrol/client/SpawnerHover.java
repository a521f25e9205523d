/*
 * Collects rectangular tooltip regions while the spawner pages draw, and on request shows one
 * tooltip for the cursor position. The region list is shared state, so callers clear it and re-add
 * regions on each pass before calling extractRenderState. The title and body suppliers run only
 * for the region that is hit. fallback computes the wrapped lines and position of the locally
 * drawn box.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Hover tooltips shared by the spawner pages. Regions are recorded while the
 * pages render; the most recently added region under the cursor wins.
 */
@Environment(EnvType.CLIENT)
final class SpawnerHover {
    private record Region(int x, int y, int w, int h, Supplier<String> title, Supplier<String> body) {
    }

    private final List<Region> regions = new ArrayList<>();

    void clearRegions() {
        regions.clear();
    }

    void addRegion(int x, int y, int w, int h, Supplier<String> title, Supplier<String> body) {
        regions.add(new Region(x, y, w, h, title, body));
    }

    /** Draws the tooltip of the hovered region, preferring the editor hover renderer when DRM is loaded. */
    void extractRenderState(GuiGraphicsExtractor g, Font font, int mx, int my,
                            int width, int height, boolean blocked) {
        if (blocked) return;
        for (int i = regions.size() - 1; i >= 0; i--) {
            Region r = regions.get(i);
            // Bounds are half-open: the right and bottom edges lie outside the region.
            if (mx < r.x || mx >= r.x + r.w || my < r.y || my >= r.y + r.h) continue;
            String title = r.title.get();
            String body = r.body.get();
            // A true result from the bridge call means that renderer drew the tooltip; false falls
            // through to the local box.
            if (DrmCompat.isLoaded() && SpawnerUiBridge.invokeVoid(
                    "net.lorvifen.gameeditor.api.client.EditorHoverTextUi", "draw",
                    new Class<?>[]{GuiGraphicsExtractor.class, Font.class, String.class, String.class,
                            int.class, int.class, int.class, int.class},
                    g, font, title, body, mx, my, width, height)) return;
            Fallback fallback = fallback(font, title, body, mx, my, width, height);
            List<FormattedCharSequence> lines = fallback.lines();
            int x = fallback.x();
            int y = fallback.y();
            int w = fallback.width();
            int h = fallback.height();
            g.nextStratum();
            g.pose().pushMatrix();
            // 950 is above SpawnerFlyoutUi.LAYER_Z, so the tooltip draws over an open flyout.
            PortGui.translate(g, 0, 0, 950);
            g.fill(x, y, x + w, y + h, 0xFF101218);
            SpawnControlUiSkin.drawPanel(g, x, y, w, h, 0xFF101218, 0xFF6A7689);
            g.nextStratum();
            for (int j = 0; j < lines.size(); j++) {
                g.text(font, lines.get(j), x + 7, y + 6 + j * 11, 0xFFE5EDF7, false);
            }
            g.nextStratum();
            g.pose().popMatrix();
            // Only the first hit is drawn.
            return;
        }
    }

    record Fallback(List<FormattedCharSequence> lines, int x, int y, int width, int height) {}

    static Fallback fallback(Font font, String title, String body, int mx, int my, int width, int height) {
        // Newlines and '|' both start a new line, and the body follows the title only when it is
        // not blank.
        String source = title + (body.isBlank() ? "" : "|" + body);
        source = source.replace('\n', '|');
        int available = Math.max(1, width - 26);
        int natural = 0;
        int total = 0;
        for (String part : source.split("\\|", -1)) {
            int partWidth = font.width(part.strip());
            natural = Math.max(natural, partWidth);
            total += partWidth;
        }
        int upper = Math.min(280, available);
        // The wrap width is at least min(220, upper) and at most upper and the widest part.
        // Example: width 800 gives upper 280; parts 60 and 400 wide give total 460 and balanced
        // ceil(sqrt(40480)) = 202, so wrap is 220.
        int balanced = (int) Math.ceil(Math.sqrt(Math.max(1, total) * 88.0));
        int wrap = Math.max(1, Math.min(natural, Math.min(upper, Math.max(Math.min(220, upper), balanced))));
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String part : source.split("\\|", -1)) {
            lines.addAll(font.split(Component.literal(part.strip()), wrap));
        }
        int w = lines.stream().mapToInt(font::width).max().orElse(1) + 14;
        int h = lines.size() * 11 + 11;
        int x = mx + 12;
        int y = my + 12;
        // The box sits 12 below and right of the cursor, flips to the other side when it would
        // come within 6 of an edge, then is clamped to a 6-pixel margin.
        if (x + w > width - 6) x = mx - w - 12;
        if (y + h > height - 6) y = my - h - 12;
        x = Math.max(6, Math.min(x, Math.max(6, width - w - 6)));
        y = Math.max(6, Math.min(y, Math.max(6, height - h - 6)));
        return new Fallback(List.copyOf(lines), x, y, w, h);
    }
}
