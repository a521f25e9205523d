// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (plain: renderers from Fabric's registry).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer> renderers = new HashMap<>();

    private BlockEntityRenderer renderer(BlockEntityType<?> type) {
        return renderers.computeIfAbsent(type, t -> {
            BlockEntityRendererProvider provider = BlockEntityRendererRegistry.PROVIDERS.get(t);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context());
        });
    }

    public <E extends BlockEntity> BlockEntityRenderState tryExtractRenderState(E entity, float partialTick, ModelFeatureRenderer.CrumblingOverlay overlay, boolean force) {
        BlockEntityRenderer renderer = renderer(entity.getType());
        if (renderer == null) return null;
        BlockEntityRenderState state = renderer.createRenderState();
        // Passes Vec3.ZERO where Minecraft passes the camera position, so a renderer here sees the
        // camera at the world origin.
        renderer.extractRenderState(entity, state, partialTick, Vec3.ZERO, overlay);
        return state;
    }

    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer renderer = state.blockEntityType == null ? null : renderer(state.blockEntityType);
        if (renderer != null) renderer.submit(state, pose, collector, camera);
    }
}
