// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer (plain, for building and running the mod here).
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {}
}
