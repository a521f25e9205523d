/*
 * Shared static input state, plus converters between event-object mouse input and calls that pass
 * an integer button. begin records the modifiers and double-click flag from an event, and mouse
 * rebuilds events with those modifiers, so begin has to run before mouse for each gesture.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.sdl.SDLMouse;

public final class PortInputs {
    private static int modifiers;
    private static boolean doubleClick;
    public static void begin(MouseButtonEvent event, boolean doubleClick) {
        modifiers = event.modifiers();
        PortInputs.doubleClick = doubleClick;
    }
    public static boolean doubleClick() { return doubleClick; }
    public static int legacyButton(int button) {
        // Renumbers 1 to 0 and 3 to 1, keeps 2 and passes any other value through unchanged; mouse
        // applies the reverse mapping.
        return button == 1 ? 0 : button == 3 ? 1 : button == 2 ? 2 : button;
    }
    public static MouseButtonEvent mouse(double x, double y, int legacyButton) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(
            legacyButton == 0 ? 1 : legacyButton == 1 ? 3 : legacyButton == 2 ? 2 : legacyButton,
            modifiers));
    }
    /**
     * The click, release and drag helpers let a container receive rebuilt events from plain
     * coordinates.
     */
    public static boolean click(GuiEventListener container, double x, double y, int button) {
        return container.mouseClicked(mouse(x, y, button), doubleClick);
    }
    public static boolean release(GuiEventListener container, double x, double y, int button) {
        return container.mouseReleased(mouse(x, y, button));
    }
    public static boolean drag(GuiEventListener container, double x, double y, int button, double dx, double dy) {
        return container.mouseDragged(mouse(x, y, button), dx, dy);
    }
    public static void hideCursor(boolean hidden) {
        if (hidden) SDLMouse.SDL_HideCursor();
        else SDLMouse.SDL_ShowCursor();
    }
    private PortInputs() {}
}
