// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener (plain, for building and running the mod here).
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SimpleSynchronousResourceReloadListener {
    Identifier getFabricId();

    void onResourceManagerReload(ResourceManager manager);
}
