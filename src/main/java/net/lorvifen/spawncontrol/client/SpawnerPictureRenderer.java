/*
 * Draws a 3D preview of a spawner visual snapshot, a vehicle preview, or both, into an off-screen
 * texture that the GUI composites as picture-in-picture. add captures the current pose and scissor
 * through PortGuiAccess and queues a State. renderToTexture later replays that State with
 * lighting, translation and rotation applied.
 */
package net.lorvifen.spawncontrol.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class SpawnerPictureRenderer extends PictureInPictureRenderer<SpawnerPictureRenderer.State> {
	/**
	 * x0,y0 and x1,y1 are the preview's corners in GUI coordinates, and bounds is the on-screen
	 * area after pose and clip.
	 */
	public record State(SpawnerVisualRenderer.Snapshot visual, ImmersiveVehiclePreview vehicle, Vector3fc translation,
			Quaternionfc rotation, int x0, int y0, int x1, int y1, float scale, Matrix3x2fc pose,
			ScreenRectangle scissorArea, ScreenRectangle bounds) implements PictureInPictureRenderState {}

	static void add(GuiGraphicsExtractor g, SpawnerVisualRenderer.Snapshot visual, ImmersiveVehiclePreview vehicle,
			Vector3fc translation, Quaternionfc rotation, int x, int y, int width, int height, float scale) {
		// The graphics object must implement PortGuiAccess, or this cast throws
		// ClassCastException.
		PortGuiAccess access = (PortGuiAccess) g;
		// The pose, translation and rotation are copied so that later changes to the caller's
		// objects cannot alter a queued State.
		Matrix3x2f pose = new Matrix3x2f(g.pose());
		ScreenRectangle clip = access.spawncontrol$scissor();
		access.spawncontrol$state().addPicturesInPictureState(new State(visual, vehicle, new Vector3f(translation),
				new Quaternionf(rotation), x, y, x + width, y + height, scale, pose, clip,
				PictureInPictureRenderState.getBounds(x, y, x + width, y + height, pose, clip)));
	}

	@Override public Class<State> getRenderStateClass() { return State.class; }
	@Override protected String getTextureLabel() { return "drm_spawn_control_preview"; }
	/**
	 * Returning half the height makes the base renderer's vertical offset put the model origin at
	 * the texture's vertical centre.
	 */
	@Override protected float getTranslateY(int height, int guiScale) { return height / 2f; }

	@Override
	protected void renderToTexture(State state, PoseStack pose, SubmitNodeCollector collector) {
		Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);
		// Translation comes before rotation, so the model turns about the translated origin.
		pose.translate(state.translation.x(), state.translation.y(), state.translation.z());
		pose.rotate(state.rotation);
		CameraRenderState camera = new CameraRenderState();
		// 0xF000F0 is full-bright packed light, so the preview is lit the same regardless of world
		// light.
		if (state.visual != null) state.visual.submit(pose, collector, camera, 0xF000F0);
		if (state.vehicle != null) {
			// Vehicle failures are logged only at debug level and swallowed, so the spawner visual
			// still shows.
			try { state.vehicle.submit(pose, collector); } catch (ReflectiveOperationException | RuntimeException error) { DrmSpawnControlMod.LOGGER.debug("Optional vehicle renderer unavailable", error); }
		}
	}
}
