/*
 * Draws the modal layer that spawner sub-screens place over the editor, and computes the geometry
 * of its load and save-as panels. renderModal draws the editor first. begin then lays a scrim over
 * the whole editor area and pushes a pose shifted by LAYER_Z, the flyout draws, and end pops that
 * pose, so begin and end must stay paired. jsonLoadLayout and jsonSaveAsLayout use a layout from
 * SpawnerUiBridge when it returns one, and otherwise derive a centred panel from the constants
 * here. The scrollbar methods turn a LoadLayout plus row counts into track and thumb geometry, and
 * turn a mouse position back into a scroll offset.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Shared modal chrome for spawner sub-screens.
 */
@Environment(EnvType.CLIENT)
public final class SpawnerFlyoutUi {
    /**
     * Depth offset passed to PortGui.translate in begin; SpawnerHover translates its fallback
     * tooltip by 950, which is above this.
     */
    public static final int LAYER_Z = 900;
    public static final int SCRIM_COLOR = 0x700B111A;
    public static final int PANEL_COLOR = 0xFF111820;
    public static final int PANEL_BORDER_COLOR = 0xFF8DB7FF;

    /**
     * Upper bounds on the load panel; jsonLoadLayout shrinks it when the editor minus its margins
     * is smaller, but never below 320 by 220.
     */
    public static final int LOAD_PANEL_WIDTH = 640;
    public static final int LOAD_PANEL_HEIGHT = 360;
    public static final int LOAD_ROW_HEIGHT = 22;

    /**
     * Upper bounds on the save-as panel; jsonSaveAsLayout also keeps it 16 smaller than the editor
     * in each direction.
     */
    public static final int SAVE_AS_PANEL_WIDTH = 640;
    public static final int SAVE_AS_PANEL_HEIGHT = 180;

    /**
     * Offsets below are measured from the panel's top-left corner, except the footer bottom, which
     * is measured up from the panel's bottom edge.
     */
    private static final int LOAD_HORIZONTAL_MARGIN = 80;
    private static final int LOAD_VERTICAL_MARGIN = 100;
    private static final int LOAD_PADDING = 16;
    private static final int LOAD_EXTENSION_TOP = 34;
    private static final int LOAD_EXTENSION_HEIGHT = 22;
    private static final int LOAD_SEARCH_TOP = 62;
    private static final int LOAD_SEARCH_HEIGHT = 18;
    private static final int LOAD_LIST_TOP = 88;
    private static final int LOAD_FOOTER_BOTTOM = 10;
    private static final int LOAD_BUTTON_HEIGHT = 20;
    private static final int LOAD_DESTRUCTIVE_WIDTH = 92;
    private static final int LOAD_PRIMARY_WIDTH = 92;
    private static final int LOAD_CANCEL_WIDTH = 88;
    private static final int LOAD_BUTTON_GAP = 8;

    /**
     * Same scheme as the load constants; the label width reserves a column left of the name and
     * path controls.
     */
    private static final int SAVE_AS_HORIZONTAL_MARGIN = 80;
    private static final int SAVE_AS_VERTICAL_MARGIN = 100;
    private static final int SAVE_AS_PADDING = 18;
    private static final int SAVE_AS_LABEL_WIDTH = 94;
    private static final int SAVE_AS_FIELD_TOP = 56;
    private static final int SAVE_AS_PATH_TOP = 104;
    private static final int SAVE_AS_FOOTER_BOTTOM = 10;
    private static final int SAVE_AS_BUTTON_HEIGHT = 20;
    private static final int SAVE_AS_PRIMARY_WIDTH = 92;
    private static final int SAVE_AS_CANCEL_WIDTH = 88;
    private static final int SAVE_AS_BUTTON_GAP = 8;

    private SpawnerFlyoutUi() {
    }

