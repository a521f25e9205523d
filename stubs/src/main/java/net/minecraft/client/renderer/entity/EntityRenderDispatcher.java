// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (plain: renderers from Fabric's registry, else a state-only one).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        return (EntityRenderer<? super E, ?>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = EntityRendererRegistry.PROVIDERS.get(type);
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            // A type with no registered provider gets a renderer that only builds bare states,
            // where Minecraft's dispatcher holds its own renderer for each type.
            return provider != null ? provider.create(context) : new EntityRenderer<Entity, EntityRenderState>(context) {
                @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
            };
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack pose, SubmitNodeCollector collector) {
        EntityRenderer renderer = state.entityType == null ? null : renderers.get(state.entityType);
        if (renderer == null) return;
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
    }
}
