// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (plain, for building and running the mod here).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
