// Stand-in for DRM's net.lorvifen.gameeditor.client.EditorNavigationButtons (plain: back/forward through the editors opened).
package net.lorvifen.gameeditor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class EditorNavigationButtons {
    public interface Factory { Button add(int x, int y, int size, String tooltip, Button.OnPress action); }

    private static final List<Screen> HISTORY = new ArrayList<>();
    private static int position = -1;

    public static void add(Screen screen, Factory factory, Runnable beforeLeave) {
        addChecked(screen, factory, () -> { beforeLeave.run(); return true; }, EditorTopbarLayout.BACK_X, EditorTopbarLayout.Y);
    }

    public static void addChecked(Screen screen, Factory factory, BooleanSupplier leave, int x, int y) {
        if (position < 0 || HISTORY.get(position) != screen) {
            HISTORY.subList(position + 1, HISTORY.size()).clear();
            HISTORY.add(screen);
            position = HISTORY.size() - 1;
        }
        factory.add(x, y, 20, "Back", b -> go(-1, leave)).active = position > 0;
        factory.add(x + 26, y, 20, "Forward", b -> go(1, leave)).active = position < HISTORY.size() - 1;
    }

    private static void go(int step, BooleanSupplier leave) {
        int next = position + step;
        if (next < 0 || next >= HISTORY.size() || !leave.getAsBoolean()) return;
        position = next;
        Minecraft.getInstance().gui.setScreen(HISTORY.get(next));
    }
}
