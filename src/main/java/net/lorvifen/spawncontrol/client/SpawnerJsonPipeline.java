/*
 * Builds the JSON payloads for the spawner editor's list, load and save actions and sends each
 * through SpawnerNetwork.request, handing back the long it returns for load and save.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonObject;

import net.lorvifen.spawncontrol.spawner.SpawnerNetwork;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class SpawnerJsonPipeline {
	private SpawnerJsonPipeline() {
	}

	static SpawnerJsonPipeline serverOnly(SpawnerEditorScreen owner) {
		return new SpawnerJsonPipeline();
	}

	void requestList(String domain) {
		// The list request carries an empty object, and its returned value is dropped.
		SpawnerNetwork.request("files", new JsonObject());
	}

	long requestLoad(String domain, String path) {
		JsonObject data = new JsonObject();
		data.addProperty("path", path);
		return SpawnerNetwork.request("load_file", data);
	}

	long save(String domain, String path, String json) {
		JsonObject data = new JsonObject();
		data.addProperty("path", path);
		// The definition travels as one string property, not as a nested JSON object.
		data.addProperty("definition", json);
		return SpawnerNetwork.request("save_file", data);
	}
}
