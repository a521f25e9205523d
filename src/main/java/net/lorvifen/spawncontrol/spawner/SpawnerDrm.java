/*
 * Calls into another runtime through reflection on a class named only by string, guarded by
 * DrmCompat.isLoaded(). invoke finds a public method by class name, method name and parameter
 * types, caches it, and calls it. Any reflection or linkage failure comes back as an
 * IllegalArgumentException. conditionsPass is the typed wrapper that sends a player, an entity and
 * a JSON condition group to a static method.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class SpawnerDrm {
	/**
	 * Cache key is type, "#", name, then Arrays.toString of the parameter classes, e.g.
	 * "a.B#run[class java.lang.String]", so overloads get separate entries.
	 */
	private static final Map<String, Method> METHODS = new HashMap<>();

	private SpawnerDrm() {
	}

	public static boolean available() {
		return DrmCompat.isLoaded();
	}

	public static Object invoke(String type, Object target, String name, Class<?>[] signature, Object... args) {
		// Fails before any class lookup when the compat layer reports the target as absent.
		if(!available()) throw new IllegalArgumentException("drm_required");
		try {
			var key = type + "#" + name + Arrays.toString(signature);
			var method = METHODS.get(key);
			if(method == null) {
				method = Class.forName(type).getMethod(name, signature);
				METHODS.put(key, method);
			}
			// A null target is what lets static methods such as conditionsPass be called.
			return method.invoke(target, args);
		} catch(ReflectiveOperationException | LinkageError error) {
			// InvocationTargetException is unwrapped so the cause is what the called method threw;
			// a missing class, missing method or NoClassDefFoundError is wrapped as is.
			throw new IllegalArgumentException("drm_condition_api", error instanceof InvocationTargetException invocation ? invocation.getCause() : error);
		}
	}

	public static boolean conditionsPass(ServerPlayer player, LivingEntity entity, JsonObject group) {
		// The result is unboxed to boolean, so a null return would throw NullPointerException
		// here, outside the catch above.
		return (boolean) invoke("net.lorvifen.gameeditor.runtime.DialogueRuleRuntime", null, "conditionsPass", new Class<?>[] {ServerPlayer.class, LivingEntity.class, JsonObject.class}, player, entity, group);
	}
}
