/*
 * Drawing helpers that keep older pose and blit call shapes working against the 2D pose stack of
 * GuiGraphicsExtractor. A per-thread tint set by setTint scales the colour passed to each blit.
 * The 3D-style transforms are reduced to their 2D parts, and a positive z stands for a new
 * stratum.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class PortGui {
    /**
     * Per-thread RGBA multipliers, opaque white by default, which stay in effect until setTint
     * replaces them.
     */
    private static final ThreadLocal<float[]> TINT = ThreadLocal.withInitial(() -> new float[]{1.0f, 1.0f, 1.0f, 1.0f});
    public static void setTint(float red, float green, float blue, float alpha) {
        TINT.set(new float[]{red, green, blue, alpha});
    }
    /**
     * Scales each channel by its tint factor and rounds; 0xFFFFFFFF with an alpha tint of 0.5
     * gives an alpha of round(127.5) = 128, so the result is 0x80FFFFFF.
     */
    public static int multiplyTint(int argb) {
        float[] tint = TINT.get();
        return (Math.round((argb >>> 24) * tint[3]) << 24)
            | (Math.round(((argb >>> 16) & 0xFF) * tint[0]) << 16)
            | (Math.round(((argb >>> 8) & 0xFF) * tint[1]) << 8)
            | Math.round((argb & 0xFF) * tint[2]);
    }
    public static Matrix4f matrix(GuiGraphicsExtractor graphics) {
        Matrix3x2fStack pose = graphics.pose();
        // JOML takes these values column by column, so the 2D affine pose becomes a 4x4 matrix
        // with identity z and the translation in the last column.
        return new Matrix4f(pose.m00(), pose.m01(), 0.0f, 0.0f,
            pose.m10(), pose.m11(), 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            pose.m20(), pose.m21(), 0.0f, 1.0f);
    }
    public static void translate(GuiGraphicsExtractor graphics, double x, double y) {
        graphics.pose().translate((float) x, (float) y);
    }
    public static void translate(GuiGraphicsExtractor graphics, double x, double y, double z) {
        // Only the sign of z matters: any positive z begins a new stratum, and the depth amount
        // itself is never applied.
        if (z > 0.0) graphics.nextStratum();
        translate(graphics, x, y);
    }
    public static void scale(GuiGraphicsExtractor graphics, double x, double y) {
        graphics.pose().scale((float) x, (float) y);
    }
    public static void scale(GuiGraphicsExtractor graphics, double x, double y, double z) {
        // The z factor is discarded because the pose is two-dimensional.
        scale(graphics, x, y);
    }
    public static void mulPose(GuiGraphicsExtractor graphics, Quaternionf rotation) {
        Matrix4f rotated = new Matrix4f().rotation(rotation);
        // Keeps only the in-plane 2x2 part of the rotation, with no translation, so rotation about
        // the z axis survives but any tilt out of the screen is lost.
        graphics.pose().mul(new Matrix3x2f(rotated.m00(), rotated.m01(), rotated.m10(), rotated.m11(), 0.0f, 0.0f));
    }
    public static void blit(GuiGraphicsExtractor graphics,
            Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // The colour is white times the current tint, so the texture is drawn with the tint
        // applied directly.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, textureWidth, textureHeight,
            multiplyTint(0xFFFFFFFF));
    }
    public static void blit(GuiGraphicsExtractor graphics,
            Identifier texture, int x, int y, int width, int height, float u, float v,
            int textureWidth, int textureHeight, int atlasWidth, int atlasHeight) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, textureWidth, textureHeight,
            atlasWidth, atlasHeight, multiplyTint(0xFFFFFFFF));
    }
    public static void blit(GuiGraphicsExtractor graphics, int x, int y, int level,
            int width, int height, TextureAtlasSprite sprite) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height, multiplyTint(0xFFFFFFFF));
    }
    private PortGui() {}
}