    /**
     * Opens a new stratum for the scrim over the full editor area and another for the flyout, then
     * pushes a pose translated by LAYER_Z. Every call needs a matching end, or the pose stack is
     * left one level deeper.
     */
    public static void begin(GuiGraphicsExtractor graphics, int editorWidth, int editorHeight) {
        graphics.nextStratum();
        drawBackdrop(graphics, editorWidth, editorHeight);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0, 0, LAYER_Z);
    }

    /**
     * Pops the pose pushed by begin after moving to a new stratum, so anything drawn after end no
     * longer carries the LAYER_Z translation.
     */
    public static void end(GuiGraphicsExtractor graphics) {
        graphics.nextStratum();
        graphics.pose().popMatrix();
    }

    /**
     * Renders the editor, then the flyout above a scrim in the modal layer.
     */
    public static void renderModal(GuiGraphicsExtractor graphics, int editorWidth, int editorHeight,
            Runnable renderEditor, Runnable renderFlyout) {
        // The editor draws first so that the scrim and flyout land on top of it.
        renderEditor.run();
        begin(graphics, editorWidth, editorHeight);
        try {
            renderFlyout.run();
        } finally {
            end(graphics);
        }
    }

    public static void drawScrim(GuiGraphicsExtractor graphics, int editorWidth, int editorHeight) {
        // Negative sizes clamp to zero, so the fill covers nothing rather than a rectangle
        // reaching left of or above the origin.
        graphics.fill(0, 0, Math.max(0, editorWidth), Math.max(0, editorHeight), SCRIM_COLOR);
    }

    /**
     * begin draws its backdrop through this method, which draws only the scrim.
     */
    public static void drawBackdrop(GuiGraphicsExtractor graphics, int editorWidth, int editorHeight) {
        drawScrim(graphics, editorWidth, editorHeight);
    }

    /**
     * The solid base fill goes down first, then SpawnerSkin.drawClientFlyoutPanel draws over it,
     * and a fresh stratum follows for the panel's contents.
     */
    public static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.nextStratum();
        graphics.fill(x, y, x + Math.max(0, width), y + Math.max(0, height), PANEL_COLOR);
        net.lorvifen.spawncontrol.client.SpawnerSkin.drawClientFlyoutPanel(graphics, x, y, width, height, PANEL_COLOR, PANEL_BORDER_COLOR);
        graphics.nextStratum();
    }

    /**
     * Unlike drawPanel, this makes no base fill and no stratum change; only the skin call draws.
     */
    public static void drawInnerPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        net.lorvifen.spawncontrol.client.SpawnerSkin.drawClientInnerPanel(graphics, x, y, width, height, PANEL_COLOR, PANEL_BORDER_COLOR);
    }

    /**
     * A non-null layout from SpawnerUiBridge under the name jsonLoadLayout overrides all of the
     * local geometry below.
     */
    public static LoadLayout jsonLoadLayout(int editorWidth, int editorHeight) {
        LoadLayout core = net.lorvifen.spawncontrol.client.SpawnerUiBridge.layout(
                "jsonLoadLayout", LoadLayout.class, editorWidth, editorHeight);
        if (core != null) return core;
        // For an 800 by 480 editor: width min(640, max(320, 720)) = 640 and height min(360,
        // max(220, 380)) = 360, so x = 80 and y = 60. The 320 and 220 floors win over the editor
        // size, so an editor narrower than 320 gets a negative x.
        int width = Math.min(LOAD_PANEL_WIDTH, Math.max(320, editorWidth - LOAD_HORIZONTAL_MARGIN));
        int height = Math.min(LOAD_PANEL_HEIGHT, Math.max(220, editorHeight - LOAD_VERTICAL_MARGIN));
        int x = (editorWidth - width) / 2;
        int y = (editorHeight - height) / 2;
        // Continuing the example: footerY = 60 + 360 - 10 - 20 = 390, listY = 148 and listHeight =
        // 390 - 148 - 8 = 234; the list never drops below one 22-pixel row.
        int footerY = y + height - LOAD_FOOTER_BOTTOM - LOAD_BUTTON_HEIGHT;
        int listY = y + LOAD_LIST_TOP;
        int listHeight = Math.max(LOAD_ROW_HEIGHT, footerY - listY - LOAD_BUTTON_GAP);
        // Buttons align right: cancel sits at 80 + 640 - 16 - 88 = 616 and primary 8 further left
        // at 516, while the destructive button sits at the left padding, x + 16.
        int cancelX = x + width - LOAD_PADDING - LOAD_CANCEL_WIDTH;
        int primaryX = cancelX - LOAD_BUTTON_GAP - LOAD_PRIMARY_WIDTH;
        return new LoadLayout(
                x, y, width, height,
                x + LOAD_PADDING, y + LOAD_PADDING,
                x + LOAD_PADDING, y + LOAD_EXTENSION_TOP,
                width - LOAD_PADDING * 2, LOAD_EXTENSION_HEIGHT,
                x + LOAD_PADDING, y + LOAD_SEARCH_TOP,
                width - LOAD_PADDING * 2, LOAD_SEARCH_HEIGHT,
                x + LOAD_PADDING, listY,
                width - LOAD_PADDING * 2, listHeight,
                x + LOAD_PADDING, primaryX, cancelX, footerY,
                LOAD_DESTRUCTIVE_WIDTH, LOAD_PRIMARY_WIDTH, LOAD_CANCEL_WIDTH, LOAD_BUTTON_HEIGHT);
    }

    /**
     * Same override rule as jsonLoadLayout, looked up under the name jsonSaveAsLayout.
     */
    public static SaveAsLayout jsonSaveAsLayout(int editorWidth, int editorHeight) {
        SaveAsLayout core = net.lorvifen.spawncontrol.client.SpawnerUiBridge.layout(
                "jsonSaveAsLayout", SaveAsLayout.class, editorWidth, editorHeight);
        if (core != null) return core;
        // The outer min keeps the panel 16 inside the editor even where the 320 floor would exceed
        // it. A 300-wide editor gives min(284, 320) = 284 and x = 8; an 800 by 480 editor gives
        // 640 by 180 at x = 80, y = 150.
        int width = Math.min(Math.max(1, editorWidth - 16), Math.min(SAVE_AS_PANEL_WIDTH, Math.max(320, editorWidth - SAVE_AS_HORIZONTAL_MARGIN)));
        int height = Math.min(Math.max(1, editorHeight - 16), Math.min(SAVE_AS_PANEL_HEIGHT, Math.max(160, editorHeight - SAVE_AS_VERTICAL_MARGIN)));
        int x = (editorWidth - width) / 2;
        int y = (editorHeight - height) / 2;
        // Name and path controls share one column right of the label width: at width 640, controlX
        // = x + 112 and controlWidth = 640 - 36 - 94 = 510, never under 120.
        int controlX = x + SAVE_AS_PADDING + SAVE_AS_LABEL_WIDTH;
        int controlWidth = Math.max(120, width - SAVE_AS_PADDING * 2 - SAVE_AS_LABEL_WIDTH);
        int footerY = y + height - SAVE_AS_FOOTER_BOTTOM - SAVE_AS_BUTTON_HEIGHT;
        int cancelX = x + width - SAVE_AS_PADDING - SAVE_AS_CANCEL_WIDTH;
        int primaryX = cancelX - SAVE_AS_BUTTON_GAP - SAVE_AS_PRIMARY_WIDTH;
        // The name label sits 5 below the name field's top, and the field reuses the button
        // height; the path row has no height of its own.
        return new SaveAsLayout(
                x, y, width, height,
                x + SAVE_AS_PADDING, y + 16,
                x + SAVE_AS_PADDING, y + SAVE_AS_FIELD_TOP + 5,
                controlX, y + SAVE_AS_FIELD_TOP,
                controlWidth, SAVE_AS_BUTTON_HEIGHT,
                x + SAVE_AS_PADDING, y + SAVE_AS_PATH_TOP,
                controlX, y + SAVE_AS_PATH_TOP, controlWidth,
                primaryX, cancelX, footerY,
                SAVE_AS_PRIMARY_WIDTH, SAVE_AS_CANCEL_WIDTH, SAVE_AS_BUTTON_HEIGHT);
    }

    /**
     * The track is 4 wide, inset 5 from the list's right edge and 2 from its top and bottom.
     * maxScroll counts the rows beyond one page, with visible treated as at least 1.
     */
    public static Scrollbar loadScrollbar(LoadLayout layout, int total, int visible, int scroll) {
        int x = layout.listX() + layout.listWidth() - 5;
        int y = layout.listY() + 2;
        int width = 4;
        int height = Math.max(1, layout.listHeight() - 4);
        int maxScroll = Math.max(0, total - Math.max(1, visible));
        // The hidden bar still reports a thumb that spans the whole track.
        if (maxScroll <= 0) {
            return new Scrollbar(x, y, width, height, y, height, false);
        }

        // Thumb height follows visible/total, with a minimum of 18, and scroll is clamped before
        // use. For a 230 track with total 30 and visible 10: maxScroll is 20, the thumb is 76,
        // travel is 154, and scroll 10 puts thumbY at y + 77.
        int thumbHeight = Math.max(18, height * Math.max(1, visible) / Math.max(1, total));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + travel * clamp(scroll, 0, maxScroll) / maxScroll;
        return new Scrollbar(x, y, width, height, thumbY, thumbHeight, true);
    }

    public static void drawLoadScrollbar(
            GuiGraphicsExtractor graphics,
            LoadLayout layout,
            int total,
            int visible,
            int scroll,
            boolean dragging) {
        // SpawnerSkin gets the first try, and a true result skips the flat fallback fills below;
        // the fallback thumb changes colour while dragging.
        Scrollbar scrollbar = loadScrollbar(layout, total, visible, scroll);
        if (!scrollbar.visible()) return;
        if (net.lorvifen.spawncontrol.client.SpawnerSkin.drawClientScrollbar(graphics, scrollbar.x(), scrollbar.y(),
                scrollbar.width(), scrollbar.height(), scrollbar.thumbY(), scrollbar.thumbHeight(), true, dragging)) return;
        graphics.fill(scrollbar.x(), scrollbar.y(), scrollbar.x() + scrollbar.width(), scrollbar.y() + scrollbar.height(), 0x66111820);
        graphics.fill(scrollbar.x(), scrollbar.thumbY(), scrollbar.x() + scrollbar.width(), scrollbar.thumbY() + scrollbar.thumbHeight(), dragging ? 0xFFA7FF70 : 0xFF6FA8FF);
    }

    public static int loadScrollFromMouse(LoadLayout layout, int total, int visible, double mouseY, int grabOffset) {
        // Scroll 0 is passed only to get the track and thumb height, neither of which depends on
        // scroll.
        Scrollbar scrollbar = loadScrollbar(layout, total, visible, 0);
        int maxScroll = Math.max(0, total - Math.max(1, visible));
        if (!scrollbar.visible() || maxScroll <= 0) return 0;
        int travel = Math.max(1, scrollbar.height() - scrollbar.thumbHeight());
        // Inverse of loadScrollbar: the thumb's top is the cursor minus grabOffset, clamped to the
        // travel, then scaled to 0..maxScroll with rounding. Example: travel 154, maxScroll 20 and
        // a thumb top 77 below the track give 77 * 20 / 154 = 10.
        int relativeY = clamp((int) Math.round(mouseY) - scrollbar.y() - clamp(grabOffset, 0, scrollbar.thumbHeight()), 0, travel);
        return clamp(Math.round((float) (relativeY * maxScroll) / travel), 0, maxScroll);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public record LoadLayout(
            int x, int y, int width, int height,
            int titleX, int titleY,
            int extensionX, int extensionY, int extensionWidth, int extensionHeight,
            int searchX, int searchY, int searchWidth, int searchHeight,
            int listX, int listY, int listWidth, int listHeight,
            int destructiveX, int primaryX, int cancelX, int footerY,
            int destructiveWidth, int primaryWidth, int cancelWidth, int buttonHeight) {
        /**
         * Counts the rows of rowHeight that fit the list, at least 1; a non-positive rowHeight
         * counts as 1. With listHeight 234 and rowHeight 22 this is 10.
         */
        public int visibleRows(int rowHeight) {
            return Math.max(1, listHeight / Math.max(1, rowHeight));
        }
    }

    public record SaveAsLayout(
            int x, int y, int width, int height,
            int titleX, int titleY,
            int nameLabelX, int nameLabelY,
            int nameX, int nameY, int nameWidth, int nameHeight,
            int pathLabelX, int pathLabelY,
            int pathX, int pathY, int pathWidth,
            int primaryX, int cancelX, int footerY,
            int primaryWidth, int cancelWidth, int buttonHeight) {
    }

    /** Geometry for a modal-only scrollbar; hidden when one page can show every row. */
    public record Scrollbar(int x, int y, int width, int height, int thumbY, int thumbHeight, boolean visible) {
        /**
         * The hit area extends 6 past each side of the 4-wide track and includes both vertical
         * ends; a hidden bar never contains the cursor.
         */
        public boolean contains(double mouseX, double mouseY) {
            return visible && mouseX >= x - 6 && mouseX <= x + width + 6
                    && mouseY >= y && mouseY <= y + height;
        }

        /**
         * Gives the cursor's distance below the thumb's top, clamped to the thumb; passing it to
         * loadScrollFromMouse keeps the grabbed point under the cursor while dragging.
         */
        public int grabOffset(double mouseY) {
            return SpawnerFlyoutUi.clamp((int) Math.round(mouseY) - thumbY, 0, thumbHeight);
        }
    }
}
