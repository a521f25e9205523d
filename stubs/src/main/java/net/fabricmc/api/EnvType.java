// Stand-in for Fabric Loader's net.fabricmc.api.EnvType (plain, for building and running the mod here).
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
