package net.lorvifen.spawncontrol.spawner;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Loads a saved spawner definition and applies it to an instance.
 */
public final class SpawnerApplication {
	private SpawnerApplication() { }

	/**
	 * Loads the scene's stored text, parses it and applies it. Load, parse and apply errors reach
	 * the caller.
	 */
	public static SpawnerInstance applySaved(
			SpawnerInstance instance, Path gameDir, String sceneId
	) throws IOException, ReflectiveOperationException {
		SpawnerDefinition definition = SpawnerDefinition.parse(SpawnerStore.load(gameDir, sceneId));
		return SpawnerRuntime.apply(instance, definition, sceneId);
	}
}
