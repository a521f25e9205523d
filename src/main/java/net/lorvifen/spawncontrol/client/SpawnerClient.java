/*
 * Client entry point for the spawner features: initialize registers the picture-in-picture, entity
 * and block entity renderers. It also clears SpawnerVisualRenderer whenever client resources
 * reload, the connection drops or the level changes. receive parses each server message and hands
 * it to the open spawner screen.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lorvifen.spawncontrol.spawner.SpawnerRegistry;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

@Environment(EnvType.CLIENT)
public final class SpawnerClient {
	public static void receive(long request, String action, String json) {
		// The payload must be a JSON object; any other JSON makes getAsJsonObject throw.
		JsonObject data = JsonParser.parseString(json).getAsJsonObject(); Minecraft minecraft = Minecraft.getInstance();
		// open_apply with request id 0 opens a new apply screen; other messages go to whichever of
		// the two screens is open and are dropped when neither is.
		if (action.equals("open_apply") && request == 0) minecraft.gui.setScreen(new SpawnerApplyScreen(data));
		else if (minecraft.gui.screen() instanceof SpawnerApplyScreen screen) screen.receive(request, action, data);
		else if (minecraft.gui.screen() instanceof SpawnerEditorScreen editor) editor.receive(request, action, data);
	}

	public static void initialize() {
		PictureInPictureRendererRegistry.register(context -> new SpawnerPictureRenderer());
		EntityRendererRegistry.register(SpawnerRegistry.ENTITY.get(), SpawnerVisualRenderer.Anchor::new);
		BlockEntityRendererRegistry.register(SpawnerRegistry.BLOCK_ENTITY.get(),
				context -> new SpawnerVisualRenderer.BlockAnchor());
		// Registers a reload listener under a fixed id that clears cached render state after each
		// client resource reload.
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			public Identifier getFabricId() { return Identifier.fromNamespaceAndPath("drm_spawn_control", "spawner_models"); }
			public void onResourceManagerReload(ResourceManager manager) { SpawnerVisualRenderer.clear(); }
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SpawnerVisualRenderer.clear());
		ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> SpawnerVisualRenderer.clear());
	}
}
