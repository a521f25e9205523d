// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions (plain, for building and running the mod here).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/**
 * Has no eye height or attachments, which the game's record also carries.
 */
public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, true); }
    public EntityDimensions scale(float factor) { return fixed || factor == 1.0F ? this : scalable(width * factor, height * factor); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
