package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerBlockEntity;
import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerInstance;
import net.lorvifen.spawncontrol.spawner.SpawnerNetwork;
import net.lorvifen.spawncontrol.spawner.SpawnerStore;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerScreenApplyTest {
    /**
     * Uses the block at y 63 and reads the block entity one block up at y 64, where the placed
     * spawner lands; the cast fails if anything else is there.
     */
    static SpawnerInstance placeSpawner(StandInHost host) throws Exception {
        host.run("hold drm_spawn_control:spawner");
        host.run("use 2 63 2");
        return ((SpawnerBlockEntity) host.server.overworld().getBlockEntity(new BlockPos(2, 64, 2))).instance();
    }

    /**
     * Writes a default definition that differs only in its name under the store root, at a
     * relative path that may include a subfolder such as beta/b.json.
     */
    static void saveFile(StandInHost host, String path, String name) throws Exception {
        SpawnerDefinition d = SpawnerDefinition.defaults();
        d.set("name", name);
        SpawnerStore.save(SpawnerStore.root(host.server), path, d.serialize());
    }

    static void clickRow(StandInHost host, int index) {
        // Row geometry comes from the file-list layout for a 960 by 540 screen, so this helper
        // assumes that window size. It clicks 20 pixels in from the row's left edge at its
        // vertical centre.
        SpawnerListUi.Row r = SpawnerListUi.row(SpawnerFlyoutUi.jsonLoadLayout(960, 540), index);
        host.client.click(r.x() + 20, r.y() + r.height() / 2.0, 1);
    }

    static SpawnerApplyModel model(Object screen) throws Exception {
        // Reads the screen's private model field through the editor test's reflection helper.
        return SpawnerScreenEditorTest.get(screen, "model");
    }

    @Test
    void sneakingEmptyHandOpensApplyScreenThatSearchesRefreshesAndAppliesWithRevisionCheck(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerInstance spawner = placeSpawner(host);
        saveFile(host, "alpha.json", "Alpha");
        saveFile(host, "beta/b.json", "Beta");
        host.run("hold air");
        host.run("use 2 64 2");
        assertNull(host.client.gui.screen(), "without sneaking the empty hand is no editor tool");
        host.run("sneak on");
        host.run("use 2 64 2");
        // The ticks give the server round trip time to open the screen.
        host.tick(2);
        SpawnerApplyScreen screen = assertInstanceOf(SpawnerApplyScreen.class, host.client.gui.screen());
        SpawnerApplyModel model = model(screen);
        assertEquals(List.of("alpha.json", "beta/b.json"), model.visible());

        // The filter ignores case: typing BETA still matches beta/b.json.
        host.run("type BETA");
        assertEquals(List.of("beta/b.json"), model.visible());
        clickRow(host, 0);
        assertEquals("beta/b.json", model.selected());

        // gamma.json is written after the screen loaded its list, so it can only show up through a
        // refresh. The clicks and key presses that follow are the UI steps for that refresh, and
        // the count of three confirms it.
        saveFile(host, "gamma.json", "Gamma");
        host.client.click(190, 430, 1);
        host.tick(2);
        host.client.click(300, 160, 1);
        for (int i = 0; i < 4; i++) host.run("key 42");
        assertEquals(3, model.visible().size(), "refresh lists the new file");
        // Row 1 must be beta/b.json, as the path assertion after the apply shows.
        clickRow(host, 1);

        // The reload request goes straight through the network layer with the current revision and
        // changes the revision behind the screen. The screen's next apply therefore carries a
        // stale revision.
        JsonObject reload = new JsonObject();
        reload.addProperty("id", spawner.id.toString());
        reload.addProperty("revision", spawner.revision);
        SpawnerNetwork.request("reload", reload);
        host.tick(2);
        // Recorded after the reload, so the check below proves that the refused apply did not
        // change the revision itself.
        long revision = spawner.revision;
        host.client.click(610, 430, 1);
        host.tick(3);
        assertSame(screen, host.client.gui.screen(), "a stale revision keeps the screen open");
        assertEquals("", spawner.path);
        assertEquals(revision, spawner.revision);

        // The same click now succeeds, so a refused apply leaves the screen able to retry.
        host.client.click(610, 430, 1);
        host.tick(2);
        assertNull(host.client.gui.screen(), "a successful apply closes the screen");
        assertEquals("beta/b.json", spawner.path);
        assertEquals("Beta", spawner.definition.string("name"));
        assertTrue(host.client.player.messages.stream().anyMatch(m -> m.getString().contains("beta/b.json")));

        // The player is still sneaking with an empty hand, so using the spawner reopens the apply
        // screen.
        host.run("use 2 64 2");
        host.tick(2);
        assertInstanceOf(SpawnerApplyScreen.class, host.client.gui.screen());
        host.client.click(710, 430, 1);
        assertNull(host.client.gui.screen(), "cancel closes");
        host.quit();
    }
}
