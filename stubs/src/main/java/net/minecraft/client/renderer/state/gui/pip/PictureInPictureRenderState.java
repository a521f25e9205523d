// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState (plain, for building and running the mod here).
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import org.joml.Matrix3x2fc;

public interface PictureInPictureRenderState {
    ScreenRectangle scissorArea();

    ScreenRectangle bounds();

    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2fc pose, ScreenRectangle clip) {
        ScreenRectangle r = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        return clip != null ? clip.intersection(r) : r;
    }
}
