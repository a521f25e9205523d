// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState (plain, for building and running the mod here).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
