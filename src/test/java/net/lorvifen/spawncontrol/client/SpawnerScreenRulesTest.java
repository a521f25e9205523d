package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;
import static net.lorvifen.spawncontrol.client.SpawnerScreenEditorTest.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerScreenRulesTest {
    @Test
    void syncRefusesAnInvalidFieldByNameKeepsTheTypedTextAndSavesNothing(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerEditorScreen s = open(host);
        click(host, "Amount");
        // Appending x to the amount's default 1 gives "1x", which is not a number. Save as must
        // then show an error that names the field, keep amount 1 in the draft and leave the typed
        // text in the form.
        host.client.type("x");
        click(host, "Save as");
        assertEquals("error", get(s, "modal"));
        assertTrue(((String) get(s, "message")).contains("Amount"), (String) get(s, "message"));
        assertEquals(1, ((SpawnerDefinition) get(s, "draft")).integer("amount"), "the last good draft is kept");
        host.client.keyPress(41, 0);
        assertEquals("", get(s, "modal"));
        assertEquals("1x", ((Map<?, ?>) get(s, "values")).get("amount"));
        host.tick(2);
        // Not even the store folder is created.
        assertFalse(Files.exists(SpawnerStore.root(host.server)));
        host.quit();
    }

    @Test
    void poolSharesFollowWeightsAndInvalidWeightsShowDashes() {
        // The editor works through a map owned by the caller: load fills it from the selected
        // entry, store writes it back, and select and add switch entries through that same map.
        SpawnerPoolEditor pool = new SpawnerPoolEditor(SpawnerDefinition.defaults());
        Map<String, String> values = new HashMap<>();
        pool.load(values);
        pool.add(values);
        values.put("weight", "3");
        pool.store(values);
        // Weights 1 and 3: 1/4 = 25.00% and 3/4 = 75.00%.
        assertEquals(List.of("25.00%", "75.00%"), List.of(pool.percentage(0), pool.percentage(1)));
        // The second weight is now 0, leaving 1 and 0, so entry 0 has 1/1 = 100.00% and the old
        // 25% must not linger.
        values.put("weight", "0");
        pool.store(values);
        assertEquals("100.00%", pool.percentage(0), "a changed cell drops the cached shares");
        // Entry 0 at 0 makes the total 0, so no share can be computed; a negative weight also
        // gives the dash instead of a percentage.
        pool.select(0, values);
        values.put("weight", "0");
        pool.store(values);
        assertEquals("\u2014", pool.percentage(1), "an all-zero pool has no shares");
        values.put("weight", "-1");
        pool.store(values);
        assertEquals("\u2014", pool.percentage(1));
        // A non-numeric weight is stored without complaint, but json() rejects it with the field
        // key source_weight.
        values.put("weight", "x");
        pool.store(values);
        assertEquals("source_weight", assertThrows(IllegalArgumentException.class, pool::json).getMessage());
        // Index 9 is past the end of a two-entry pool. Two removals leave one entry, and the pool
        // does not go below that, with the selection ending at 0.
        pool.select(9, values);
        pool.remove(values);
        pool.remove(values);
        assertEquals(1, pool.size());
        assertEquals(0, pool.selected());
        // Seventy adds stop at 64 entries.
        for (int i = 0; i < 70; i++) pool.add(values);
        assertEquals(64, pool.size());
    }

    @Test
    void previewDebouncesEditsAndTakesOnlyTheLatestReply() {
        SpawnerPreviewState<String> p = new SpawnerPreviewState<>();
        // The deadline is set 300 ms after a key is first queued: queued at 1000, it is not due at
        // 1299. Queuing the same key again at 1200 keeps the 1300 deadline instead of moving it to
        // 1500, while the new key b at 1300 moves it to 1600.
        p.queue("a", 1000, false);
        assertFalse(p.due(1299));
        p.queue("a", 1200, false);
        assertTrue(p.due(1300), "repeating the key keeps the deadline");
        p.queue("b", 1300, false);
        assertFalse(p.due(1599));
        // Once request 7 is in flight nothing is due, however late, and only a reply with id 7 is
        // taken.
        p.requested(7);
        assertFalse(p.due(5000));
        assertFalse(p.complete(6, "old"));
        assertTrue(p.complete(7, "one"));
        assertFalse(p.accepts(7), "a reply is taken once");
        // An edit queued after request 8 went out makes its reply stale, so the reply is refused
        // and the last accepted visual stays.
        p.queue("c", 2000, false);
        p.requested(8);
        p.queue("d", 2100, false);
        assertFalse(p.complete(8, "stale"), "an edit after the request drops its reply");
        assertEquals("one", p.visual(), "the last preview stays while work is pending");
        // The immediate flag makes the unchanged key due at once instead of waiting for a
        // deadline.
        p.queue("d", 2200, true);
        assertTrue(p.due(2200), "immediate resends an unchanged key");
        p.requested(9);
        // A failure for the current request with a null reason clears the visual and records the
        // error code preview.
        assertTrue(p.fail(9, null));
        assertNull(p.visual());
        assertEquals("preview", p.error());
    }

    @Test
    void replyRouterOpensApplyOnlyForPushedOpenAndDropsUnmatchedReplies(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        // A minimal apply target: id, revision, position text and an empty path.
        String target = "{\"id\":\"00000000-0000-0000-0000-000000000001\",\"revision\":3,\"position\":\"1, 2, 3\",\"path\":\"\"}";
        // With no screen open, replies under ids 0 and 4 find nobody waiting. Only an open_apply
        // with id 0, a server push, may open a screen, so id 4 opens none.
        SpawnerClient.receive(0, "files", "{\"files\":[]}");
        SpawnerClient.receive(4, "open_apply", target);
        assertNull(host.client.gui.screen(), "with no screen only a pushed open_apply opens one");

        SpawnerEditorScreen editor = open(host);
        click(host, "Give item");
        // The editor keeps one pending request id per kind in its requests map, and replies are
        // matched against it.
        long item = ((Map<String, Long>) get(editor, "requests")).get("item");
        SpawnerClient.receive(item + 50, "item", "{\"error\":\"weird\"}");
        assertEquals("", get(editor, "modal"), "a reply to another request is dropped");
        SpawnerClient.receive(item, "item", "{\"error\":\"weird\"}");
        assertEquals("error", get(editor, "modal"));
        assertTrue(((String) get(editor, "message")).contains("weird"), "an unknown error code is shown raw");
        // After the ticks the server's own reply to the item request arrives, but the error dialog
        // stays because that id was already answered.
        host.tick(2);
        assertEquals("error", get(editor, "modal"), "the real reply came too late");

        SpawnerClient.receive(0, "open_apply", target);
        SpawnerApplyScreen apply = assertInstanceOf(SpawnerApplyScreen.class, host.client.gui.screen());
        // The apply screen asks for files when it opens. A reply under another id is ignored, and
        // the matching reply is deduplicated, so x.json appears once.
        long files = get(apply, "filesRequest");
        SpawnerClient.receive(files + 50, "files", "{\"files\":[\"x.json\"]}");
        assertEquals(List.of(), SpawnerScreenApplyTest.model(apply).visible());
        SpawnerClient.receive(files, "files", "{\"files\":[\"x.json\",\"x.json\"]}");
        assertEquals(List.of("x.json"), SpawnerScreenApplyTest.model(apply).visible());
        host.quit();
    }
}
