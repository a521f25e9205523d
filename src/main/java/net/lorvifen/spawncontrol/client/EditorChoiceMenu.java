/*
 * Shows a single scrollable drop-down list of choices under or above an anchor button and passes
 * the chosen id to a callback. The host screen must first record its anchor through remember or
 * action, then call open or openAt, and forward rendering, clicks, keys, wheel, drag and release
 * to the static handlers. While the menu is active, those handlers return true so the screen
 * ignores the event. All state is static, so only one menu and one anchor exist at a time. Any
 * handler call closes the menu if its owner screen was resized or is no longer the current screen.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EditorChoiceMenu {
    private final Font font;
    private final List<Option> options;
    /**
     * Row offsets from the content top, in unscrolled pixels, with one entry per option; they are
     * filled once in the constructor and read by draw, click and reveal.
     */
    private final List<Integer> tops = new ArrayList<>();
    private final List<Integer> heights = new ArrayList<>();
    private final Consumer<String> apply;
    private final String selected;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int contentHeight;
    /**
     * Index of the keyboard-highlighted row; it starts on the selected option and stays at 0 if no
     * option id matches.
     */
    private int focus = 0;
    /**
     * Pixels of content scrolled out of view at the top, kept between 0 and maxScroll().
     */
    private int scroll = 0;
    private boolean dragging = false;

    private EditorChoiceMenu(
        Font font,
        Button field,
        List<Option> options,
        String selected,
        int screenWidth,
        int screenHeight,
        Consumer<String> apply
    ) {
        this.font = font;
        this.options = List.copyOf(options);
        this.selected = selected;
        this.apply = apply;

        // Widest single-word label plus 32 padding; the final width never drops below this, even
        // beyond the screen clamp.
        int single =
            options
                .stream()
                .filter(option -> SpawnChoiceFieldUi.singleWord(option.label()))
                .mapToInt(option -> font.width(option.label()) + 32)
                .max()
                .orElse(0);
        int preferred = options
            .stream()
            .mapToInt(option -> font.width(option.label()) + 32)
            .max()
            .orElse(80);
        // For example, with a 100-wide field, a widest label of 118+32=150 and a screen 400 wide,
        // the width is max(single, min(368, max(100, min(420, 150)))) = 150.
        width = Math.max(single, Math.min(screenWidth - 32, Math.max(field.getWidth(), Math.min(420, preferred))));
        int top = 4;
        // Every row is 24 high, starting 4 pixels in, so three options give tops 4, 28 and 52 and
        // a contentHeight of 80. If several ids equal selected, the last one gets focus.
        for (int i = 0; i < options.size(); i++) {
            tops.add(top);
            int h = 24;
            heights.add(h);
            top += h;
            if (options.get(i).id().equals(selected)) {
                focus = i;
            }
        }
        contentHeight = top + 4;
        x = Math.max(16, Math.min(screenWidth - width - 16, field.getX()));
        int below = field.getY() + field.getHeight() + 2;
        // Space available either below the field or above it, whichever is larger.
        int room = Math.max(
            screenHeight - 16 - below,
            field.getY() - 18
        );
        // The height is kept between 32 and 280 but never exceeds the content, so 80 pixels of
        // content in a large room gives an 80-high menu with no scrollbar.
        height = Math.min(contentHeight, Math.max(32, Math.min(280, room)));
        // The menu opens below the field when it fits within a 16-pixel bottom margin; otherwise
        // it flips above the field, clamped to the top margin.
        y =
            below + height <= screenHeight - 16
                ? below
                : Math.max(16, field.getY() - height - 2);
        reveal();
    }

    /**
     * owner and menu describe the open menu. anchorOwner and anchor are set by remember before any
     * menu exists, and open requires anchorOwner to match the screen.
     */
    private static Screen owner;
    private static Screen anchorOwner;
    private static Button anchor;
    private static EditorChoiceMenu menu;
    /**
     * The editor scale captured at open, used to turn pointer coordinates into menu coordinates.
     */
    private static double scale;
    private static int ownerWidth;
    private static int ownerHeight;

    public record Option(String id, String label) {}

    public static void remember(Screen screen, Button field) {
        anchorOwner = screen;
        anchor = field;
    }

    /**
     * Wraps a button press so the pressed button becomes the anchor before the wrapped handler
     * runs, which lets that handler call open.
     */
    public static Button.OnPress action(Button.OnPress press) {
        return field -> {
            remember(Minecraft.getInstance().gui.screen(), field);
            press.onPress(field);
        };
    }

    public static boolean open(
        Screen screen,
        Font font,
        List<Option> options,
        String selected,
        int screenWidth,
        int screenHeight,
        double editorScale,
        Consumer<String> apply
    ) {
        // Returns false and leaves any current menu in place when there is no anchor for this
        // screen or nothing to list.
        if (anchorOwner != screen || anchor == null || options.isEmpty()) {
            return false;
        }
        owner = screen;
        // The screen size is saved so active() can close the menu after a resize.
        ownerWidth = screen.width;
        ownerHeight = screen.height;
        scale = editorScale;
        menu = new EditorChoiceMenu(
            font,
            anchor,
            options,
            selected,
            screenWidth,
            screenHeight,
            apply
        );
        return true;
    }

    public static void openAt(
        Screen screen,
        Font font,
        int x,
        int y,
        int width,
        List<Option> options,
        String selected,
        int screenWidth,
        int screenHeight,
        double editorScale,
        Consumer<String> apply
    ) {
        // With no anchor for this screen, an invisible 20-high button at the given bounds serves
        // as the anchor. open still refuses an empty option list, and its result is dropped here.
        if (anchorOwner != screen || anchor == null) {
            remember(
                screen,
                Button.builder(Component.empty(), button -> { })
                    .bounds(x, y, width, 20)
                    .build()
            );
        }
        open(
            screen,
            font,
            options,
            selected,
            screenWidth,
            screenHeight,
            editorScale,
            apply
        );
    }

    /**
     * Checks the current screen itself, so a stale menu is closed on the next call even when the
     * caller passes another screen.
     */
    public static boolean active(Screen screen) {
        if (owner != null &&
            (owner.width != ownerWidth ||
                owner.height != ownerHeight ||
                Minecraft.getInstance().gui.screen() != owner)) {
            close(owner);
        }
        return owner == screen && menu != null;
    }

    /**
     * The menu and the anchor are cleared separately, because a screen can hold an anchor without
     * an open menu.
     */
    public static void close(Screen screen) {
        if (owner == screen) {
            owner = null;
            menu = null;
        }
        if (anchorOwner == screen) {
            anchorOwner = null;
            anchor = null;
        }
    }

    public static void extractRenderState(Screen screen, GuiGraphicsExtractor g) {
        if (!active(screen)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Raw window pixels are converted to GUI-scaled units and then divided by the editor
        // scale, the same space click uses. For example, xpos 960 on a 1920-wide window scaled to
        // 480 gives 240, and at scale 0.5 that is 480.
        int mx = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth() / scale);
        int my = (int) (mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight() / scale);
        menu.draw(g, mx, my);
    }

    private void draw(GuiGraphicsExtractor g, int mx, int my) {
        g.nextStratum();
        g.pose().pushMatrix();
        // The large z offset draws the menu over the rest of the screen's content.
        PortGui.translate(g, 0.0, 0.0, 1_000.0);
        try {
            panel(g, x, y, width, height);
            g.nextStratum();
            // The scissor clips rows to the 4-pixel inset so partly scrolled rows are cut at the
            // panel edge.
            g.enableScissor(x + 4, y + 4, x + width - 4, y + height - 4);
            try {
                for (int i = 0; i < options.size(); i++) {
                    int top = y + tops.get(i) - scroll;
                    int h = heights.get(i);
                    // 8 pixels are reserved for the scrollbar only when the content overflows.
                    int rowWidth = width - 8 - (maxScroll() > 0 ? 8 : 0);
                    if (top + h <= y + 4 || top >= y + height - 4) {
                        continue;
                    }
                    boolean over = mx >= x + 4 && mx < x + 4 + rowWidth && my >= top && my < top + h;
                    // A row is highlighted when it is under the pointer or holds keyboard focus;
                    // the selected option is drawn in the selected style.
                    row(g, x + 4, top, rowWidth, h - 2, options.get(i).id().equals(selected), over || focus == i);
                    LabelFlow.row(g, font, Component.literal(options.get(i).label()), x + 4, top, rowWidth, h, 0xFFE5EAF1, mx, my);
                }
            } finally {
                g.nextStratum();
                g.disableScissor();
            }
            if (maxScroll() > 0) {
                int track = height - 8;
                // The thumb length is in proportion to the visible share of the content, with a
                // minimum of 16. For example, a height of 280 (track 272) over 488 of content
                // gives 272*272/480 = 154.
                int thumb = Math.max(16, track * track / Math.max(1, contentHeight - 8));
                int ty = y + 4 + scroll * (track - thumb) / Math.max(1, maxScroll());
                // If the skin does not draw the scrollbar, a plain track and thumb are filled
                // instead.
                if (!SpawnControlUiSkin.drawScrollbar(g, x + width - 10, y + 4, 6, track, ty, thumb, true, dragging)) {
                    g.fill(x + width - 10, y + 4, x + width - 4, y + height - 4, 0xFF1B2630);
                    g.fill(x + width - 9, ty, x + width - 5, ty + thumb, 0xFF8BA7B8);
                }
            }
        } finally {
            g.nextStratum();
            g.pose().popMatrix();
        }
    }

    public static boolean click(Screen screen, double px, double py, int button) {
        if (!active(screen)) {
            return false;
        }
        EditorChoiceMenu current = menu;
        double mx = px / scale;
        double my = py / scale;
        // A non-left button or a click outside closes the menu and still consumes the click.
        if (button != 0 || mx < current.x || mx >= current.x + current.width || my < current.y || my >= current.y + current.height) {
            close(screen);
            return true;
        }
        // The rightmost 12 pixels act as the scrollbar while scrolling is possible; a press there
        // starts dragging and jumps the thumb to the pointer.
        if (current.maxScroll() > 0 && mx >= current.x + current.width - 12) {
            current.dragging = true;
            drag(screen, py);
            return true;
        }
        // Clicks on the 4-pixel padding are consumed without choosing anything.
        if (my < current.y + 4 || my >= current.y + current.height - 4) {
            return true;
        }
        for (int i = 0; i < current.options.size(); i++) {
            int top = current.y + current.tops.get(i) - current.scroll;
            if (my >= top && my < top + current.heights.get(i)) {
                choose(screen, i);
                break;
            }
        }
        return true;
    }

    public static boolean key(Screen screen, int code) {
        if (!active(screen)) {
            return false;
        }
        // Code 41 closes the menu, 81 and 82 move focus one row forward or back within the list,
        // and 40 or 88 choose the focused row. Every key is consumed while the menu is active.
        if (code == 41) {
            close(screen);
        } else if (code == 81) {
            menu.focus = Math.min(menu.options.size() - 1, menu.focus + 1);
        } else if (code == 82) {
            menu.focus = Math.max(0, menu.focus - 1);
        } else if (code == 40 || code == 88) {
            choose(screen, menu.focus);
        }
        // choose closes the menu, so reveal runs only if the menu is still open.
        if (active(screen)) {
            menu.reveal();
        }
        return true;
    }

    private static void choose(Screen screen, int i) {
        // The menu is held locally because close clears the static field. The callback runs only
        // after the menu is closed.
        EditorChoiceMenu current = menu;
        if (i < 0 || i >= current.options.size()) {
            return;
        }
        String id = current.options.get(i).id();
        close(screen);
        current.apply.accept(id);
    }

    /**
     * Swallows typed characters while the menu is open.
     */
    public static boolean character(Screen screen) {
        return active(screen);
    }

    public static boolean wheel(Screen screen, double amount) {
        if (!active(screen)) {
            return false;
        }
        // Each wheel unit moves 24 pixels (one row), and a positive amount scrolls toward the top.
        // For example, amount 1 at scroll 30 gives 6.
        menu.scroll = Math.max(
            0,
            Math.min(menu.maxScroll(), menu.scroll - (int) Math.round(amount * 24.0))
        );
        return true;
    }

    public static boolean drag(Screen screen, double py) {
        if (!active(screen)) {
            return false;
        }
        if (menu.dragging) {
            int track = menu.height - 8;
            // The pointer is mapped so the thumb's centre follows it. With track 272, thumb 154
            // and maxScroll 208, a pointer at y+4+77 gives scroll 0, and one 118 pixels lower
            // gives 208.
            int thumb = Math.max(16, track * track / (menu.contentHeight - 8));
            menu.scroll = Math.max(
                0,
                Math.min(
                    menu.maxScroll(),
                    (int) Math.round(
                        (py / scale - menu.y - 4.0 - thumb / 2.0) *
                            menu.maxScroll() /
                            Math.max(1, track - thumb)
                    )
                )
            );
        }
        return true;
    }

    public static boolean release(Screen screen) {
        if (!active(screen)) {
            return false;
        }
        menu.dragging = false;
        return true;
    }

    /**
     * Zero when all rows fit, which hides the scrollbar and disables dragging.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight - height);
    }

    /**
     * Scrolls just enough to show the focused row inside the height-8 visible band. For example, a
     * focus top of 244 in a 200-high menu at scroll 0 gives top 240 and bottom 264, which exceeds
     * 192, so scroll becomes 72 and the row ends at y+196.
     */
    private void reveal() {
        int top = tops.get(focus) - 4;
        int bottom = top + heights.get(focus);
        if (top < scroll) {
            scroll = top;
        } else if (bottom > scroll + height - 8) {
            scroll = bottom - height + 8;
        }
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    private static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        SpawnControlUiSkin.drawPanel(g, x, y, w, h, 0xFF171B22, 0xFF617080);
    }

    private static void row(
        GuiGraphicsExtractor g,
        int x,
        int y,
        int w,
        int h,
        boolean selected,
        boolean hovered
    ) {
        // If the skin does not draw the card, it falls back to a flat fill with an outline that
        // brightens on hover.
        if (!SpawnControlUiSkin.drawListCard(g, x, y, w, h, selected, hovered)) {
            g.fill(
                x,
                y,
                x + w,
                y + h,
                selected ? 0xFF2B4E85 : 0xFF20303B
            );
            g.outline(x, y, w, h, hovered ? 0xFF9DC5FF : 0xFF40515F);
        }
    }

    private EditorChoiceMenu() {
        throw new AssertionError();
    }
}
