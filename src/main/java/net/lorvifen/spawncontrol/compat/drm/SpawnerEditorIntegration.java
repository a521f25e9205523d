/*
 * Registers the spawner editor with DRM through reflection. registerServer adds its descriptor,
 * and registerClient wraps a callback in dynamic proxies for DRM's register and registerSource
 * hooks, so opening from either one calls back with a category string.
 */
package net.lorvifen.spawncontrol.compat.drm;

import java.lang.reflect.Method;

/** Late binding of the spawner editor to DRM's editor registry and JSON opener selector. */
public final class SpawnerEditorIntegration {
	public static final String ID = "spawn_control_spawner";
	private SpawnerEditorIntegration() {}
	public static void registerServer(Class<?> descriptorType, Class<?> registry) throws ReflectiveOperationException {
		Object descriptor = descriptorType.getConstructor(String.class, String.class, int.class, boolean.class, String.class)
				.newInstance(ID, "Spawner Editor", 445, false, "addon");
		registry.getMethod("register", descriptorType).invoke(null, descriptor);
	}
	public static void registerClient(Class<?> registry, java.util.function.Consumer<String> opener) throws ReflectiveOperationException {
		registerAction(registry, "register", opener, false);
		registerAction(registry, "registerSource", opener, true);
	}
	private static void registerAction(Class<?> registry, String name, java.util.function.Consumer<String> opener, boolean source) throws ReflectiveOperationException {
		// Takes the first public two-parameter method with this name; the type of its second
		// parameter becomes the interface that the proxy implements.
		Method method = java.util.Arrays.stream(registry.getMethods())
				.filter(m -> m.getName().equals(name) && m.getParameterCount() == 2)
				.findFirst().orElseThrow(() -> new NoSuchMethodException(name));
		Class<?> actionType = method.getParameterTypes()[1];
		Object action = java.lang.reflect.Proxy.newProxyInstance(actionType.getClassLoader(), new Class<?>[]{actionType}, (proxy, calledMethod, args) -> {
			return switch (calledMethod.getName()) {
				case "open" -> {
					// Only the registerSource proxy reads a category, taken from the third
					// argument; every other open call, or one with fewer arguments, passes
					// create_new.
					String category = source && args != null && args.length >= 3 ? String.valueOf(args[2]) : "create_new";
					opener.accept(category);
					yield null;
				}
				// Object methods are answered by identity, and any other interface method returns
				// null.
				case "equals" -> proxy == args[0];
				case "hashCode" -> System.identityHashCode(proxy);
				case "toString" -> "SpawnerJsonEditorOpener";
				default -> null;
			};
		});
		method.invoke(null, ID, action);
	}
}
