/*
 * Draws the layered backdrop and the panel frame shared by the Spawn Control flyouts. When the
 * core editor's panel drawer can be found by reflection it draws the panel; otherwise, or if that
 * call fails, the local skin does. Extra strata around each fill keep the backdrop, the panel and
 * later content in separate layers.
 */
package net.lorvifen.spawncontrol.client;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Keeps Spawn Control flyouts layered and uses the core editor panel when available. */
@Environment(EnvType.CLIENT)
final class SpawnFlyoutUi {
    /**
     * Depth used when flyout screens translate their panel in front of the screen behind them.
     */
    static final int LAYER_Z = 900;
    /**
     * Looked up once when the class loads; null means the core method is absent and the local skin
     * is always used.
     */
    private static final Method CORE_PANEL = panelMethod();

    private SpawnFlyoutUi() {
    }

    static void backdrop(GuiGraphicsExtractor graphics, int width, int height) {
        graphics.nextStratum();
        graphics.fill(0, 0, width, height, 0xC40B_111A);
        graphics.nextStratum();
    }

    static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.nextStratum();
        // A solid base is filled first, so the panel area is covered whichever drawer succeeds.
        graphics.fill(x, y, x + width, y + height, 0xFF11_1820);
        boolean drawn = false;
        if (CORE_PANEL != null) {
            try {
                CORE_PANEL.invoke(null, graphics, x, y, width, height);
                drawn = true;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Fall through to the local skin below.
            }
        }
        if (!drawn) {
            SpawnControlUiSkin.drawMainPanel(graphics, x, y, width, height);
        }
        graphics.nextStratum();
    }

    private static Method panelMethod() {
        try {
            return Class.forName("net.lorvifen.gameeditor.api.client.EditorFlyoutUi")
                    .getMethod("drawPanel", GuiGraphicsExtractor.class, int.class, int.class, int.class, int.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }
}
