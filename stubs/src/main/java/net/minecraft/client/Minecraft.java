// Stand-in for Minecraft's net.minecraft.client.Minecraft (plain headless client: screens, input, ticks and PNG shots).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.player.Player;

public class Minecraft implements Executor {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final ItemModelResolver itemModels = new ItemModelResolver();
    private final ModelManager models = new ModelManager();
    private final LanguageManager language = new LanguageManager();
    private final SoundManager sounds = new SoundManager();
    /** A few of the game's own key mappings, so the controls list (`keys`) sorts the mods' ones among them. */
    public final KeyMapping[] keyMappings = {
        new KeyMapping("key.forward", InputConstants.Type.KEYBOARD, 26, KeyMapping.Category.MOVEMENT),
        new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, 44, KeyMapping.Category.MOVEMENT),
        new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY),
        new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, 8, KeyMapping.Category.INVENTORY),
        new KeyMapping("key.chat", InputConstants.Type.KEYBOARD, 23, KeyMapping.Category.MULTIPLAYER),
        new KeyMapping("key.screenshot", InputConstants.Type.KEYBOARD, 59, KeyMapping.Category.MISC)};

    private Minecraft(Window window) { this.window = window; }

    /**
     * Unlike the game, which only returns the instance it already built, this creates a 960 by 540
     * window at scale 1 when no instance exists yet.
     */
    public static Minecraft getInstance() { return instance != null ? instance : start(960, 540, 1); }

    public static Minecraft start(int guiWidth, int guiHeight, int guiScale) {
        return instance = new Minecraft(new Window(guiWidth * guiScale, guiHeight * guiScale, guiScale));
    }

    public Window getWindow() { return window; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderers; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderers; }
    public ItemModelResolver getItemModelResolver() { return itemModels; }
    public ModelManager getModelManager() { return models; }
    public LanguageManager getLanguageManager() { return language; }
    public SoundManager getSoundManager() { return sounds; }

    /**
     * Tasks always wait in the queue for the next tick, whereas the game's event loop runs a task
     * at once when called on its own thread outside another task.
     */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public void join(Player source) {
        level = new ClientLevel(source.level());
        player = new LocalPlayer(level, source);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(this, level);
    }

    public void disconnect() {
        gui.setScreen(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), this);
        player = null;
        level = null;
    }

    public void tick() {
        for (int n = tasks.size(); n > 0 && !tasks.isEmpty(); n--) tasks.poll().run();
        if (player != null) player.sync();
        if (gui.screen != null) gui.screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public boolean keyPress(int key, int modifiers) {
        Screen screen = gui.screen;
        if (screen == null) {
            KeyMapping.set(key, true);
            KeyMapping.set(key, false);
            return true;
        }
        KeyEvent event = new KeyEvent(key, 0, modifiers);
        boolean handled = screen.keyPressed(event);
        if (gui.screen == screen) screen.keyReleased(event);
        return handled;
    }

    public boolean type(String text) {
        boolean handled = false;
        for (int cp : text.codePoints().toArray()) if (gui.screen != null) handled |= gui.screen.charTyped(new CharacterEvent(cp));
        return handled;
    }

    private MouseButtonEvent mouse(double x, double y, int button) {
        mouseHandler.xpos = x * window.getGuiScale();
        mouseHandler.ypos = y * window.getGuiScale();
        if (gui.screen != null) gui.screen.mouseMoved(x, y);
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    public boolean click(double x, double y, int button) {
        Screen screen = gui.screen;
        if (screen == null) return false;
        MouseButtonEvent event = mouse(x, y, button);
        boolean handled = screen.mouseClicked(event, false);
        if (gui.screen == screen) screen.mouseReleased(event);
        return handled;
    }

    public boolean drag(double x0, double y0, double x1, double y1) {
        Screen screen = gui.screen;
        if (screen == null) return false;
        boolean handled = screen.mouseClicked(mouse(x0, y0, 1), false);
        if (gui.screen != screen) return handled;
        handled |= screen.mouseDragged(mouse(x1, y1, 1), x1 - x0, y1 - y0);
        if (gui.screen == screen) screen.mouseReleased(mouse(x1, y1, 1));
        return handled;
    }

    public boolean scroll(double x, double y, double amount) {
        if (gui.screen == null) return false;
        mouse(x, y, 0);
        return gui.screen.mouseScrolled(x, y, 0, amount);
    }

    /** One frame, as the game draws between a player's actions: the open screen's render state, no image. */
    public GuiRenderState frame() {
        GuiRenderState state = new GuiRenderState();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(state);
        int mx = (int) (mouseHandler.xpos / window.getGuiScale()), my = (int) (mouseHandler.ypos / window.getGuiScale());
        if (gui.screen != null) gui.screen.extractRenderState(g, mx, my, 0);
        g.extractDeferredElements();
        return state;
    }

    public BufferedImage draw() {
        return frame().paint(window.getGuiScaledWidth(), window.getGuiScaledHeight(), window.getGuiScale());
    }

    /** The window takes a new GUI size and the open screen is resized, as on a window resize. */
    public void resizeDisplay(int guiWidth, int guiHeight) {
        window.setSize(guiWidth * window.getGuiScale(), guiHeight * window.getGuiScale());
        if (gui.screen != null) gui.screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void shot(Path file) throws IOException { ImageIO.write(draw(), "png", file.toFile()); }

    public final class Gui {
        private Screen screen;

        public Screen screen() { return screen; }

        public void setScreen(Screen next) {
            Screen old = screen;
            screen = next;
            if (old != null) old.removed();
            if (next != null) next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public static final class MouseHandler {
        private double xpos, ypos;

        public double xpos() { return xpos; }
        public double ypos() { return ypos; }
    }

    public static final class LanguageManager {
        /**
         * Always the fixed code en_us here, not the language the player chose.
         */
        public String getSelected() { return "en_us"; }
    }

    public static final class SoundManager {
        /**
         * Sounds are dropped here; the game plays them.
         */
        public void play(SimpleSoundInstance sound) {}
    }
}
