// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (plain: a stack of JOML 4x4 matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/**
 * Keeps only position matrices; Minecraft's PoseStack also keeps a normal matrix per entry.
 */
public class PoseStack {
    private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public Matrix4f pose() { return stack.peek(); }
    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }
    public void popPose() { if (stack.size() > 1) stack.pop(); }
    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }
    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void rotate(Quaternionfc rotation) { stack.peek().rotate(rotation); }
}
