/*
 * Screen base that routes event-object input through older overloads with plain signatures, which
 * subclasses can override. Each mouse event first records its modifiers through PortInputs.begin,
 * with the double-click flag cleared for release and drag. The plain overload then rebuilds an
 * event for Screen.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

abstract class PortScreen extends Screen {
    protected PortScreen(Component title) { super(title); }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        PortInputs.begin(event, doubleClick); return mouseClicked(event.x(), event.y(), PortInputs.legacyButton(event.button()));
    }
    public boolean mouseClicked(double x, double y, int button) {
        return super.mouseClicked(PortInputs.mouse(x, y, button), PortInputs.doubleClick());
    }
    @Override public boolean mouseReleased(MouseButtonEvent event) {
        PortInputs.begin(event, false); return mouseReleased(event.x(), event.y(), PortInputs.legacyButton(event.button()));
    }
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(PortInputs.mouse(x, y, button));
    }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        PortInputs.begin(event, false); return mouseDragged(event.x(), event.y(), PortInputs.legacyButton(event.button()), dx, dy);
    }
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return super.mouseDragged(PortInputs.mouse(x, y, button), dx, dy);
    }
    @Override public boolean keyPressed(KeyEvent event) { return keyPressed(event.key(), event.keycode(), event.modifiers()); }
    public boolean keyPressed(int key, int scanCode, int modifiers) { return super.keyPressed(new KeyEvent(key, scanCode, modifiers)); }
    @Override public boolean charTyped(CharacterEvent event) {
        // Code points up to 0xFFFF go through the char overload with modifiers 0. Larger ones
        // cannot fit in a char, so they go straight to Screen and bypass that overload.
        return event.codepoint() <= 0xFFFF ? charTyped((char) event.codepoint(), 0) : super.charTyped(event);
    }
    public boolean charTyped(char character, int modifiers) { return super.charTyped(new CharacterEvent(character)); }
    /**
     * Supplies the client instance so that subclasses overriding the three-argument form receive
     * it; that form itself passes only the size on to Screen.
     */
    @Override public void resize(int width, int height) { resize(Minecraft.getInstance(), width, height); }
    public void resize(Minecraft minecraft, int width, int height) { super.resize(width, height); }
}
