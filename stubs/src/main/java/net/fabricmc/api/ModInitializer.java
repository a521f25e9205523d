// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (plain, for building and running the mod here).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
