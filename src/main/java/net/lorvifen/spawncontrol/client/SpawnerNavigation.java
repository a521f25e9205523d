/*
 * Adds back and forward navigation buttons to a screen. When DrmCompat reports the shared editor
 * as loaded, its helper is looked up by reflection, and the caller's Factory is wrapped in a
 * dynamic proxy that implements the helper's own Factory interface. The helper then adds its
 * checked buttons through that proxy. If the lookup or the call fails, a warning is logged and the
 * code falls through to two disabled placeholder buttons.
 */
package net.lorvifen.spawncontrol.client;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/** Shares DRM history navigation when present and soft-fails without it. */
@Environment(EnvType.CLIENT)
final class SpawnerNavigation {
	@FunctionalInterface
	interface Factory { Button add(int x, int y, int width, String label, Button.OnPress press); }

	static void addChecked(Screen owner, Factory factory, BooleanSupplier sync, int x, int y) {
		if (DrmCompat.isLoaded()) {
			try {
				var helper = Class.forName("net.lorvifen.gameeditor.client.EditorNavigationButtons");
				var type = Class.forName("net.lorvifen.gameeditor.client.EditorNavigationButtons$Factory");
				Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
						(self, method, args) -> switch (method.getName()) {
							case "add" -> factory.add((int) args[0], (int) args[1], (int) args[2], (String) args[3], (Button.OnPress) args[4]);
							case "hashCode" -> System.identityHashCode(self);
							case "equals" -> self == args[0];
							default -> "SpawnControlNavigationFactory";
						});
				helper.getMethod("addChecked", Screen.class, type, BooleanSupplier.class, int.class, int.class)
						.invoke(null, owner, proxy, sync, x, y);
				// Returning only after a successful call keeps the placeholders from being added
				// next to the helper's buttons.
				return;
			} catch (ReflectiveOperationException | LinkageError e) {
				DrmSpawnControlMod.LOGGER.warn("DRM navigation unavailable: {}", e.toString());
			}
		}
		// Placeholders are inactive with no-op handlers; 20 wide with the second at x+26, they sit
		// 6 pixels apart.
		factory.add(x, y, 20, I18n.get("editor.drm_spawn_control.toolbar.back"), b -> {}).active = false;
		factory.add(x + 26, y, 20, I18n.get("editor.drm_spawn_control.toolbar.forward"), b -> {}).active = false;
	}

}
