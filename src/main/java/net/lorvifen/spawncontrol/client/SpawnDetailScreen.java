/*
 * Hosts one editor form as a fixed 640×360 panel, scaled and centred over the root Spawn Control
 * screen, which is still drawn behind a backdrop. Subclasses fill the panel from build() using the
 * button, field, label and footer helpers, and can draw a scrollable list with drawRows and react
 * in selectRow. init recomputes scale and origin before build runs, so every helper takes
 * panel-local coordinates. Each mouse event is mapped into those same coordinates with localX and
 * localY before it reaches the scrollbar, the widgets or the list. Closing returns to the screen
 * that opened this one.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * flyoutParent reports root rather than previous, so SpawnFlyoutOwner.base resolves through this
 * screen to the root editor.
 */
abstract class SpawnDetailScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    protected final SpawnControlScreen root;
    private final Screen previous;
    protected final List<Label> labels = new ArrayList<>();
    private final List<EditBox> fields = new ArrayList<>();
    protected final DrmScrollBar scrollbar = new DrmScrollBar();
    /**
     * List area and row height in panel units; with the defaults, 154 / 22 gives 7 visible rows.
     */
    protected int listX = 20;
    protected int listY = 120;
    protected int listW = 250;
    protected int listH = 154;
    protected int scroll;
    protected int rowHeight = 22;
    protected String error = "";
    /**
     * Scale and top-left origin of the panel in screen pixels, set by init and read by localX,
     * localY and the render transform.
     */
    private double scale;
    private double originX;
    private double originY;

    SpawnDetailScreen(SpawnControlScreen root, Screen previous, String title) {
        super(tr(title));
        this.root = root;
        this.previous = previous;
    }

    @Override
    protected final void init() {
        scale = EditorSurfaceScale.of(width, height);
        // Centres the scaled panel: with width 1280 and scale 1.5, originX = (1280 - 960) / 2 =
        // 160.
        originX = (width - 640.0 * scale) / 2.0;
        originY = (height - 360.0 * scale) / 2.0;
        // Cleared before build so a rebuild through refresh does not keep the labels and fields of
        // the previous layout.
        labels.clear();
        fields.clear();
        build();
    }

    @Override
    public Screen flyoutParent() {
        return root;
    }

    protected abstract void build();

    protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    protected static Component tr(String key, Object... args) {
        return Component.translatable("editor.drm_spawn_control." + key, args);
    }

    protected DrmButton button(int x, int y, int w, String key, Runnable action) {
        return addRenderableWidget(new DrmButton(x, y, w, 20, tr(key), ignored -> action.run(), false));
    }

    protected EditBox field(int x, int y, int w, String key, String value, int max, Consumer<String> update) {
        EditBox box = new SpawnTextField(font, x, y, w, 18, tr(key));
        box.setMaxLength(max);
        box.setValue(value);
        box.setResponder(update);
        fields.add(box);
        addRenderableWidget(box);
        return box;
    }

    protected void label(int x, int y, String key) {
        labels.add(new Label(x, y, tr(key)));
    }

    protected void footer(Runnable apply) {
        // Each footer button is its text width plus 24; Cancel ends at x = 620 and Apply ends 8
        // units to its left.
        int cancelWidth = font.width(tr("picker.cancel")) + 24;
        int applyWidth = font.width(tr("picker.apply")) + 24;
        button(612 - cancelWidth - applyWidth, 324, applyWidth, "picker.apply", apply);
        button(620 - cancelWidth, 324, cancelWidth, "picker.cancel", this::onClose);
    }

    protected void refresh() {
        // Widgets are removed first because init re-runs build, which adds every widget again.
        clearWidgets();
        init();
    }

    protected void configureList(int count) {
        // The bar sits in the last 5 units of the list width, and at least one row counts as
        // visible even when rowHeight exceeds listH; scroll is reloaded from the bar afterwards so
        // both hold the same offset.
        scrollbar.configure(listX + listW - 5, listY, 5, listH, count, Math.max(1, listH / rowHeight), scroll);
        scroll = scrollbar.offset();
    }

    protected void drawRows(GuiGraphicsExtractor graphics, List<String> values, int selected, int mouseX, int mouseY) {
        // Row height is recomputed from the current values before configureList, so the visible
        // row count and the click-to-row mapping in mouseClicked use the same height as the
        // drawing.
        rowHeight = LabelFlow.rowHeight(font, values, listW - 24, 22);
        configureList(values.size());
        clipList(graphics);
        // Stops at the visible row count or at the end of values, whichever comes first, so a
        // short list draws only its own rows.
        for (int row = 0; row < Math.max(1, listH / rowHeight) && row + scroll < values.size(); row++) {
            int index = row + scroll;
            int y = listY + row * rowHeight;
            boolean hovered = mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= y && mouseY < y + rowHeight - 2;
            // The fallback fill runs only when the skin reports that it drew nothing; cards are 2
            // units shorter than a row to leave a gap and 10 units narrower than the list to leave
            // room for the scrollbar.
            if (!SpawnControlUiSkin.drawListCard(graphics, listX, y, listW - 10, rowHeight - 2, selected == index, hovered)) {
                graphics.fill(listX, y, listX + listW - 10, y + rowHeight - 2, selected == index ? 0xFF29445B : hovered ? 0xFF293443 : 0xFF202936);
            }
            LabelFlow.draw(graphics, font, values.get(index), listX + 6, y + 6, listW - 24, selected == index ? 0xFFA7FF70 : 0xFFD8DDE8);
        }
        // The scissor from clipList is ended before the scrollbar draws, so the bar is not clipped
        // to the rows.
        graphics.disableScissor();
        scrollbar.extractRenderState(graphics, mouseX, mouseY);
    }

    protected int labelWidth(Label label) {
        // Wraps label text at a right margin of 620, with a floor of 1 for labels placed at or
        // past that margin.
        return Math.max(1, 620 - label.x());
    }

    protected void selectRow(int index) {
    }

    protected void clipList(GuiGraphicsExtractor graphics) {
        LabelFlow.scissor(graphics, listX, listY, listX + listW, listY + listH);
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float tick) {
        // The root is drawn with the pointer far off-screen so none of its widgets shows a hover
        // state under the flyout.
        root.extractRenderState(graphics, -10_000, -10_000, tick);

        SpawnFlyoutUi.backdrop(graphics, width, height);

        graphics.pose().pushMatrix();
        PortGui.translate(graphics, originX, originY, SpawnFlyoutUi.LAYER_Z);
        PortGui.scale(graphics, scale, scale, 1.0);
        try {
            // Pointer converted to panel units, matching the translate and scale applied just
            // above.
            int x = (int) localX(mx);
            int y = (int) localY(my);
            SpawnFlyoutUi.panel(graphics, 0, 0, 640, 360);

            graphics.text(font, title, 20, 16, 0xFFA7FF70, false);
            for (Label label : labels) {
                LabelFlow.draw(graphics, font, label.text.getString(), label.x, label.y, labelWidth(label), 0xFFAEB7C5);
            }
            drawContent(graphics, x, y);
            if (!error.isBlank()) {
                // The error text is placed so that its last line ends at y = 318, above the footer
                // buttons at 324.
                LabelFlow.draw(graphics, font, error, 20, 318 - LabelFlow.height(font, error, 600), 600, 0xFFFF6B6B);
            }

            graphics.nextStratum();
            super.extractRenderState(graphics, x, y, tick);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    protected final double localX(double x) {
        return (x - originX) / scale;
    }

    protected final double localY(double y) {
        return (y - originY) / scale;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double x = localX(mx);
        double y = localY(my);
        if (scrollbar.mouseClicked(x, y, button)) {
            scroll = scrollbar.offset();
            return true;
        }
        if (super.mouseClicked(x, y, button)) {
            return true;
        }
        // With the defaults, a click at local y = 165 lands on row (165 - 120) / 22 = 2, so with
        // scroll 3 it selects index 5; the index is not checked against the row count, so
        // overrides of selectRow must check it.
        if (button == 0 && x >= listX && x < listX + listW - 10 && y >= listY && y < listY + listH) {
            selectRow(scroll + ((int) y - listY) / rowHeight);
            return true;
        }
        // Every path reports the click as handled.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double delta) {
        double localMx = localX(mx);
        double localMy = localY(my);
        if (localMx >= listX && localMx < listX + listW && localMy >= listY && localMy < listY + listH) {
            // Each wheel event moves one row regardless of its size; a positive delta scrolls
            // toward the top.
            scroll = scrollbar.scrollBy(-(int) Math.signum(delta));
            return true;
        }
        // Outside the list, horizontal scroll is dropped and only the vertical delta is passed on.
        return super.mouseScrolled(localMx, localMy, 0.0, delta);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // The scrollbar drag uses only the vertical position in panel units.
        if (scrollbar.mouseDragged(localY(my), button)) {
            scroll = scrollbar.offset();
            return true;
        }
        // Drag deltas are divided by scale so widgets receive movement in panel units, like the
        // coordinates.
        return super.mouseDragged(localX(mx), localY(my), button, dx / scale, dy / scale);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        return scrollbar.mouseReleased(button) || super.mouseReleased(localX(mx), localY(my), button);
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(localX(x), localY(y));
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(previous);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    protected record Label(int x, int y, Component text) {
    }
}
