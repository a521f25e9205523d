/*
 * Resolves sound ids against the game's sound registry and plays a definition's configured sounds
 * at the host's anchor position. validate resolves every enabled effect up front so a bad id
 * throws, while play catches the same failure and stores its message in the instance's detail.
 * Sounds are configured by prefix: the prefix key enables one, and prefix+"Id", "Volume" and
 * "Pitch" set it up.
 */
package net.lorvifen.spawncontrol.spawner;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SpawnerEffects {
	private SpawnerEffects() {
	}

	/**
	 * A malformed id (tryParse gives null) and an unregistered id both end in the same "Unknown
	 * sound" exception.
	 */
	public static SoundEvent sound(String id) {
		var parsed = Identifier.tryParse(id);
		var value = parsed == null ? null : BuiltInRegistries.SOUND_EVENT.getOptional(parsed).orElse(null);
		if(value == null) throw new IllegalArgumentException("Unknown sound: " + id);
		return value;
	}

	public static void validate(SpawnerDefinition definition) {
		// Hit particles and hit sound are only checked in "health" break mode; the break sound is
		// checked in every mode.
		if(definition.string("breakMode").equals("health")) {
			if(definition.bool("hitParticles")) SpawnerParticles.resolve(definition.string("hitParticle"), definition.string("hitParticleData"));
			if(definition.bool("hitSound")) sound(definition.string("hitSoundId"));
		}
		if(definition.bool("breakSound")) sound(definition.string("breakSoundId"));
	}

	public static void play(SpawnerInstance state, String prefix) {
		var definition = state.definition;
		// Does nothing when the prefix flag is off or the host's level isn't a ServerLevel, e.g.
		// on the client.
		if(!definition.bool(prefix) || !(state.host.anchorLevel() instanceof ServerLevel level)) return;
		try {
			var sound = sound(definition.string(prefix + "Id"));
			var position = state.host.anchorPosition();
			// A null player sends the sound to all nearby players.
			level.playSound(null, position, sound, SoundSource.BLOCKS, (float) definition.number(prefix + "Volume"), (float) definition.number(prefix + "Pitch"));
		} catch(RuntimeException error) {
			// Failure is recorded, not rethrown, so one bad sound id can't break the caller; it
			// overwrites any earlier detail.
			state.detail = error.getMessage();
		}
	}
}
