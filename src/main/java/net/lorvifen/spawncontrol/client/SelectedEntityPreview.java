/*
 * Holds at most one preview model at a time, either a client-side Entity or an
 * ImmersiveVehiclePreview, keyed by a selection string of the form entity:<id> or
 * clone:<tab>:<name>. select creates plain entity types locally. Clones and vehicle templates are
 * treated as remote: the caller records a request id through beginCloneRequest, and the data
 * arrives through applyClone, which ignores any response whose id or selection no longer match.
 * extractRenderState fits the model's bounds into the given rectangle and draws it. Failures clear
 * the model and set a failed status instead of propagating.
 */
package net.lorvifen.spawncontrol.client;

import java.util.concurrent.atomic.AtomicInteger;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.platform.PortNbt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Owns the preview-only entity or vehicle shown for the current selection. */
final class SelectedEntityPreview implements AutoCloseable {
    /**
     * Starts at -1 and counts down, so successive preview entities get ids -1, -2 and so on.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(-1);
    // Fixed yaw applied to the model itself when drawing the preview.
    private static final float PREVIEW_YAW_DEGREES = 325.0F;
    /**
     * An empty key means nothing is selected.
     */
    private String selectionKey = "";
    /**
     * A value of -1 means no clone request is pending; otherwise it is compared with each
     * response's id.
     */
    private long activeRequestId = -1;
    /**
     * Level game time when the entity was installed; tickCount is derived from it.
     */
    private long animationStartGameTime;
    private Entity entity;
    private ImmersiveVehiclePreview immersive;
    private Component status = Component.translatable("editor.drm_spawn_control.preview.none");

