// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (plain, for building and running the mod here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
