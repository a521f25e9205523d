// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (plain single-line text field; responder fires on every change).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private boolean bordered = true;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setHint(Component hint) { this.hint = hint; }
    public String getValue() { return value; }
    public int getCursorPosition() { return cursorPos; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }

    private void changed() {
        cursorPos = Math.min(cursorPos, value.length());
        highlightPos = Math.min(highlightPos, value.length());
        if (responder != null) responder.accept(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); changed(); }
    }

    private void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }

    public void insertText(String text) {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        // This filter keeps every code point from 32 up except 127, so the section sign (§) gets
        // through, while Minecraft's text filtering also drops it as a formatting code.
        String insert = text.codePoints().filter(c -> c >= 32 && c != 127).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = Math.max(0, maxLength - value.length() + b - a);
        if (insert.length() > room) insert = insert.substring(0, room);
        value = value.substring(0, a) + insert + value.substring(b);
        cursorPos = highlightPos = a + insert.length();
        changed();
    }

    public void deleteChars(int count) {
        if (cursorPos != highlightPos) { insertText(""); return; }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int a = Math.min(cursorPos, to), b = Math.max(cursorPos, to);
        if (a == b) return;
        value = value.substring(0, a) + value.substring(b);
        cursorPos = highlightPos = a;
        changed();
    }

    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    /**
     * Only deletion, cursor movement and select-all are handled here, one character at a time;
     * Minecraft's EditBox also copies, cuts and pastes through the clipboard and, with Ctrl held,
     * moves and deletes by whole words.
     */
    @Override public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        boolean shift = event.hasShiftDown();
        switch (event.key()) {
            case 42 -> { if (editable) deleteChars(-1); }
            case 76 -> { if (editable) deleteChars(1); }
            case 80 -> { setCursorPosition(cursorPos - 1); if (!shift) highlightPos = cursorPos; }
            case 79 -> { setCursorPosition(cursorPos + 1); if (!shift) highlightPos = cursorPos; }
            case 74 -> { cursorPos = 0; if (!shift) highlightPos = 0; }
            case 77 -> { cursorPos = value.length(); if (!shift) highlightPos = cursorPos; }
            case 4 -> { if ((event.modifiers() & 0xC0) == 0) return false; cursorPos = value.length(); highlightPos = 0; }
            default -> { return false; }
        }
        return true;
    }

    @Override public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || event.codepoint() < 32 || event.codepoint() == 127) return false;
        insertText(event.codepointAsString());
        return true;
    }

    private int textX() { return bordered ? getX() + 4 : getX(); }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int rel = (int) Math.floor(event.x()) - textX();
        cursorPos = displayPos + font.plainSubstrByWidth(value.substring(Math.min(displayPos, value.length())), Math.max(0, rel)).length();
        if (!event.hasShiftDown()) highlightPos = cursorPos;
    }

    @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        displayPos = Math.min(displayPos, cursorPos);
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > getInnerWidth()) displayPos++;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        int x = textX(), y = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint, x, y, 0xFF707070, false);
        g.text(font, shown, x, y, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        int a = Math.max(displayPos, Math.min(cursorPos, highlightPos)), b = Math.min(displayPos + shown.length(), Math.max(cursorPos, highlightPos));
        if (a < b) g.fill(x + font.width(value.substring(displayPos, a)), y - 1, x + font.width(value.substring(displayPos, b)), y + 9, 0x800000FF);
        // The caret is drawn steadily on every frame, unlike Minecraft's EditBox, which makes it
        // blink while focused.
        if (isFocused() && cursorPos <= displayPos + shown.length()) {
            int cx = x + font.width(value.substring(displayPos, cursorPos));
            g.fill(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }
}