    /**
     * Returns true when the selection changed. For an unchanged remote selection it returns true
     * only while no model is loaded and no request is pending, so it keeps reporting true until
     * beginCloneRequest records one.
     */
    boolean select(EditorSnapshot.EntityEntry entry, EditorSnapshot.CloneEntry clone) {
        String next = entry != null ? "entity:" + entry.id : clone != null ? "clone:" + clone.tab + ":" + clone.name : "";
        // && binds tighter than ||, so any clone counts as remote, and so does an entry whose id
        // VehicleSpawnSupport treats as a template.
        boolean remote = clone != null || entry != null && VehicleSpawnSupport.isTemplate(entry.id);
        if (next.equals(selectionKey)) return remote && entity == null && immersive == null && activeRequestId < 0;
        clearEntity();
        selectionKey = next;
        // Dropping the pending id makes a late response for the old selection fail
        // matchesCloneResponse.
        activeRequestId = -1;
        if (remote) {
            status = Component.translatable("editor.drm_spawn_control.preview.loading");
            return true;
        }
        if (entry == null || entry.id == null || entry.id.isBlank()) {
            status = Component.translatable("editor.drm_spawn_control.preview.none");
            return true;
        }
        try {
            Minecraft mc = Minecraft.getInstance();
            // An unparseable id, an unregistered type, or having no level all end with the
            // unavailable status.
            Identifier id = Identifier.tryParse(entry.id);
            EntityType<?> type = id == null ? null
                    : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type == null || mc.level == null) {
                status = Component.translatable("editor.drm_spawn_control.preview.unavailable");
                return true;
            }
            // A null result from create makes install throw, and the catch below turns that into
            // the failed status.
            install(type.create(mc.level,
                    new EntitySpawnRequest(EntitySpawnReason.LOAD, true)));
        } catch (RuntimeException | LinkageError error) { failed(error); }
        return true;
    }

    void beginCloneRequest(long request) { activeRequestId = request; }

    void applyClone(long request, int tab, String name, CompoundTag data, String error) {
        // The pending id and the old model are only cleared once the response matches.
        if (!matchesCloneResponse(selectionKey, activeRequestId, request, tab, name)) return;
        activeRequestId = -1;
        clearEntity();
        if (data == null) {
            // The error text is used as the status only when it starts with editor., treated as a
            // translation key; anything else shows the generic missing text.
            status = Component.translatable(error != null && error.startsWith("editor.") ? error
                    : "editor.drm_spawn_control.preview.clone_missing");
            return;
        }
        try {
            Minecraft mc = Minecraft.getInstance();
            // Without a level, the old model is already cleared and the status is left unchanged.
            if (mc.level == null) return;
            if ("EntityVehicleF_Physics".equals(data.getStringOr("entityid", ""))) {
                immersive = new ImmersiveVehiclePreview(mc.level, data);
                status = Component.empty();
            } else {
                // The data is sanitized before creation. An empty Optional becomes null, which
                // install rejects, and that ends in the failed status.
                install(PortNbt.create(VehicleSpawnSupport.sanitize(data), mc.level).orElse(null));
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            failed(failure);
        }
    }

    Component status() { return status; }
    boolean hasEntity() { return entity != null || immersive != null; }

    void extractRenderState(GuiGraphicsExtractor g, int left, int top, int right, int bottom, int mx, int my) {
        // Nothing is drawn when no model is loaded or when the rectangle has no area.
        if (!hasEntity() || right <= left || bottom <= top) return;
        double w, h, d, minY, centerX, centerZ;
        if (immersive != null) {
            CompoundTag b = immersive.bounds();
            // Missing bound keys read as 0, so an absent box gives zero size.
            w = b.getDoubleOr("maxX", 0) - b.getDoubleOr("minX", 0); h = b.getDoubleOr("maxY", 0) - b.getDoubleOr("minY", 0);
            d = b.getDoubleOr("maxZ", 0) - b.getDoubleOr("minZ", 0); minY = b.getDoubleOr("minY", 0);
            centerX = (b.getDoubleOr("minX", 0) + b.getDoubleOr("maxX", 0)) / 2; centerZ = (b.getDoubleOr("minZ", 0) + b.getDoubleOr("maxZ", 0)) / 2;
        } else {
            AABB b = entity.getBoundingBox();
            // Each entity dimension is at least 0.5, and the offsets are taken relative to the
            // entity's position.
            w = Math.max(0.5, b.getXsize()); h = Math.max(0.5, b.getYsize()); d = Math.max(0.5, b.getZsize());
            minY = b.minY - entity.getY(); centerX = (b.minX + b.maxX) / 2 - entity.getX(); centerZ = (b.minZ + b.maxZ) / 2 - entity.getZ();
        }
        // The horizontal diagonal must fit the width minus 16, and the height plus a quarter of
        // the depth must fit the height minus 16. The smaller ratio, times 0.78, is clamped to
        // 0.05..192. For example, a 1x2x1 box in 200x200 gives min(184/1.414, 184/2.25) = 81.8,
        // and 81.8 x 0.78 is about 63.8.
        float scale = (float) Math.max(0.05, Math.min(192.0,
                Math.min((right - left - 16) / Math.max(0.25, Math.hypot(w, d)),
                        (bottom - top - 16) / Math.max(0.25, h + 0.25 * d)) * 0.78));
        try {
            // The model is tilted 12 degrees about X, then turned by the fixed preview yaw.
            Quaternionf rotation = new Quaternionf().rotationX((float) Math.toRadians(12.0))
                    .rotateY((float) Math.toRadians(previewYawDegrees()));
            // Moves the centre of the bounds, both horizontally and at mid-height, to the origin
            // so the model sits centred in the rectangle.
            Vector3f translation = new Vector3f((float) -centerX, (float) (-minY - h / 2), (float) -centerZ);
            if (immersive != null) {
                SpawnerPictureRenderer.add(g, null, immersive, translation, rotation, left, top, right - left, bottom - top, scale);
            } else {
                if (Minecraft.getInstance().level != null)
                    entity.tickCount = animationTick(animationStartGameTime, Minecraft.getInstance().level.getGameTime());
                EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher()
                        .getRenderer(entity).createRenderState(entity, 1.0F);
                // The preview is drawn without shadows or an outline.
                state.shadowPieces.clear();
                state.outlineColor = 0;
                g.entity(state, scale, translation, rotation, new Quaternionf(), left, top, right, bottom);
            }
        } catch (RuntimeException | LinkageError failure) {
            failed(failure);
        }
    }

    private void install(Entity created) {
        if (created == null) throw new IllegalArgumentException("preview_entity_missing");
        created.setId(NEXT_ID.getAndDecrement());
        // Gravity is switched off for the preview entity.
        created.setNoGravity(true);
        entity = created;
        // The start time is 0 when there is no level.
        animationStartGameTime = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
        status = Component.empty();
    }

    private void failed(Throwable failure) {
        clearEntity(); status = Component.translatable("editor.drm_spawn_control.preview.failed");
        // The failure is logged only at debug level.
        DrmSpawnControlMod.LOGGER.debug("Selected model preview failed", failure);
    }
    private void clearEntity() {
        // The entity is discarded and the immersive preview is closed before the references are
        // dropped.
        if (entity != null) { entity.discard(); entity = null; }
        if (immersive != null) { immersive.close(); immersive = null; }
        animationStartGameTime = 0L;
    }
    /**
     * Resetting the key makes a later select of the same entry build the model again.
     */
    @Override public void close() { selectionKey = ""; activeRequestId = -1; clearEntity(); }

    static float previewYawDegrees() { return PREVIEW_YAW_DEGREES; }

    /**
     * Elapsed ticks are clamped to 0..Integer.MAX_VALUE. For example, a start of 1000 and a
     * current time of 1250 give 250, and a current time earlier than the start gives 0.
     */
    static int animationTick(long animationStartGameTime, long currentGameTime) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, currentGameTime - animationStartGameTime));
    }

    /**
     * Tab 0 is compared against the entity: key, which is how responses for remote entity
     * selections are matched. For example, request 7 with tab 2 and name a matches only key
     * clone:2:a while the active id is 7.
     */
    static boolean matchesCloneResponse(String selectionKey, long activeRequestId, long responseRequestId,
                                        int responseTab, String responseName) {
        return activeRequestId == responseRequestId && (responseTab == 0
                ? ("entity:" + responseName).equals(selectionKey)
                : ("clone:" + responseTab + ":" + responseName).equals(selectionKey));
    }
}
