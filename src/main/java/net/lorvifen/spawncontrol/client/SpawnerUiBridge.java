/*
 * Calls methods of an optional shared editor by reflection. A resolved Method is cached under a
 * key made of class name, method name and parameter types, and keys that fail are remembered, so
 * each broken call is logged once and skipped afterwards. invoke returns the call's result or
 * null; invokeVoid makes a static call and reports success. layout calls a flyout layout method
 * and copies the result into a local record.
 */
package net.lorvifen.spawncontrol.client;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Reflective bridge to optional shared editor flyout/control contracts. */
@Environment(EnvType.CLIENT)
final class SpawnerUiBridge {
	/**
	 * Both maps share the same key format; once a key enters FAILED it is never retried while the
	 * class stays loaded.
	 */
	private static final Map<String, Method> METHODS = new HashMap<>();
	private static final Set<String> FAILED = new HashSet<>();

	static Object invoke(String type, Object target, String method, Class<?>[] signature, Object... args) {
		if (!DrmCompat.isLoaded()) return null;
		// e.g. a method taking two ints gives "pkg.Type#name[int, int]", so overloads get separate
		// keys.
		String key = type + "#" + method + Arrays.toString(signature);
		if (FAILED.contains(key)) return null;
		try {
			Method m = METHODS.get(key);
			if (m == null) {
				m = Class.forName(type).getMethod(method, signature);
				METHODS.put(key, m);
			}
			// target is null for static methods; a void method and a failure both yield null, so
			// callers cannot tell them apart.
			return m.invoke(target, args);
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			// Any failure, including a bad argument at call time, disables this key for good.
			FAILED.add(key);
			DrmSpawnControlMod.LOGGER.warn("Optional DRM UI {} unavailable: {}", key, e.toString());
			return null;
		}
	}

	static boolean invokeVoid(String type, String method, Class<?>[] signature, Object... args) {
		if (!DrmCompat.isLoaded()) return false;
		String key = type + "#" + method + Arrays.toString(signature);
		if (FAILED.contains(key)) return false;
		try {
			Method m = METHODS.get(key);
			if (m == null) {
				m = Class.forName(type).getMethod(method, signature);
				METHODS.put(key, m);
			}
			m.invoke(null, args);
			return true;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			FAILED.add(key);
			DrmSpawnControlMod.LOGGER.warn("Optional DRM UI {} unavailable: {}", key, e.toString());
			return false;
		}
	}

	/**
	 * Returns null whenever invoke does. Otherwise, for each component of the record type, it
	 * calls the public no-argument method of the same name on the returned value, then builds the
	 * record through the constructor taking those component types. For record Layout(int x, int
	 * y), that means value.x() and value.y(), then new Layout(x, y). A mismatch throws
	 * IllegalStateException instead of falling back.
	 */
	static <T> T layout(String name, Class<T> output, int width, int height) {
		Object value = invoke("net.lorvifen.gameeditor.api.client.EditorFlyoutUi", null, name,
				new Class<?>[] { int.class, int.class }, width, height);
		if (value == null) return null;
		try {
			var fields = output.getRecordComponents();
			Class<?>[] types = new Class<?>[fields.length];
			Object[] args = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				types[i] = fields[i].getType();
				args[i] = value.getClass().getMethod(fields[i].getName()).invoke(value);
			}
			return output.getConstructor(types).newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("DRM flyout layout contract", e);
		}
	}
}
