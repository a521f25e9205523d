// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourceManagerHelper (plain, for building and running the mod here).
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        if (listeners.stream().anyMatch(l -> l.getFabricId().equals(listener.getFabricId())))
            throw new IllegalArgumentException("Reload listener " + listener.getFabricId() + " registered twice");
        listeners.add(listener);
    }

    public List<SimpleSynchronousResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }

    /**
     * Runs listeners in registration order when called; Fabric sorts reload listeners by their
     * declared dependencies, which this listener type lacks.
     */
    public void reload(ResourceManager manager) {
        for (SimpleSynchronousResourceReloadListener listener : listeners()) listener.onResourceManagerReload(manager);
    }
}
