// Stand-in for DRM's net.lorvifen.gameeditor.api.LorvifenRpgMakerApi (plain, for running the mod here).
package net.lorvifen.gameeditor.api;

public final class LorvifenRpgMakerApi {
    static boolean bootstrapped;

    public static void bootstrap() { bootstrapped = true; }
}
