/*
 * A modal picker that lets the user choose one of seven named colors and returns the choice
 * through a callback. init lays everything out in logical coordinates, which are the screen size
 * divided by a render scale: one invisible button per name sets the selection, and Apply and
 * Cancel buttons follow. Rendering draws the owning screen underneath, dims it, then draws the
 * scaled panel, while mouse handlers divide by the same scale so hit tests line up. Apply passes
 * the selected name to the callback and then returns to the owner; Cancel returns without calling
 * it.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class SpawnerNamedColorScreen extends PortScreen {
	/**
	 * Array order fixes each swatch's left-to-right slot, and index i must match between init, the
	 * render loop and the swatches list.
	 */
	private static final String[] NAMES = { "pink", "blue", "red", "green", "yellow", "purple", "white" };
	private final Screen owner;
	private final Consumer<String> apply;
	private final SpawnerHover hover = new SpawnerHover();
	/**
	 * Starts as the given initial value, which need not be one of NAMES; then no swatch is
	 * highlighted until the user picks one.
	 */
	private String selected;
	private final List<Button> swatches = new ArrayList<>();
	/**
	 * Set in init and read by rendering and the mouse handlers, so init must run before either.
	 */
	private double scale;
	private int x;
	private int y;
	private int logicalW;
	private int logicalH;

	SpawnerNamedColorScreen(Screen owner, String initial, Consumer<String> apply) {
		super(Component.translatable("spawner.drm_spawn_control.field.bossBarColor"));
		this.owner = owner;
		this.selected = initial;
		this.apply = apply;
	}

	/**
	 * Red has no case of its own: "red" and any unknown name fall to the default.
	 */
	static int color(String name) {
		return switch (name) {
			case "pink" -> 0xFFFF55FF;
			case "blue" -> 0xFF5555FF;
			case "green" -> 0xFF55FF55;
			case "yellow" -> 0xFFFFFF55;
			case "purple" -> 0xFFAA00AA;
			case "white" -> 0xFFFFFFFF;
			default -> 0xFFFF5555;
		};
	}

	/**
	 * The shared editor control drawer is tried first; the fallback draws three nested fills, e.g.
	 * for a 28x20 swatch at 0,0 a state-colored frame over 0..28 x 1..19, a dark body over 1..27 x
	 * 2..18 and the color over 3..25 x 4..16.
	 */
	static void drawSwatch(GuiGraphicsExtractor g, int x, int y, int w, int h, int color, boolean active, boolean over) {
		if (SpawnerUiBridge.invokeVoid("net.lorvifen.gameeditor.api.client.EditorControlUi", "drawSwatch", new Class<?>[] {
				GuiGraphicsExtractor.class, int.class, int.class, int.class, int.class, int.class,
				boolean.class, boolean.class }, g, x, y, w, h, color, active, over)) return;
		g.fill(x, y + 1, x + w, y + h - 1,
				!active ? 0xFF56616D : over ? 0xFFE5F3EB : 0xFF9DCAC3);
		g.fill(x + 1, y + 2, x + w - 1, y + h - 2, 0xFF111111);
		g.fill(x + 3, y + 4, x + w - 3, y + h - 4, color);
	}

	@Override
	protected void init() {
		this.scale = SpawnerEditorScale.renderScale(this.width, this.height, SpawnerEditorScale.DEFAULT_MIN_WIDTH, SpawnerEditorScale.DEFAULT_MIN_HEIGHT);
		// Logical size is physical size over scale, e.g. width 1920 at scale 2 gives 960, so the
		// 320-wide panel is centred at x 320.
		this.logicalW = (int) Math.round(this.width / this.scale);
		this.logicalH = (int) Math.round(this.height / this.scale);
		this.x = (this.logicalW - 320) / 2;
		this.y = (this.logicalH - 180) / 2;
		// init runs again on resize, so old hover regions and buttons are dropped to keep index i
		// pointing at the right button.
		hover.clearRegions();
		swatches.clear();
		for (int i = 0; i < NAMES.length; i++) {
			String name = NAMES[i];
			// 28-wide swatches every 39 pixels leave 11-pixel gaps; the last one, i=6, ends at
			// x+286, inside the 320-wide panel.
			int sx = this.x + 24 + i * 39;
			Button b = addRenderableWidget(new SpawnerInvisibleButton(sx, this.y + 54, 28, 20,
					ignored -> selected = name));
			b.setMessage(Component.translatable("spawner.drm_spawn_control.value." + name));
			swatches.add(b);
			hover.addRegion(sx, this.y + 54, 28, 20, () -> b.getMessage().getString(), () -> "");
		}
		addRenderableWidget(new DrmButton(this.x + 132, this.y + 142, 76, 20,
				Component.translatable("editor.drm_spawn_control.picker.apply"), button -> {
					apply.accept(selected);
					onClose();
				}, false));
		addRenderableWidget(new DrmButton(this.x + 216, this.y + 142, 80, 20,
				Component.translatable("editor.drm_spawn_control.picker.cancel"), button -> onClose(), false));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
		// The owner is drawn with the pointer far off-screen so none of its widgets look hovered.
		owner.extractRenderState(g, -10000, -10000, dt);
		g.fill(0, 0, width, height, 0xA8000000);
		g.pose().pushMatrix();
		g.pose().scale((float) scale, (float) scale);
		PortGui.translate(g, 0.0, 0.0, 1200.0);
		try {
			// Converts the pointer to logical coordinates, matching the space in which init placed
			// the buttons.
			int px = (int) (mx / scale);
			int py = (int) (my / scale);
			SpawnControlUiSkin.drawMainPanel(g, x, y, 320, 180, 0xFF171B22, 0xFF617080);
			g.text(font, title, x + 20, y + 18, 0xFFA7FF70, false);
			for (int i = 0; i < NAMES.length; i++) {
				int sx = x + 24 + i * 39;
				// Same rectangle as the invisible button, with y+74 exclusive.
				boolean over = px >= sx && px < sx + 28 && py >= y + 54 && py < y + 74;
				drawSwatch(g, sx, y + 54, 28, 20, color(NAMES[i]), true,
						over || NAMES[i].equals(selected) || swatches.get(i).isFocused());
				if (NAMES[i].equals(selected)) g.fill(sx, y + 78, sx + 28, y + 80, 0xFFA7FF70);
			}
			g.text(font, Component.translatable("spawner.drm_spawn_control.value." + selected),
					x + 24, y + 100, 0xFFE5EAF1, false);
			super.extractRenderState(g, px, py, dt);
			hover.extractRenderState(g, font, px, py, logicalW, logicalH, false);
		} finally {
			g.nextStratum();
			g.pose().popMatrix();
		}
	}

	@Override
	public boolean mouseClicked(double x, double y, int button) {
		// Scale 2 turns a click at 640 into logical 320, where the buttons live.
		return super.mouseClicked(x / scale, y / scale, button);
	}

	@Override
	public boolean mouseReleased(double x, double y, int button) {
		return super.mouseReleased(x / scale, y / scale, button);
	}

	/**
	 * Both buttons end here, which shows the owner again instead of closing the whole GUI.
	 */
	@Override public void onClose() { Minecraft.getInstance().gui.setScreen(owner); }

	@Override public boolean isPauseScreen() { return false; }
}
