/*
 * Builds a preview vehicle from tag data and renders it, with all its parts, into the caller's
 * pose stack and node collector. Apart from the catalog helper, every member it uses belongs to
 * the vehicle mod and is reached by reflection. The constructor and submit therefore throw
 * ReflectiveOperationException when those classes or members cannot be found. submit swaps the
 * vehicle mod's static render state for the caller's and restores it afterward; close releases the
 * preview vehicle.
 */
package net.lorvifen.spawncontrol.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorvifen.spawncontrol.compat.vehicle.ImmersiveVehicleCatalog;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

final class ImmersiveVehiclePreview implements AutoCloseable {
    private final ImmersiveVehicleCatalog.NativeVehicle vehicle;
    private final CompoundTag bounds;

    ImmersiveVehiclePreview(Level level, CompoundTag data) throws ReflectiveOperationException {
        vehicle = ImmersiveVehicleCatalog.preview(level, data);
        bounds = vehicle.bounds();
        List<Object> entities = new ArrayList<>();
        entities.add(vehicle.core());
        // The core entity and every entry of its allParts collection are treated alike here and in
        // submit.
        entities.addAll((Collection<?>) ImmersiveVehicleCatalog.field(vehicle.core(), "allParts"));
        for (Object entity : entities) {
            Class<?> definable = Class.forName(
                    "minecrafttransportsimulator.entities.components.AEntityD_Definable");
            Field tick = definable.getDeclaredField("lastTickParticlesSpawned");
            Field partial = definable.getDeclaredField("lastPartialTickParticlesSpawned");
            tick.setAccessible(true);
            partial.setAccessible(true);
            // Each entity's particle-spawn timestamps are set to tick 1 and partial tick 0 before
            // anything is rendered.
            tick.setLong(entity, 1L);
            partial.setFloat(entity, 0F);
        }
    }

    CompoundTag bounds() { return bounds; }

    void submit(PoseStack poseStack, SubmitNodeCollector collector)
            throws ReflectiveOperationException {
        // The render bridge class lives in a package reported by the catalog, so it is looked up
        // by name on each call.
        String bridge = ImmersiveVehicleCatalog.bridgePackage();
        Class<?> renderBridge = Class.forName(bridge + ".InterfaceRender");
        Field stack = renderBridge.getField("matrixStack");
        Field buffer = renderBridge.getField("renderBuffer");
        Field gui = renderBridge.getDeclaredField("renderingGUI");
        gui.setAccessible(true);
        // The current static values are saved so the finally block can put them back, even when a
        // render call throws.
        Object oldStack = stack.get(null);
        Object oldBuffer = buffer.get(null);
        boolean oldGui = gui.getBoolean(null);
        Class<?> matrixClass = Class.forName(
                "minecrafttransportsimulator.baseclasses.TransformationMatrix");
        Class<?> definableClass = Class.forName(
                "minecrafttransportsimulator.entities.components.AEntityD_Definable");
        Method renderModel = definableClass.getDeclaredMethod(
                "renderModel", matrixClass, boolean.class, float.class);
        renderModel.setAccessible(true);
        try {
            stack.set(null, poseStack);
            buffer.set(null, collector);
            gui.setBoolean(null, true);
            List<Object> entities = new ArrayList<>();
            entities.add(vehicle.core());
            entities.addAll((Collection<?>) ImmersiveVehicleCatalog.field(vehicle.core(), "allParts"));
            // Every entity is drawn twice, first with blended false and then with true, so all
            // unblended geometry is submitted before any blended pass.
            for (boolean blended : List.of(false, true)) {
                for (Object entity : entities) {
                    // Each entity's light value is overwritten with a fixed constant before it is
                    // drawn.
                    entity.getClass().getField("worldLightValue").setInt(entity, 0x00F000F0);
                    // The model matrix applies the entity's own position, then its orientation,
                    // then its scale, in that order.
                    Object matrix = matrixClass.getConstructor().newInstance();
                    Object position = ImmersiveVehicleCatalog.field(entity, "position");
                    matrixClass.getMethod("applyTranslation",
                            Class.forName("minecrafttransportsimulator.baseclasses.Point3D"))
                            .invoke(matrix, position);
                    matrixClass.getMethod("applyRotation",
                            Class.forName("minecrafttransportsimulator.baseclasses.RotationMatrix"))
                            .invoke(matrix, ImmersiveVehicleCatalog.field(entity, "orientation"));
                    matrixClass.getMethod("applyScaling",
                            Class.forName("minecrafttransportsimulator.baseclasses.Point3D"))
                            .invoke(matrix, ImmersiveVehicleCatalog.field(entity, "scale"));
                    renderModel.invoke(entity, matrix, blended, 0F);
                }
            }
        } finally {
            stack.set(null, oldStack);
            buffer.set(null, oldBuffer);
            gui.setBoolean(null, oldGui);
        }
    }

    @Override public void close() { vehicle.close(); }
}
