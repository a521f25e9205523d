// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (plain, nothing is drawn).
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
