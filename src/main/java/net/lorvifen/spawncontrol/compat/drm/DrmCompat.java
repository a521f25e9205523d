/*
 * Links Spawn Control to the optional DRM editor mod with no compile-time dependency. When Fabric
 * reports the mod as loaded, it bootstraps the editor API through reflection, registers a Spawn
 * Control descriptor and then the spawner editor descriptor. It logs a warning instead of throwing
 * if any step fails. canEdit separately allows editing for players with gamemaster permission or
 * in creative mode.
 */
package net.lorvifen.spawncontrol.compat.drm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/** Reflection boundary for the optional DRM editor API. */
public final class DrmCompat {
	public static final String MOD_ID = "lorvifen_rpg_maker";

	private DrmCompat() {}

	public static boolean isLoaded() {
		// Any runtime error from the loader query counts as not loaded.
		try { return FabricLoader.getInstance().isModLoaded(MOD_ID); }
		catch (RuntimeException ignored) { return false; }
	}

	public static void registerEditorIfPresent() {
		if (!isLoaded()) {
			DrmSpawnControlMod.LOGGER.info("DRM is not installed; using standalone Spawn Control mode");
			return;
		}
		try {
			Class<?> api = Class.forName("net.lorvifen.gameeditor.api.LorvifenRpgMakerApi");
			api.getMethod("bootstrap").invoke(null);

			Class<?> descriptorType = Class.forName("net.lorvifen.gameeditor.api.EditorDescriptor");
			Constructor<?> constructor = descriptorType.getConstructor(String.class, String.class, int.class, boolean.class, String.class);
			Object descriptor = constructor.newInstance("spawn_control", "Spawn Control", 440, false, "none");

			Class<?> registry = Class.forName("net.lorvifen.gameeditor.api.LorvifenEditorRegistry");
			Method register = registry.getMethod("register", descriptorType);
			register.invoke(null, descriptor);

			net.lorvifen.spawncontrol.compat.drm.SpawnerEditorIntegration.registerServer(descriptorType, registry);
			DrmSpawnControlMod.LOGGER.info("Registered Spawn Control in the optional DRM editor selector");
		} catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
			// Missing classes, changed signatures and exceptions thrown inside DRM all end here,
			// and the mod keeps running standalone.
			DrmSpawnControlMod.LOGGER.warn("DRM is installed but its editor API could not be linked; standalone key binding remains available: {}", failure.toString());
		}
	}

	public static boolean canEdit(ServerPlayer player) {
		// A null player is refused.
		return player != null
				&& (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER) || player.isCreative());
	}
}
