/*
 * Edit box that can reject text through an optional predicate. The predicate checks both
 * whole-value replacement and typed insertions, and click events are adapted like those of the
 * other Port widgets.
 */
package net.lorvifen.spawncontrol.client;

import java.util.function.Predicate;

import net.lorvifen.spawncontrol.mixin.PortEditBoxAccess;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class PortEditBox extends EditBox {
    private Predicate<String> filter;
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        PortInputs.begin(event, doubleClick); return mouseClicked(event.x(), event.y(), PortInputs.legacyButton(event.button()));
    }
    public boolean mouseClicked(double x, double y, int button) {
        return super.mouseClicked(PortInputs.mouse(x, y, button), PortInputs.doubleClick());
    }
    public PortEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    /**
     * With a filter set, a value that fails it is dropped silently and the old text stays.
     */
    @Override public void setValue(String value) { if (filter == null || filter.test(value)) super.setValue(value); }
    /**
     * Predicts the text an insertion would produce. The selection between cursor and highlight is
     * replaced, and the insert is cut to the room the maximum length leaves. For example, with max
     * 5, value "abcd" and no selection, the room is 1, so inserting "xyz" tests "abcdx"; a
     * rejected result leaves the box unchanged.
     */
    @Override public void insertText(String text) {
        if (filter != null) {
            PortEditBoxAccess access = (PortEditBoxAccess) this;
            String current = getValue();
            int start = Math.min(getCursorPosition(), access.spawncontrol$highlight());
            int end = Math.max(getCursorPosition(), access.spawncontrol$highlight());
            int room = Math.max(0, access.spawncontrol$maxLength() - current.length() + end - start);
            String insert = text.substring(0, Math.min(room, text.length()));
            if (!filter.test(current.substring(0, start) + insert + current.substring(end))) return;
        }
        super.insertText(text);
    }
}
