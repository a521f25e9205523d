/*
 * Adapts the button's event-object input methods to older signatures built from coordinates and
 * ints, so subclasses can override the plain forms while the game calls the event forms. Each
 * event override unpacks its event and calls the plain overload. That overload rebuilds an event
 * through PortInputs and hands it to Button, with mouse buttons renumbered in both directions.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class PortButton extends Button {
    protected PortButton(int x, int y, int width, int height, Component message, OnPress action, CreateNarration narration) {
        super(x, y, width, height, message, action, narration);
    }
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The modifiers and double-click flag are recorded first because the plain overload
        // carries neither, and PortInputs reads them back.
        PortInputs.begin(event, doubleClick); return mouseClicked(event.x(), event.y(), PortInputs.legacyButton(event.button()));
    }
    public boolean mouseClicked(double x, double y, int button) {
        return super.mouseClicked(PortInputs.mouse(x, y, button), PortInputs.doubleClick());
    }
    /**
     * Release and drag record nothing, so the rebuilt event carries the modifiers from the most
     * recent begin call.
     */
    @Override public boolean mouseReleased(MouseButtonEvent event) {
        return mouseReleased(event.x(), event.y(), PortInputs.legacyButton(event.button()));
    }
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(PortInputs.mouse(x, y, button));
    }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return mouseDragged(event.x(), event.y(), PortInputs.legacyButton(event.button()), dx, dy);
    }
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return super.mouseDragged(PortInputs.mouse(x, y, button), dx, dy);
    }
    @Override public boolean keyPressed(KeyEvent event) { return keyPressed(event.key(), event.keycode(), event.modifiers()); }
    public boolean keyPressed(int key, int scan, int modifiers) { return super.keyPressed(new KeyEvent(key, scan, modifiers)); }
    @Override public boolean keyReleased(KeyEvent event) { return keyReleased(event.key(), event.keycode(), event.modifiers()); }
    public boolean keyReleased(int key, int scan, int modifiers) { return super.keyReleased(new KeyEvent(key, scan, modifiers)); }
    /**
     * The incoming input is dropped, so an override of the no-argument onPress sees every press;
     * that form passes Button a synthesized key event with code 40 and no modifiers.
     */
    @Override public void onPress(InputWithModifiers input) { onPress(); }
    public void onPress() { super.onPress(new KeyEvent(40, 0, 0)); }
}
