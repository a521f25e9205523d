/*
 * Links this mod's client UI to the optional DRM editor entirely through reflection, so nothing
 * breaks when DRM is absent. Each entry point first checks DrmCompat.isLoaded. It catches
 * reflective, runtime and linkage failures and logs a warning instead of throwing.
 * registerEditorIfPresent exposes an open action and the spawner editor screens. addNavigation
 * either lets DRM add its navigation buttons or adds two disabled placeholders. openEditorSelector
 * reports whether the DRM selector screen was shown.
 */
package net.lorvifen.spawncontrol.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.lorvifen.spawncontrol.compat.drm.SpawnerEditorIntegration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/** Optional DRM UI hooks; DRM client classes are only reached through reflection. */
final class DrmClientBridge {
    private DrmClientBridge() {
    }

    static void registerEditorIfPresent(Runnable openSpawnControl) {
        // A null open action skips registration entirely.
        if (DrmCompat.isLoaded() && openSpawnControl != null) {
            try {
                Class<?> registryClass = Class.forName(
                        "net.lorvifen.gameeditor.api.client.LorvifenClientEditorRegistry");
                Method register = null;
                // Takes the first public two-argument method named register. Its second parameter
                // type is the action interface implemented below.
                for (Method candidate : registryClass.getMethods()) {
                    if ("register".equals(candidate.getName()) && candidate.getParameterCount() == 2) {
                        register = candidate;
                        break;
                    }
                }
                if (register == null) {
                    throw new NoSuchMethodException("LorvifenClientEditorRegistry.register");
                }
                Class<?> actionInterface = register.getParameterTypes()[1];
                // Only "open" is forwarded, to openSpawnControl. toString, hashCode and equals are
                // answered by identity so the registry can store and compare the proxy. Any other
                // method returns null.
                Object action = Proxy.newProxyInstance(actionInterface.getClassLoader(),
                        new Class<?>[]{actionInterface}, (proxy, method, args) -> {
                            if ("open".equals(method.getName())) {
                                openSpawnControl.run();
                                return null;
                            }
                            if ("toString".equals(method.getName())) {
                                return "SpawnControlEditorOpenAction";
                            }
                            if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(proxy);
                            }
                            if ("equals".equals(method.getName())) {
                                // args is checked for null before reading the compared object.
                                return proxy == (args == null ? null : args[0]);
                            }
                            return null;
                        });
                register.invoke(null, "spawn_control", action);

                // Runs after the main entry is registered. A failure here is logged, but the
                // "spawn_control" entry registered above stays in place.
                SpawnerEditorIntegration.registerClient(
                        registryClass,
                        mode -> Minecraft.getInstance().gui.setScreen(
                                new SpawnerEditorScreen(mode)));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                DrmSpawnControlMod.LOGGER.warn(
                        "Could not register the optional DRM client editor entry; key binding remains available: {}",
                        e.toString());
            }
        }
    }

    /**
     * On a successful reflective call the method returns early. If DRM is missing or any step
     * fails, control reaches the two disabled back and forward placeholders at (16,16) and
     * (42,16), each 20 px square.
     */
    static void addNavigation(Screen screen, NavigationFactory factory,
                              Runnable selectWindow) {
        if (DrmCompat.isLoaded()) {
            try {
                Class<?> helper = Class.forName("net.lorvifen.gameeditor.client.EditorNavigationButtons");
                Class<?> factoryInterface = Class.forName(
                        "net.lorvifen.gameeditor.client.EditorNavigationButtons$Factory");
                Object proxy = Proxy.newProxyInstance(factoryInterface.getClassLoader(),
                        new Class<?>[]{factoryInterface}, (self, method, args) -> {
                            if ("add".equals(method.getName())) {
                                // The proxy's add arguments are cast in order to x, y, size,
                                // tooltip and press action, matching NavigationFactory.add.
                                return factory.add((Integer) args[0], (Integer) args[1], (Integer) args[2],
                                        (String) args[3], (Button.OnPress) args[4]);
                            }
                            if ("toString".equals(method.getName())) {
                                return "SpawnControlNavigationFactory";
                            }
                            if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(self);
                            }
                            if ("equals".equals(method.getName())) {
                                return self == args[0];
                            }
                            return null;
                        });
                helper.getMethod("add", Screen.class, factoryInterface, Runnable.class)
                        .invoke(null, screen, proxy, selectWindow);
                return;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                DrmSpawnControlMod.LOGGER.warn("DRM navigation unavailable: {}", e.toString());
            }
        }
        // The placeholders get empty press actions and are made inactive, so the toolbar keeps its
        // layout without doing anything.
        factory.add(16, 16, 20, I18n.get("editor.drm_spawn_control.toolbar.back"), b -> {
        }).active = false;
        factory.add(42, 16, 20, I18n.get("editor.drm_spawn_control.toolbar.forward"), b -> {
        }).active = false;
    }

    @FunctionalInterface
    interface NavigationFactory {
        Button add(int x, int y, int size, String tooltip, Button.OnPress action);
    }

    /**
     * Returns true only if the selector screen was opened. It returns false when DRM is absent,
     * when the constructed object is not a Screen, or when any reflective step fails.
     */
    static boolean openEditorSelector() {
        if (!DrmCompat.isLoaded()) {
            return false;
        }
        try {
            Class<?> documentClass = Class.forName("net.lorvifen.gameeditor.dialogue.DialogueDocument");
            Object emptyDocument = documentClass.getMethod("empty").invoke(null);
            Class<?> selectorClass = Class.forName("net.lorvifen.gameeditor.client.EditorSelectScreen");
            // The declared constructor is looked up and made accessible so that a non-public
            // constructor can still be used.
            Constructor<?> constructor = selectorClass.getDeclaredConstructor(int.class, documentClass);
            constructor.setAccessible(true);
            Object selector = constructor.newInstance(-1, emptyDocument);
            if (!(selector instanceof Screen screen)) {
                return false;
            }
            Minecraft.getInstance().gui.setScreen(screen);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            DrmSpawnControlMod.LOGGER.warn("Could not open the optional DRM editor selector: {}", e.toString());
            return false;
        }
    }
}
