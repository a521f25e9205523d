// Stand-in for Minecraft's net.minecraft.client.gui.components.MultiLineEditBox (plain wrapped text area with scrolling).
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private static final int PAD = 4;
    private final Font font;
    private final boolean background, shadow;
    private String value = "";
    private int limit = Integer.MAX_VALUE, cursor;
    private double scroll;

    MultiLineEditBox(Font font, int x, int y, int w, int h, Component message, boolean background, boolean shadow) {
        super(x, y, w, h, message);
        this.font = font; this.background = background; this.shadow = shadow;
    }

    public static Builder builder() { return new Builder(); }

    public void setCharacterLimit(int limit) { this.limit = limit; }
    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > limit ? text.substring(0, limit) : text;
        cursor = value.length();
    }

    private List<String> lines() { return font.wrap(value, Math.max(1, width - 2 * PAD)); }
    public int maxScrollAmount() { return Math.max(0, lines().size() * font.lineHeight + 2 * PAD - height); }
    public double scrollAmount() { return scroll; }
    public void setScrollAmount(double amount) { scroll = Math.max(0, Math.min(maxScrollAmount(), amount)); }

    private void insert(String text) {
        text = text.substring(0, Math.min(text.length(), Math.max(0, limit - value.length())));
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
    }

    /**
     * Only plain one-character moves and edits are handled; Minecraft's box also selects with
     * Shift, moves between lines with the up and down keys and uses the clipboard.
     */
    @Override public boolean keyPressed(KeyEvent event) {
        if (!isFocused()) return false;
        switch (event.key()) {
            case 40, 88 -> insert("\n");
            case 42 -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; } }
            case 76 -> { if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1); }
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            case 74 -> cursor = 0;
            case 77 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || event.codepoint() < 32 || event.codepoint() == 127) return false;
        insert(event.codepointAsString());
        return true;
    }

    /**
     * The click position is ignored and the cursor jumps to the end of the text, while Minecraft's
     * box places the cursor at the clicked point.
     */
    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { cursor = value.length(); }

    @Override public boolean mouseScrolled(double x, double y, double sx, double sy) {
        if (!inside(x, y)) return false;
        setScrollAmount(scroll - sy * font.lineHeight);
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (background) { g.fill(getX(), getY(), getRight(), getBottom(), 0xFF000000); g.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0); }
        g.enableScissor(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1);
        int y = getY() + PAD - (int) scroll, x = getX() + PAD;
        for (String line : lines()) { g.text(font, line, getX() + PAD, y, 0xFFE0E0E0, shadow); x = getX() + PAD + font.width(line); y += font.lineHeight; }
        // The caret goes after the last wrapped line whatever the cursor position is, unlike
        // Minecraft's box, which draws it at the cursor.
        if (isFocused()) g.fill(x, y - font.lineHeight - 1, x + 1, y, 0xFFD0D0D0);
        g.disableScissor();
    }

    public static final class Builder {
        private int x, y;
        private boolean background = true, shadow = true;

        public Builder setX(int x) { this.x = x; return this; }
        public Builder setY(int y) { this.y = y; return this; }
        public Builder setShowBackground(boolean show) { background = show; return this; }
        /**
         * The flag is ignored in this stub, so no extra decorations are ever drawn, while
         * Minecraft's builder stores it for the widget.
         */
        public Builder setShowDecorations(boolean show) { return this; }
        public Builder setTextShadow(boolean shadow) { this.shadow = shadow; return this; }
        public MultiLineEditBox build(Font font, int width, int height, Component message) { return new MultiLineEditBox(font, x, y, width, height, message, background, shadow); }
    }
}
