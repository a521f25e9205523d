/*
 * Checks that the client renderers take a spawner's appearance from its definition. A placed
 * spawner's block entity yields a block anchor state showing the vanilla spawner block. Applying a
 * copied definition with health break mode and an item model moves the spawner onto a
 * SpawnerEntity host. That entity's renderer is checked for distance and view culling, and its
 * render state carries the item and the scale. Both states are then submitted to an empty
 * collector, which only checks that drawing does not throw.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerBlockEntity;
import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerEntity;
import net.lorvifen.spawncontrol.spawner.SpawnerInstance;
import net.lorvifen.spawncontrol.spawner.SpawnerRuntime;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerScreenRenderTest {
    @Test
    void blockAndEntityRenderersShowTheSpawnersAppearanceThroughTheRegistries(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerInstance spawner = SpawnerScreenApplyTest.placeSpawner(host);
        var blockView = (SpawnerVisualRenderer.BlockAnchorState) host.client.getBlockEntityRenderDispatcher()
            .tryExtractRenderState((SpawnerBlockEntity) spawner.host, 0, null, true);
        assertEquals(Blocks.SPAWNER, blockView.visual.block().block.getBlock());
        host.client.getBlockEntityRenderDispatcher().submit(blockView, new PoseStack(), new SubmitNodeCollector() {}, new CameraRenderState());

        // Applying health break mode moves the host from the block entity to an entity, as the
        // instance check below asserts; apply is given an empty path.
        SpawnerDefinition d = spawner.definition.copy();
        d.set("breakMode", "health");
        d.set("modelKind", "item");
        d.set("model", "minecraft:diamond");
        d.set("scale", "2");
        SpawnerEntity body = assertInstanceOf(SpawnerEntity.class, SpawnerRuntime.apply(spawner, d, "").host);
        var renderer = host.client.getEntityRenderDispatcher().getRenderer(body);
        // The frustum named all contains the body, so distance alone decides the next two checks:
        // a camera 10 blocks above passes, and 65 blocks along x is beyond the 64-block limit.
        Frustum all = new Frustum(null);
        assertTrue(renderer.shouldRender(body, all, body.getX(), body.getY() + 10, body.getZ(), 0));
        assertFalse(renderer.shouldRender(body, all, body.getX() + 65, body.getY(), body.getZ(), 0), "beyond 64 blocks");
        // A frustum boxed far away at 500, 500 excludes the body even with the camera on top of
        // it.
        assertFalse(renderer.shouldRender(body, new Frustum(new AABB(500, 0, 500, 501, 1, 501)), body.getX(), body.getY(), body.getZ(), 0), "outside the view");
        var state = (SpawnerVisualRenderer.AnchorState) renderer.createRenderState(body, 0);
        assertEquals(Items.DIAMOND, state.visual.item().item.getItem());
        assertEquals(2.0f, state.visual.scale());
        // Zero camera offsets and a no-op collector: this only checks that submitting the item
        // state does not throw.
        host.client.getEntityRenderDispatcher().submit(state, new CameraRenderState(), 0, 0, 0, new PoseStack(), new SubmitNodeCollector() {});
        host.quit();
    }
}
