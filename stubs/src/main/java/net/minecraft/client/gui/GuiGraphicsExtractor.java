// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (plain: records fills, text and blank boxes into a GuiRenderState).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    private final ArrayDeque<ScreenRectangle> scissor = new ArrayDeque<>();
    private Runnable tooltip;

    public GuiGraphicsExtractor(GuiRenderState state) { guiRenderState = state; }

    public Matrix3x2fStack pose() { return pose; }

    public void nextStratum() { guiRenderState.nextStratum(); }

    private void add(int kind, float x0, float y0, float x1, float y1, int color, String text, boolean shadow) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        guiRenderState.add(kind, a.x, a.y, b.x, b.y, color, text, pose.m00(), shadow, scissor.peek());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { add(GuiRenderState.FILL, x0, y0, x1, y1, color, null, false); }

    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Items, entities and every blit draw only this grey placeholder box; texture, UV, colour and
     * rotation arguments are ignored, where the game draws the actual image.
     */
    private void box(int x0, int y0, int x1, int y1) { add(GuiRenderState.BOX, x0, y0, x1, y1, 0xFF808080, null, false); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null && !text.isEmpty()) add(GuiRenderState.TEXT, x, y, x + font.width(text), y + 8, color, text, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, Font.string(text), x, y, color, shadow); }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        for (FormattedCharSequence line : font.split(text, width)) { text(font, line, x, y, color, shadow); y += font.lineHeight; }
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) { textWithWordWrap(font, text, x, y, width, color, true); }

    public void item(ItemStack stack, int x, int y) { if (stack != null && !stack.isEmpty()) box(x, y, x + 16, y + 16); }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x0, int y0, int x1, int y1) { box(x0, y0, x1, y1); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int textureWidth, int textureHeight, int color) { box(x, y, x + w, y + h); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) { box(x, y, x + w, y + h); }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int w, int h, int color) { box(x, y, x + w, y + h); }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle clip = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        if (!scissor.isEmpty()) clip = clip.intersection(scissor.peek());
        scissor.push(clip == null ? new ScreenRectangle(0, 0, 0, 0) : clip);
    }

    public void disableScissor() { if (!scissor.isEmpty()) scissor.pop(); }

    /**
     * Only the stack's hover name is shown, in one box at a fixed offset from the cursor, instead
     * of the game's full tooltip lines and its positioning.
     */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        String name = stack.getHoverName().getString();
        tooltip = () -> {
            pose.identity();
            scissor.clear();
            fill(x + 10, y - 14, x + 16 + font.width(name), y - 1, 0xF0100010);
            text(font, name, x + 13, y - 11, 0xFFFFFFFF, true);
        };
    }

    public void extractDeferredElements() {
        if (tooltip == null) return;
        nextStratum();
        tooltip.run();
        tooltip = null;
    }
}
