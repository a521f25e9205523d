/*
 * Runs in-world game tests for placed spawners. Each test places a spawner block, applies a
 * definition through the runtime, and checks what the resulting host (a block entity or a
 * health-based entity) does over later ticks. The tests cover conversion between the two host
 * kinds, NBT round trips, scheduled spawning against caps, the saved-JSON apply workflow, damage
 * feedback through particles, boss bars and sounds, and weighted source pools. A fake player whose
 * connection records outgoing packets lets tests count what a client would receive. Checks that
 * need time to pass are scheduled at later ticks, and most tests destroy what they created before
 * marking completion.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1452;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2535;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2629;
import net.minecraft.class_2675;
import net.minecraft.class_2767;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import net.minecraft.class_8113;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

public final class SpawnerWorldGameTests {
	/**
	 * Places a spawner block at relative position (3,2,3) and returns the instance owned by its
	 * block entity. The relative position is converted to an absolute world position before the
	 * lookup, and the assertion fails the test if no spawner block entity was created.
	 */
	private static SpawnerInstance block(class_4516 helper) {
		class_2338 p = new class_2338(3,2,3);
		helper.method_35984(p, SpawnerRegistry.BLOCK.get());
		class_2586 be = helper.method_35943().method_8321(helper.method_36052(p));
		helper.method_46226(be instanceof SpawnerBlockEntity, "placed block has a spawner block entity");
		return ((SpawnerBlockEntity) be).instance();
	}
	/**
	 * Applies the definition with the fixed path "tests/runtime.json", which is checked later
	 * after an NBT round trip. Any exception, including validation failures, becomes an
	 * AssertionError, so tests that expect a specific exception type call the runtime directly.
	 */
	private static SpawnerInstance apply(class_4516 helper, SpawnerInstance s, SpawnerDefinition d) {
		try { return SpawnerRuntime.apply(s, d, "tests/runtime.json"); }
		catch (Exception e) { throw new AssertionError(e); }
	}
	/**
	 * Walks one instance from block to health entity, back to block, through an NBT round trip and
	 * into a lethal hit, checking that the id and the lifetime count of 7 survive each step.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=80)
	public static void conversionPersistenceAndDamage(class_4516 helper) {
		SpawnerInstance s = block(helper);
		UUID id = s.id;
		// A nonzero count makes a preserved instance distinguishable from a freshly reset one.
		s.total = 7;
		SpawnerDefinition d = SpawnerDefinition.defaults();
		// Disabled so no spawning runs during the conversion checks; maxHealth 30 is below the 100
		// damage dealt later, so that hit is lethal.
		d.set("enabled", "false"); d.set("breakMode", "health"); d.set("maxHealth", "30");
		SpawnerInstance health = apply(helper,s,d);
		helper.method_46226(health.host instanceof SpawnerEntity && health.host.present(), "health anchor inserted");
		helper.method_46226(health.id.equals(id) && health.total == 7, "conversion preserves identity and lifetime count");
		helper.method_46226(helper.method_35943().method_8320(health.host.anchorPosition()).method_26215(), "block removed after successful entity insertion");
		d.set("breakMode", "harvest");
		SpawnerInstance back = apply(helper,health,d);
		helper.method_46226(back.host instanceof SpawnerBlockEntity && back.host.present(), "health anchor converts back to harvest block");
		helper.method_46226(back.id.equals(id) && back.total == 7, "reverse conversion preserves state");
		class_2487 encoded = back.write();
		// Zeroing the count before reading proves the 7 comes back from the encoded data, not from
		// memory.
		back.total = 0; back.read(encoded);
		helper.method_46226(back.total == 7 && back.path.equals("tests/runtime.json"), "NBT restores state and addon path");
		d.set("breakMode", "health");
		SpawnerInstance attacked = apply(helper,back,d);
		// Created only to serve as the attacker of the damage source, and discarded at the end of
		// the test.
		class_1297 attacker = class_1299.field_6093.method_5883(helper.method_35943());
		boolean hurt = ((SpawnerEntity)attacked.host).method_5643(helper.method_35943().method_48963().method_48812((class_1309)attacker), 100.0f);
		// A lethal hit must remove the host and also drop the id from the runtime lookup, so a
		// destroyed anchor is no longer scheduled.
		helper.method_46226(hurt && !attacked.host.present() && SpawnerRuntime.find(id)==null, "lethal attack retires health anchor and scheduler membership");
		attacker.method_31472();
		helper.method_36036();
	}
	/**
	 * With maxAlive 1, maxTotal 2 and a 20-tick interval, tick 12 should show one spawn. Removing
	 * that pig must free the alive slot at once, and by tick 65 a second spawn is expected, with
	 * the lifetime cap stopping a third.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=120)
	public static void scheduledSpawnCapsAndRelease(class_4516 helper) {
		// Overwrites every position in x 0–7, y 1–4, z 0–7 with one block state, giving the air
		// placement search within radius 2 a uniform area.
		for (int x=0;x<8;x++) for (int y=1;y<5;y++) for (int z=0;z<8;z++) helper.method_35984(new class_2338(x,y,z), class_2246.field_10124);
		SpawnerInstance s = block(helper);
		SpawnerDefinition d = SpawnerDefinition.defaults();
		d.set("target", "minecraft:pig"); d.set("breakMode", "health"); d.set("requirePlayer", "false"); d.set("placement", "air");
		d.set("radius", "2"); d.set("verticalRange", "0"); d.set("initialDelay", "1"); d.set("intervalMin", "20"); d.set("intervalMax", "20");
		d.set("maxAlive", "1"); d.set("maxTotal", "2"); d.set("amount", "1");
		SpawnerInstance active = apply(helper,s,d);
		// Tick 12 is after the initial delay of 1 but before a second 20-tick interval could add
		// another spawn.
		helper.method_36003(12L, () -> {
			helper.method_46226(active.total == 1 && SpawnerRuntime.owned(active) == 1, "first scheduled spawn honors maxAlive; status=" + active.status + " detail=" + active.detail);
			List<class_1452> list = helper.method_35943().method_18467(class_1452.class, new class_238(active.host.anchorPosition()).method_1014(8.0));
			boolean removed=false;
			// Pigs are matched by the spawner id stored under the persistent key, so only entities
			// owned by this spawner are discarded.
			for (class_1452 pig : list) if (active.id.toString().equals(SpawnEntityData.of(pig).method_10558("drm_spawn_control:spawner"))) { pig.method_31472(); removed=true; }
			helper.method_46226(removed && SpawnerRuntime.owned(active) == 0, "removal releases owned cap immediately");
		});
		helper.method_36003(65L, () -> {
			helper.method_46226(active.total == 2 && SpawnerRuntime.owned(active) == 1, "spawn resumes after release and lifetime cap holds; status=" + active.status + " detail=" + active.detail);
			SpawnerRuntime.destroy(active,false); helper.method_36036();
		});
	}
	/**
	 * An unknown entity id must leave the status at source_error with zero spawns, rather than
	 * substituting another entity.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=80)
	public static void missingOptionalSourceSuspendsInsteadOfDefaultEntity(class_4516 helper) {
		SpawnerInstance s = block(helper);
		SpawnerDefinition d = SpawnerDefinition.defaults();
		d.set("target", "missing_spawner_test:absent_entity"); d.set("requirePlayer", "false");
		SpawnerInstance bad = apply(helper,s,d);
		helper.method_46226(bad.status.equals("source_error") && bad.total == 0, "missing mod entity suspends, never falls back to pig");
		SpawnerRuntime.destroy(bad,false); helper.method_36036();
	}
	/**
	 * Checks that spawner JSON lives under the server config workspace, and that saving a document
	 * never changes a placed anchor until it is explicitly applied.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=80)
	public static void savedJsonEditingDoesNotMutatePlacedAnchorUntilApplied(class_4516 helper) {
		net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
		Path expectedRoot = server.method_3831().toAbsolutePath().normalize().resolve(
			"config/lorvifen_rpg_maker/spawn_control");
		Path root = SpawnerStore.root(server);
		// A random file name keeps reruns from colliding with a document left behind by an earlier
		// run.
		String file = "gametest/" + UUID.randomUUID() + ".json";
		helper.method_46226(root.equals(expectedRoot.resolve("spawners")), "spawner documents use DRM config workspace, not world serverconfig");
		helper.method_46226(SpawnControlStore.root(server).equals(expectedRoot), "natural spawn settings and presets share the same config workspace");
		helper.method_46226(SpawnControlStore.file(server).equals(expectedRoot.resolve("spawn_control.json")), "active natural-spawn authoring document uses config workspace");
		SpawnerInstance original = block(helper); long revision = original.revision;
		helper.method_49994(original.definition.bool("enabled"), "blank placement remains inactive until JSON is applied");
		try {
			SpawnerDefinition first = SpawnerDefinition.defaults(); first.set("name", "First document"); first.set("enabled", "false");
			Path external = expectedRoot.resolve("spawners").resolve(file);
			Files.createDirectories(external.getParent());
			// Written with plain file I/O, bypassing the store, to show that documents authored
			// outside the editor are still listed.
			Files.writeString(external, first.serialize());
			helper.method_46226(SpawnerStore.list(root).contains(file), "config-authored JSON appears in the editor/apply file list");
			helper.method_46226(original.revision == revision && !original.definition.string("name").equals("First document"), "saving independent JSON does not edit world anchor");
			SpawnerInstance applied = SpawnerApplication.applySaved(original, root, file);
			helper.method_46226(applied.path.equals(file) && applied.definition.string("name").equals("First document"), "applies saved file and records path");
			long appliedRevision = applied.revision;
			first.set("name", "Updated document"); first.set("breakMode", "health");
			SpawnerStore.save(root,file,first.serialize());
			helper.method_46226(Files.readString(external).contains("Updated document"), "editor save writes back to the same config file");
			// After the save, the applied instance keeps its revision and stays a block host, even
			// though the saved document now asks for health mode.
			helper.method_46226(applied.revision == appliedRevision && applied.host instanceof SpawnerBlockEntity, "editing JSON does not implicitly reapply or convert placed anchor");
			try {
				// A path that escapes the root must throw IllegalArgumentException. AssertionError
				// is an Error, not an Exception, so if the path were accepted it would pass both
				// catch blocks and fail the test.
				SpawnerApplication.applySaved(applied,root,"../outside.json");
				throw new AssertionError("unsafe path accepted");
			}
			catch (IllegalArgumentException e) {
				helper.method_46226(applied.revision == appliedRevision, "rejected file leaves anchor unchanged");
			}
			// Only this explicit reapply picks up health mode, so the host converts to an entity
			// here while keeping the original id.
			SpawnerInstance updated = SpawnerApplication.applySaved(applied,root,file);
			helper.method_46226(updated.definition.string("name").equals("Updated document") && updated.host instanceof SpawnerEntity && updated.id.equals(original.id), "explicit reapply reads latest server JSON and preserves identity through conversion");
			SpawnerRuntime.destroy(updated,false); Files.deleteIfExists(root.resolve(file)); helper.method_36036();
		}
		catch (Exception e) { throw new AssertionError(e); }
	}

	/**
	 * Builds a player that is never spawned into the world and stands 2 blocks along x from the
	 * entity host. Its network handler is replaced so that each packet sent to it is appended to
	 * the given list instead of leaving the server.
	 */
	private static class_3222 feedbackViewer(
			class_4516 helper, SpawnerEntity body, java.util.List<class_2596<?>> packets) {
		com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(
				java.util.UUID.randomUUID(), "FeedbackTest");
		net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
		class_3222 player = new class_3222(server, helper.method_35943(), profile,
				net.minecraft.class_8791.method_53821());
		player.field_13987 = new class_3244(server, new class_2535(
				class_2598.field_11941), player, net.minecraft.class_8792.method_53824(profile, false)) {
			@Override public void method_14364(class_2596<?> packet) { packets.add(packet); }
		};
		player.method_5814(body.method_23317()+2.0, body.method_23318(), body.method_23321());
		return player;
	}

	/**
	 * Tests compare this count before and after hits to tell whether a burst was sent.
	 */
	private static long particlePackets(java.util.List<class_2596<?>> packets) {
		return packets.stream().filter(p -> p instanceof class_2675).count();
	}

	/**
	 * Follows health, boss bar and particle packets through accepted, rejected and lethal hits.
	 * With maxHealth 40, a hit of 7 leaves 33, so the bar reads 33/40 = 0.825; the tick 11 hit
	 * leaves 26, or 0.65.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=100)
	public static void damageParticlesAndBossBarFollowActualDamageAndTracking(class_4516 helper) {
		SpawnerDefinition d = SpawnerDefinition.defaults();
		d.set("enabled", "false"); d.set("breakMode", "health"); d.set("maxHealth", "40");
		d.set("bossBar", "true"); d.set("hitParticleCount", "9");
		SpawnerInstance active = apply(helper, block(helper), d);
		SpawnerEntity body = (SpawnerEntity)active.host;
		java.util.List<class_2596<?>> packets = new java.util.ArrayList<>();
		class_3222 viewer = feedbackViewer(helper, body, packets);
		// Starting tracking is what creates the bar and adds the viewer, so it must happen before
		// the bar is read.
		body.method_5837(viewer);
		class_3213 bar = body.feedback().bossBar();
		helper.method_46226(bar != null && bar.method_14092().contains(viewer) && bar.method_5412() == 1f, "tracking adds a full-health boss bar");
		helper.method_46226(packets.stream().anyMatch(p -> p instanceof class_2629), "boss bar add packet sent");
		class_1452 attacker = (class_1452)class_1299.field_6093.method_5883(helper.method_35943());
		class_1282 source = helper.method_35943().method_48963().method_48812(attacker);
		helper.method_46226(body.method_5643(source, 7f) && active.health==33f, "accepted damage changes health");
		helper.method_46226(Math.abs(bar.method_5412()-0.825f)<0.0001, "boss bar tracks exact remaining health");
		helper.method_46226(particlePackets(packets)==1, "one particle burst packet on accepted hit");
		class_2675 particle = (class_2675)packets.stream().filter(p -> p instanceof class_2675).findFirst().orElseThrow();
		helper.method_46226(particle.method_11545()==9 && particle.method_11551()==class_2398.field_11205, "configured count and particle type reach the client packet");
		int before = packets.size();
		// A second hit in the same tick is refused, and the next assertion checks that it changed
		// neither health nor the packet list.
		helper.method_49994(body.method_5643(source, 7f), "same-tick hit is rejected");
		helper.method_46226(packets.size()==before && active.health==33f, "rejected hit has no particle or boss-bar side effects");
		// Runs at tick 11, so the next hit no longer falls in the same tick as the first.
		helper.method_36003(11L, () -> {
			d.set("hitParticles", "false"); d.set("bossBar", "false");
			apply(helper, active, d);
			// The old bar is still held in a local variable, which shows that disabling removed
			// its viewers and did not only drop the reference.
			helper.method_46226(body.feedback().bossBar()==null && bar.method_14092().isEmpty(), "turning off clears existing bar viewers");
			helper.method_46226(body.method_5643(source,7f) && active.health==26f, "damage still works with effects off");
			helper.method_46226(particlePackets(packets)==1, "particles off suppresses outgoing burst");
			d.set("hitParticles", "true"); d.set("hitParticle", "electric_spark"); d.set("bossBar", "true");
			d.set("bossBarColor", "purple"); d.set("name", "Updated spawner");
			apply(helper, active, d);
			class_3213 updated = body.feedback().bossBar();
			// Reapplying must add the viewer who is already tracking, and the bar must show the
			// current 26/40 rather than reset to full.
			helper.method_46226(updated != null && updated.method_14092().contains(viewer) && Math.abs(updated.method_5412()-0.65f)<0.0001, "re-enable includes already tracking viewer without healing");
			helper.method_46226(updated.method_5414().getString().equals("Updated spawner") && updated.method_5420()==class_1259.class_1260.field_5783, "reapply updates name and color");
			body.method_5742(viewer);
			helper.method_46226(body.feedback().bossBar()==null && updated.method_14092().isEmpty(), "tracking exit clears last viewer and releases bar");
			// Tracking resumes so the tick 22 phase has a viewer and a bar to check.
			body.method_5837(viewer);
		});
		helper.method_36003(22L, () -> {
			class_3213 finalBar = body.feedback().bossBar();
			helper.method_46226(body.method_5643(source, 100f) && !body.present(), "lethal attack destroys anchor");
			helper.method_46226(body.feedback().bossBar()==null && finalBar.method_14092().isEmpty(), "destruction clears boss bar");
			// The two bursts are the first accepted hit and this lethal one; the tick 11 hit had
			// particles off.
			helper.method_46226(particlePackets(packets)==2, "lethal accepted hit emits its configured final burst");
			SpawnerInstance fresh = apply(helper, block(helper), d);
			SpawnerEntity unloading = (SpawnerEntity)fresh.host;
			unloading.method_5837(viewer); class_3213 unloadingBar = unloading.feedback().bossBar();
			// Removed directly with the chunk-unload reason instead of through damage, to show
			// that leaving also cleans up the bar.
			unloading.method_31745(class_1297.class_5529.field_27000);
			helper.method_46226(unloading.feedback().bossBar()==null && unloadingBar.method_14092().isEmpty(), "direct chunk unload clears bar through leave event");
			// The unloaded anchor never went through destroy, so its id is deleted from the ledger
			// directly.
			SpawnerLedger.get(helper.method_35943()).delete(fresh.id); attacker.method_31472(); helper.method_36036();
		});
	}

	// Temporarily adds the viewer to the server player list so broadcast sounds reach it.
	private static void withSoundViewer(class_4516 helper, class_3222 viewer, Runnable action) {
		// The players field is read through reflection so the fake viewer can be appended to the
		// live list.
		try {
			java.lang.reflect.Field field = class_3324.class.getDeclaredField("players");
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			java.util.List<class_3222> players = (java.util.List<class_3222>)field.get(
					helper.method_35943().method_8503().method_3760());
			players.add(viewer);
			// The finally block removes the viewer even when an assertion inside the action
			// throws.
			try { action.run(); }
			finally { players.remove(viewer); }
		} catch (ReflectiveOperationException e) { throw new AssertionError(e); }
	}

	private static java.util.List<class_2767> soundPackets(java.util.List<class_2596<?>> packets) {
		return packets.stream().filter(p -> p instanceof class_2767).map(p -> (class_2767)p).toList();
	}

	/**
	 * After checking the particle and sound catalogs, counts sound packets: one per accepted hit,
	 * none for a same-tick hit, one extra on a lethal hit, none with both sounds off, one on
	 * player harvest, and none on administrative destroy.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=80)
	public static void registeredEffectsCatalogAndActualSounds(class_4516 helper) {
		// Each registered id is paired with its own default option data, since types such as dust
		// need options to be valid.
		for (String id : java.util.List.of("minecraft:crit","minecraft:flame","minecraft:dust","minecraft:dust_color_transition","minecraft:block","minecraft:item","minecraft:sculk_charge","minecraft:shriek"))
			helper.method_46226(SpawnerParticles.isValid(id, SpawnerParticles.defaultData(id)), "registered particle options accepted: " + id);
		helper.method_49994(SpawnerParticles.isValid("missing_test:particle",""), "unknown particle rejected");
		helper.method_49994(SpawnerParticles.isValid("minecraft:dust","bad data"), "invalid options rejected");
		// An empty query on page 0 should list namespace group rows, including minecraft.
		var mods = net.lorvifen.spawncontrol.spawner.SpawnerFxCatalog.page("particle", "", "", 0).getAsJsonArray("rows");
		helper.method_46226(mods.asList().stream().anyMatch(e -> e.getAsJsonObject().get("id").getAsString().equals("minecraft") && e.getAsJsonObject().get("group").getAsBoolean()), "particle picker starts at mod namespace list");
		// The "@minecraft" prefix limits results to that namespace, and the rows must be particle
		// ids, not group rows.
		var results = net.lorvifen.spawncontrol.spawner.SpawnerFxCatalog.page("particle", "@minecraft dust", "", 0).getAsJsonArray("rows");
		helper.method_46226(results.size() >= 2 && results.asList().stream().allMatch(e -> {var obj=e.getAsJsonObject(); return obj.get("id").getAsString().startsWith("minecraft:") && !obj.get("group").getAsBoolean(); }), "namespace and term search returns particle IDs");
		var sounds = net.lorvifen.spawncontrol.spawner.SpawnerFxCatalog.page("sound", "block.stone.hit", "minecraft", 0).getAsJsonArray("rows");
		helper.method_46226(sounds.size() == 1, "registered sound searchable");
		SpawnerDefinition d = SpawnerDefinition.defaults();
		d.set("enabled", "false"); d.set("breakMode", "health"); d.set("hitParticles", "false");
		d.set("hitSound", "true"); d.set("breakSound", "true"); d.set("hitSoundVolume", "0.7"); d.set("hitSoundPitch", "1.3");
		SpawnerInstance active = apply(helper, block(helper), d);
		SpawnerEntity body = (SpawnerEntity)active.host;
		long revision = active.revision;
		SpawnerDefinition bad = d.copy(); bad.set("hitSoundId", "missing_test:sound");
		try {
			// Called directly so the IllegalArgumentException can be caught; after the rejected
			// apply, the revision and the host must be unchanged.
			SpawnerRuntime.apply(active,bad,"bad.json"); throw new AssertionError("missing sound accepted");
		} catch (IllegalArgumentException e) {
			helper.method_46226(active.revision == revision && active.host.present(), "invalid effect leaves placed anchor unchanged");
		} catch (Exception e) { throw new AssertionError(e); }
		java.util.List<class_2596<?>> packets = new java.util.ArrayList<>();
		class_3222 viewer = feedbackViewer(helper, body, packets);
		class_1452 attacker = (class_1452)class_1299.field_6093.method_5883(helper.method_35943());
		class_1282 damage = helper.method_35943().method_48963().method_48812(attacker);
		// Sounds are broadcast through the server player list, which the fake viewer is not
		// otherwise part of.
		withSoundViewer(helper, viewer, () -> {
			helper.method_46226(body.method_5643(damage, 5f), "accepted hit");
			java.util.List<class_2767> sent = soundPackets(packets);
			helper.method_46226(sent.size()==1 && sent.get(0).method_11894().comp_349().equals(SpawnerEffects.sound(d.string("hitSoundId"))), "actual hit sound packet sent even with particles off");
			helper.method_46226(Math.abs(sent.get(0).method_11891()-0.7f)<0.001 && Math.abs(sent.get(0).method_11892()-1.3f)<0.001, "configured volume and pitch reach client");
			helper.method_49994(body.method_5643(damage,5f), "same-tick damage rejected");
			helper.method_46226(soundPackets(packets).size()==1, "rejected hit stays silent");
		});
		// Tick 11 is past the same-tick rejection, so the lethal hit is accepted and the count
		// goes from 1 to 3: one hit sound and one break sound.
		helper.method_36003(11L, () -> withSoundViewer(helper, viewer, () -> {
			helper.method_46226(body.method_5643(damage,1000f), "lethal accepted hit");
			java.util.List<class_2767> sent = soundPackets(packets);
			helper.method_46226(sent.size()==3 && sent.get(2).method_11894().comp_349().equals(SpawnerEffects.sound(d.string("breakSoundId"))), "lethal hit sends exactly one hit and one destruction sound");
			SpawnerDefinition silent = d.copy(); silent.set("hitSound","false"); silent.set("breakSound","false");
			// A fresh anchor takes a lethal hit with both sounds disabled, so the count must stay
			// at 3.
			SpawnerInstance off = apply(helper, block(helper), silent); ((SpawnerEntity)off.host).method_5643(damage,1000f);
			helper.method_46226(soundPackets(packets).size()==3, "both disabled stays silent");
			SpawnerDefinition harvest = d.copy(); harvest.set("breakMode","harvest");
			SpawnerInstance anchor = apply(helper, block(helper), harvest);
			class_2338 pos = anchor.host.anchorPosition();
			// Invokes the block's break handler with the viewer as the breaking player, which
			// should add exactly one destruction sound.
			SpawnerRegistry.BLOCK.get().method_9576(helper.method_35943(), pos, helper.method_35943().method_8320(pos), viewer);
			helper.method_46226(soundPackets(packets).size()==4, "player harvesting sends configured destruction sound once");
			// Destroy with false is the administrative path, and the count must stay at 4.
			SpawnerRuntime.destroy(anchor,false);
			helper.method_46226(soundPackets(packets).size()==4, "administrative cleanup does not play destruction sound");
			attacker.method_31472(); helper.method_36036();
		}));
	}

	/**
	 * The pool has marker at weight 75, block_display at 25, and an optional clone at weight 0. A
	 * batch of 24 must finish at exactly 24 across per-tick budgets, and the zero-weight row must
	 * not load its mod.
	 */
	@class_6302(method_35936="fabric-gametest-api-v1:empty", method_35932=160)
	public static void weightedPoolBatchHonorsCountCapsAndZeroChance(class_4516 helper) {
		// Clears y 1–6 instead of 1–4, giving room for the verticalRange of 1.
		for (int x=0;x<8;x++) for (int y=1;y<7;y++) for (int z=0;z<8;z++) helper.method_35984(new class_2338(x,y,z), class_2246.field_10124);
		SpawnerDefinition d = SpawnerDefinition.defaults();
		d.set("requirePlayer","false"); d.set("placement","air"); d.set("radius","2"); d.set("verticalRange","1");
		d.set("initialDelay","1"); d.set("amount","24"); d.set("maxAlive","32"); d.set("maxTotal","24");
		d.set("intervalMin","20"); d.set("intervalMax","20");
		d.sources(JsonParser.parseString("""
			[{"id":"minecraft:marker","weight":75},
			 {"id":"minecraft:block_display","weight":25},
			 {"kind":"dw_clone","id":"missing","weight":0}]
			""").getAsJsonArray());
		SpawnerInstance active = apply(helper, block(helper), d);
		// Starts a 24-entity batch with pool row 1 (block_display) pending, then round-trips it
		// through NBT to prove the pending row is restored.
		active.batch.start(24); active.batch.pendingSource(1);
		class_2487 saved = active.write(); active.batch.clear(); active.read(saved);
		// A zero-weight row is never chosen, so its missing mod does not put the spawner into
		// source_error.
		helper.method_49994(active.status.equals("source_error"), "zero-chance optional source does not load its mod");
		helper.method_36003(45L, () -> {
			helper.method_46226(active.total==24 && SpawnerRuntime.owned(active)==24, "pool batch creates exactly 24 entities across server budgets; total=" + active.total + " status=" + active.status + " " + active.detail);
			helper.method_46226(!active.batch.active(), "batch consumed its requested count");
			var displays = helper.method_35943().method_18467(class_8113.class_8115.class,
				new class_238(active.host.anchorPosition()).method_1014(8.0));
			// A block display owned by this spawner shows that the restored pending row was used.
			helper.method_46226(displays.stream().anyMatch(e -> active.id.toString().equals(SpawnEntityData.of(e).method_10558("drm_spawn_control:spawner"))), "restored pending row spawns the second entity type");
			// A new instance on the same host reads the NBT, which checks that all three pool rows
			// and the count survive.
			class_2487 nbt = active.write(); SpawnerInstance restored = new SpawnerInstance(active.host); restored.read(nbt);
			helper.method_46226(restored.definition.pool().entries().size()==3 && restored.total==24, "weighted definition survives anchor NBT");
		});
		helper.method_36003(90L, () -> {
			// maxTotal 24 is already reached, so later activations add nothing.
			helper.method_46226(active.total==24, "later activations cannot exceed lifetime cap");
			// Giving the missing clone row weight 1 makes it selectable, which must suspend the
			// spawner in source_error without spawning a substitute.
			JsonArray pool = d.pool().json(); pool.get(2).getAsJsonObject().addProperty("weight",1);
			SpawnerDefinition missing = d.copy(); missing.sources(pool);
			SpawnerInstance bad = apply(helper,active,missing);
			helper.method_46226(bad.status.equals("source_error") && bad.total==24, "positive-chance missing clone suspends without a fallback");
			SpawnerRuntime.destroy(bad,false); helper.method_36036();
		});
	}
}
