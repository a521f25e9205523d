/*
 * Client entry point that registers a key mapping, a per-tick check of it, the network and spawner
 * client hooks and an optional editor hook, guarded by a static flag so a second call does
 * nothing. Key presses and the optional hook both end in a network request to open the editor.
 * Incoming snapshots, status messages and clone previews go to whichever editor screen is shown.
 * Otherwise a new editor is opened or a chat message is sent.
 */
package net.lorvifen.spawncontrol.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public final class SpawnControlClient implements ClientModInitializer {
	private static final KeyMapping OPEN_EDITOR = new KeyMapping(
		"key.drm_spawn_control.open",
		InputConstants.Type.KEYBOARD,
		14,
		KeyMapping.Category.register(Identifier.fromNamespaceAndPath("drm_spawn_control", "editor"))
	);
	private static boolean registered;

	@Override
	public void onInitializeClient() {
		if (registered) return;
		registered = true;
		KeyMappingHelper.registerKeyMapping(OPEN_EDITOR);
		ClientTickEvents.END_CLIENT_TICK.register(SpawnControlClient::clientTick);
		FabricNetworkClient.initialize();
		SpawnerClient.initialize();
		DrmClientBridge.registerEditorIfPresent(SpawnControlClient::requestOpen);
	}

	public static void requestOpen() {
		SpawnControlNetwork.requestOpen();
	}

	public static void receiveSnapshot(String json) {
		Minecraft minecraft = Minecraft.getInstance();
		EditorSnapshot snapshot;
		try {
			snapshot = EditorSnapshot.fromJson(json);
		} catch (RuntimeException exception) {
			if (minecraft.player != null) minecraft.player.sendSystemMessage(Component.literal("Spawn Control snapshot is invalid."));
			return;
		}
		// A save-as screen that is keeping a draft only refreshes its preset library. Otherwise a
		// shown SpawnControlScreen takes the snapshot in place, and any other screen, or none, is
		// replaced by a new editor.
		if (minecraft.gui.screen() instanceof PresetSaveAsScreen saveAs && saveAs.keepsDraftOnRefresh()) {
			saveAs.refreshPresetLibrary(snapshot);
		} else if (minecraft.gui.screen() instanceof SpawnControlScreen existing) {
			existing.applySnapshot(snapshot);
		} else {
			minecraft.gui.setScreen(new SpawnControlScreen(snapshot));
		}
	}

	public static void receiveStatus(boolean success, String message) {
		Minecraft minecraft = Minecraft.getInstance();
		// The specific screens are tested before SpawnControlScreen, so each handles its own
		// result first. Only when none of them is shown does the message go to chat: translated
		// when it starts with "editor.", literal otherwise, and empty when null.
		if (minecraft.gui.screen() instanceof DiagnosticsScreen diagnostics) {
			diagnostics.setResult(success, message);
		} else if (minecraft.gui.screen() instanceof PresetSaveAsScreen saveAs) {
			saveAs.setResult(success, message);
		} else if (minecraft.gui.screen() instanceof PresetLoadScreen load) {
			load.setResult(success, message);
		} else if (minecraft.gui.screen() instanceof SpawnControlScreen screen) {
			screen.setStatus(success, message);
		} else if (minecraft.player != null) {
			Component text = message != null && message.startsWith("editor.")
				? Component.translatable(message)
				: Component.literal(message == null ? "" : message);
			minecraft.player.sendSystemMessage(text);
		}
	}

	public static void receiveClonePreview(long requestId, int tab, String name, CompoundTag data, String error) {
		Minecraft minecraft = Minecraft.getInstance();
		// A preview that arrives while no editor screen is shown is dropped.
		if (minecraft.gui.screen() instanceof SpawnControlScreen screen) {
			screen.applyClonePreview(requestId, tab, name, data, error);
		}
	}

	private static void clientTick(Minecraft minecraft) {
		// Clicks are consumed only in game with no screen open, and each consumed click sends one
		// open request.
		if (minecraft.player == null || minecraft.gui.screen() != null) return;
		while (OPEN_EDITOR.consumeClick()) requestOpen();
	}
}
