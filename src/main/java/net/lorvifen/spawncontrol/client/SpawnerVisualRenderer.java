/*
 * Turns a spawner appearance tag into something that can be drawn, either in the world or in a GUI
 * preview. visual resolves each tag once into a block state, block entity, item stack or entity,
 * and caches that result per tag instance and per client level. snapshot then builds fresh render
 * states from the cached object, and Snapshot.submit draws them with the tag's scale, vertical
 * offset and yaw. The two anchor renderers call snapshot while extracting state, so all resolving
 * happens before their submit runs.
 */
package net.lorvifen.spawncontrol.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.lorvifen.spawncontrol.spawner.SpawnerAppearance;
import net.lorvifen.spawncontrol.spawner.SpawnerEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class SpawnerVisualRenderer {
	private static final int NO_OVERLAY = 655360;
	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	private static final int CACHE_LIMIT = 128;
	/**
	 * Keyed by tag identity, not content: two equal but separate CompoundTag objects get separate
	 * entries, and a tag changed in place keeps its old visual until clear runs.
	 */
	private static final Map<CompoundTag, Visual> CACHE = new IdentityHashMap<>();
	/**
	 * An access-ordered map used as an LRU list over the same Visual objects, so its first key is
	 * the entry that was least recently resolved or fetched.
	 */
	private static final Map<Visual, Boolean> RECENCY = new LinkedHashMap<>(CACHE_LIMIT, 0.75F, true);
	private static Level cachedLevel;
	private static boolean rendering;
	/**
	 * Also runs when the client level changes, because cached entities and block entities were
	 * built against the old level.
	 */
	static void clear() { CACHE.clear(); RECENCY.clear(); cachedLevel = null; }
	static String failure(CompoundTag data) { return visual(data).failure; }
	@SuppressWarnings("deprecation")
	private static Visual visual(CompoundTag data) {
		Level level = Minecraft.getInstance().level;
		// Leaving a world, where level becomes null, also empties the cache before the lookup.
		if (cachedLevel != level) { clear(); cachedLevel = level; }
		// The RECENCY.get call is made only for its side effect of moving this entry to the
		// most-recent end.
		Visual found = CACHE.get(data); if (found != null) { RECENCY.get(found); return found; }
		Visual visual = new Visual(); visual.key = data; try {
			String kind = data.getStringOr("Kind", ""); String id = data.getStringOr("Id", "");
			// A missing Kind falls to the default block branch and a missing Id means
			// minecraft:spawner, so an empty tag resolves to a plain spawner block.
			Identifier key = Identifier.parse(id.isEmpty() ? "minecraft:spawner" : id);
			// Copied so that the id written below never ends up in the caller's tag.
			CompoundTag nbt = data.getCompoundOrEmpty("Nbt").copy();
			switch (kind) {
				case "item" -> {
					visual.item = new ItemStack(Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(key)));
					visual.item.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
				}
				case "entity" -> {
					// Entities need a level, and ids in the drm_spawn_control namespace are
					// refused; both cases throw, so the catch records the failure text "model".
					if (level == null || key.toString().startsWith("drm_spawn_control:")) throw new IllegalArgumentException("model");
					nbt.putString("id", key.toString());
					visual.entity = PortNbt.create(nbt, level).orElseThrow();
				}
				default -> {
					visual.block = SpawnerAppearance.blockState(key, data.getStringOr("Properties", ""));
					if (visual.block.getBlock() instanceof EntityBlock entityBlock) {
						visual.blockEntity = entityBlock.newBlockEntity(BlockPos.ZERO, visual.block);
						if (visual.blockEntity != null) {
							visual.blockEntity.loadWithComponents(
									TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), nbt));
							visual.blockEntity.setLevel(level);
						}
					}
				}
			}
		} catch (RuntimeException | LinkageError error) {
			// Failures are cached like successes, so the same tag is not retried. The visual falls
			// back to a default spawner block and keeps the message, or the exception's simple
			// class name when the message is null; for example, a malformed Id makes
			// Identifier.parse throw here.
			visual.failure = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
			visual.block = Blocks.SPAWNER.defaultBlockState(); visual.entity = null; visual.item = null; visual.blockEntity = null;
		}
		CACHE.put(data, visual); RECENCY.put(visual, Boolean.TRUE);
		// Evicts entries until 128 remain, oldest first. Each one leaves both maps, and the key
		// stored on the Visual is what finds its CACHE entry.
		while (CACHE.size() > CACHE_LIMIT) { Visual evicted = RECENCY.keySet().iterator().next(); RECENCY.remove(evicted); CACHE.remove(evicted.key); }
		return visual;
	}
	/**
	 * On the failure path only block is left set; otherwise the kind decides whether entity, item
	 * or block (with an optional block entity) is filled.
	 */
	private static final class Visual { CompoundTag key; BlockState block; BlockEntity blockEntity; ItemStack item; Entity entity; String failure = ""; }
	record Snapshot(
			EntityRenderState entity,
			ItemStackRenderState item,
			BlockModelRenderState block,
			BlockEntityRenderState blockEntity,
			float scale,
			float offset,
			float yaw) {
		void submit(PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera, int light) {
			Minecraft mc = Minecraft.getInstance();
			pose.pushPose();
			try {
				// Transforms apply as translate, scale, then rotate, so offset is in unscaled
				// block units and yaw, in degrees, turns the visual about its own vertical axis;
				// the finally keeps the caller's pose stack balanced even if a renderer throws.
				pose.translate(0.0F, offset, 0.0F);
				pose.scale(scale, scale, scale);
				pose.rotate(new Quaternionf().rotationY((float) Math.toRadians(yaw)));
				if (entity != null) {
					entity.lightCoords = light;
					mc.getEntityRenderDispatcher().submit(entity, camera, 0.0D, 0.0D, 0.0D, pose, collector);
				} else if (item != null) {
					pose.translate(0.0D, 0.5D, 0.0D);
					item.submit(pose, collector, light, NO_OVERLAY, 0);
				} else {
					// Block models span 0 to 1 on each axis, so shifting by -0.5 on X and Z
					// centres the block on the anchor point.
					pose.translate(-0.5D, 0.0D, -0.5D);
					if (block != null) block.submit(pose, collector, light, NO_OVERLAY, 0);
					if (blockEntity != null) {
						blockEntity.lightCoords = light;
						mc.getBlockEntityRenderDispatcher().submit(blockEntity, pose, collector, camera);
					}
				}
			} finally { pose.popPose(); }
		}
	}
	static Snapshot snapshot(CompoundTag data, float partialTicks) {
		Visual visual = visual(data); Minecraft mc = Minecraft.getInstance();
		EntityRenderState entity = null; ItemStackRenderState item = null;
		BlockModelRenderState block = null; BlockEntityRenderState blockEntityState = null;
		if (visual.entity != null) {
			entity = mc.getEntityRenderDispatcher().getRenderer(visual.entity)
					.createRenderState(visual.entity, partialTicks);
			// Shadow pieces are cleared and the outline colour is reset to 0 on the extracted
			// state before it is drawn.
			entity.shadowPieces.clear();
			entity.outlineColor = 0;
		} else if (visual.item != null) {
			item = new ItemStackRenderState();
			mc.getItemModelResolver().updateForTopItem(item, visual.item, ItemDisplayContext.FIXED, mc.level, null, 0);
		} else {
			// Only MODEL render shapes get a block model; any other shape leaves block null and
			// can still draw through its block entity.
			if (visual.block.getRenderShape() == RenderShape.MODEL) {
				block = new BlockModelRenderState();
				new BlockModelResolver(mc.getModelManager())
						.update(block, visual.block, BlockDisplayContext.create());
			}
			if (visual.blockEntity != null) blockEntityState = mc.getBlockEntityRenderDispatcher()
					.tryExtractRenderState(visual.blockEntity, partialTicks, null, true);
		}
		float scale = data.getFloatOr("scale", 1.0F);
		// A missing, NaN, infinite, zero or negative scale becomes 1, so -2 draws at 1.0; offsetY
		// and yaw are passed on unchecked.
		if (!Float.isFinite(scale) || scale <= 0.0F) scale = 1.0F;
		return new Snapshot(entity, item, block, blockEntityState, scale,
				data.getFloatOr("offsetY", 0.0F), data.getFloatOr("yaw", 0.0F));
	}
	/** Draw any standardized spawner appearance into a GUI target. */
	static String renderPreview(CompoundTag data, GuiGraphicsExtractor g, int x, int y, int width, int height, float partialTicks) {
		if (data == null || data.isEmpty()) return "";
		// A cached resolution failure is returned as the message and nothing is drawn.
		String problem = failure(data); if (!problem.isEmpty()) return problem;
		try {
			// Passes the snapshot with a half-block downward shift and a fixed tilt of 20 degrees
			// about X and -25 degrees about Y; the tag's own yaw still applies inside submit.
			SpawnerPictureRenderer.add(g, snapshot(data, partialTicks), null,
					new Vector3f(0.0F, -0.5F, 0.0F),
					new Quaternionf().rotationXYZ(
							(float) Math.toRadians(20.0D), (float) Math.toRadians(-25.0D), 0.0F),
					x, y, width, height, 54.0F);
			return "";
		}
		catch (RuntimeException | LinkageError error) {
			return error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
		}
	}
	static final class AnchorState extends EntityRenderState { Snapshot visual; }
	static final class Anchor extends EntityRenderer<SpawnerEntity, AnchorState> {
		Anchor(EntityRendererProvider.Context context) { super(context); }
		@Override public AnchorState createRenderState() { return new AnchorState(); }
		/**
		 * Culls anything more than 64 blocks from the given coordinates (squared distance 4096),
		 * and anything whose appearance bounds at the anchor lie outside the frustum.
		 */
		@Override public boolean shouldRender(SpawnerEntity spawner, Frustum frustum, double x, double y, double z, float partialTicks) {
			return spawner.distanceToSqr(x, y, z) <= 64.0D * 64.0D
					&& frustum.isVisible(SpawnerAppearance.renderBounds(spawner.appearance(), spawner.anchorPosition()));
		}
		@Override public void extractRenderState(SpawnerEntity entity, AnchorState state, float partialTicks) {
			super.extractRenderState(entity, state, partialTicks);
			state.visual = snapshot(entity.appearance(), partialTicks);
		}
		@Override public void submit(AnchorState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
			if (state.visual != null) state.visual.submit(pose, collector, camera, state.lightCoords);
		}
	}
	static final class BlockAnchorState extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState { Snapshot visual; }
	static final class BlockAnchor implements net.minecraft.client.renderer.blockentity.BlockEntityRenderer<net.lorvifen.spawncontrol.spawner.SpawnerBlockEntity, BlockAnchorState> {
		@Override public BlockAnchorState createRenderState() { return new BlockAnchorState(); }
		@Override public void extractRenderState(net.lorvifen.spawncontrol.spawner.SpawnerBlockEntity entity, BlockAnchorState state, float partialTicks, Vec3 camera, net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay overlay) {
			net.minecraft.client.renderer.blockentity.BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, camera, overlay);
			state.visual = snapshot(entity.appearance(), partialTicks);
		}
		@Override public void submit(BlockAnchorState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
			// Moves the origin to the block's horizontal centre so that the snapshot's own
			// centring lands inside this block.
			pose.pushPose(); pose.translate(0.5D, 0.0D, 0.5D); try {
				if (state.visual != null) state.visual.submit(pose, collector, camera, state.lightCoords);
			} finally { pose.popPose(); }
		}
	}
}
