// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (plain, for building and running the mod here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
    }
}
