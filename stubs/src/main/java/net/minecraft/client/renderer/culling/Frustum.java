// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum (plain: an axis-aligned view box, everything visible by default).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB view;

    public Frustum(AABB view) { this.view = view; }

    public boolean isVisible(AABB box) { return view == null || view.intersects(box); }
}
