/*
 * Sends spawner requests through SpawnerNetwork on a started host and reads the replies from a
 * static map. route puts this class's receive method into the network's private clientReceiver
 * field by reflection. ask sends a request, ticks twice and returns whatever reply arrived under
 * the request's id. The cases cover file saving and loading with path checks, revision-checked
 * edits of a placed spawner, and the order of permission and rate limit checks.
 */
package net.lorvifen.spawncontrol.spawner;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Requests go from the client through the channel to the server and back; replies land here, not in a screen. */
class SpawnerNetworkTest {
    /**
     * Shared by every case; a later reply under the same id replaces the earlier one.
     */
    static final Map<Long, JsonObject> REPLIES = new HashMap<>();
    static final String CRYPT = "{\"name\":\"Crypt\",\"activation\":{\"requirePlayer\":false}}";
    StandInHost host;

    /**
     * Kept public so getMethod can find it for the reflective route.
     */
    public static void receive(long id, String action, String json) {
        REPLIES.put(id, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Points the private static receiver at receive, or back to null. restore clears it after each
     * case so replies stop landing here.
     */
    static void route(boolean here) throws Exception {
        Field receiver = SpawnerNetwork.class.getDeclaredField("clientReceiver");
        receiver.setAccessible(true);
        receiver.set(null, here ? SpawnerNetworkTest.class.getMethod("receive", long.class, String.class, String.class) : null);
    }

    JsonObject ask(String action, String json) throws Exception {
        // The returned id keys the reply. Two ticks let the request reach the server and the
        // answer come back; when none has arrived, the result is null.
        long id = SpawnerNetwork.request(action, JsonParser.parseString(json).getAsJsonObject());
        host.tick(2);
        return REPLIES.get(id);
    }

    StandInHost start(Path run, String... options) throws Exception {
        // The run directory goes first, followed by any options such as "--op".
        String[] args = new String[options.length + 1];
        args[0] = run.toString();
        System.arraycopy(options, 0, args, 1, options.length);
        host = StandInHost.start(args);
        route(true);
        return host;
    }

    @AfterEach
    void restore() throws Exception {
        route(false);
        if (host != null) host.quit();
    }

    @Test
    void filesAreSavedListedLoadedAndEscapesRefused(@TempDir Path run) throws Exception {
        start(run, "--op");
        // Gson's compact form, so the loaded definition can be compared as an exact string.
        String definition = JsonParser.parseString(CRYPT).toString();
        // Quotes are escaped because the definition sits inside a single-quoted string of the
        // lenient request JSON.
        assertEquals("crypt/a.json", ask("save_file", "{path:'crypt/a.json',definition:'" + definition.replace("\"", "\\\"") + "'}").get("path").getAsString());
        assertEquals("json_object", ask("save_file", "{path:'b.json',definition:'[]'}").get("error").getAsString());
        // A path climbing out of the root is refused, and no file appears beside the root.
        assertEquals("path", ask("save_file", "{path:'../outside.json',definition:'" + definition.replace("\"", "\\\"") + "'}").get("error").getAsString());
        assertFalse(Files.exists(SpawnerStore.root(host.server).resolve("../outside.json")));
        assertEquals("[\"crypt/a.json\"]", ask("files", "{}").get("files").toString());
        assertEquals(definition, ask("load_file", "{path:'crypt/a.json'}").get("definition").getAsString());
        JsonObject rows = ask("list", "{kind:entity,query:zombie}");
        assertEquals("minecraft:zombie", rows.getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsString());
        // A negative offset is refused as a page error.
        assertEquals("page", ask("list", "{kind:item,offset:-1}").get("error").getAsString());
        assertTrue(ask("preview", "{definition:'{}'}").has("visual"));
    }

    @Test
    void spawnerActionsCheckTheRevision(@TempDir Path run) throws Exception {
        start(run, "--op");
        SpawnerStore.save(SpawnerStore.root(host.server), "crypt.json", CRYPT);
        SpawnerInstance s = SpawnerJobsTest.place(host, 4, 4, "{}");
        String id = "id:'" + s.id + "'";
        JsonObject status = ask("status", "{" + id + "}");
        long revision = status.get("revision").getAsLong();
        // A revision one ahead of the current one is refused. The matching revision applies the
        // file and raises the revision by one, and each later action must quote the latest value.
        assertEquals("revision", ask("apply_file", "{" + id + ",revision:" + (revision + 1) + ",path:'crypt.json'}").get("error").getAsString());
        JsonObject applied = ask("apply_file", "{" + id + ",revision:" + revision + ",path:'crypt.json'}");
        assertEquals(revision + 1, applied.get("revision").getAsLong());
        assertEquals("Crypt", s.definition.string("name"));
        assertEquals("crypt.json", s.path);
        assertEquals(revision + 2, ask("reload", "{" + id + ",revision:" + (revision + 1) + "}").get("revision").getAsLong());
        assertEquals("item_given", ask("item", "{}").get("message").getAsString());
        assertTrue(host.player.getInventory().getItem(0).is(SpawnerRegistry.ITEM.get()));
        // Delete removes the block, after which status no longer finds the id.
        assertEquals("deleted", ask("delete", "{" + id + ",revision:" + (revision + 2) + "}").get("message").getAsString());
        assertTrue(host.server.overworld().getBlockState(new BlockPos(4, 64, 4)).isAir());
        assertEquals("not_found", ask("status", "{" + id + "}").get("error").getAsString());
    }

    @Test
    void permissionIsCheckedBeforeTheRateLimit(@TempDir Path run) throws Exception {
        start(run);
        // All ten unpermitted requests report permission and never rate_limit, though the op run
        // below trips the limit on the ninth.
        for (int i = 0; i < 10; i++) assertEquals("permission", ask("files", "{}").get("error").getAsString());
        host.quit();
        start(run, "--op");
        for (int i = 0; i < 8; i++) assertTrue(ask("files", "{}").has("files"));
        assertEquals("rate_limit", ask("files", "{}").get("error").getAsString());
    }
}
