/*
 * Checks three editor rules using the Ui helper from EditorJobsTest: typed inspector values are
 * committed before any dialog opens, new rule ids take the next free suffix, and the server checks
 * permission and validity on each save request. Each test gets its own run directory and host,
 * which is quit afterwards.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.lorvifen.spawncontrol.client.EditorJobsTest.Ui;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorRulesTest {
    @TempDir Path run;
    Ui ui;

    @AfterEach void quit() { if (ui != null) ui.host.quit(); }

    /**
     * The newest message received by host.player.
     */
    private String lastChat() {
        var seen = ui.host.player.messages;
        return seen.get(seen.size() - 1).getString();
    }

    @Test
    void everyDialogOpenerCommitsTypedInspectorValuesFirst() throws Exception {
        // Name is typed and Delete clicked without leaving the field; after Cancel the name must
        // still show, and the Priority typed before opening Filter & sort must survive that
        // dialog's Cancel.
        ui = Ui.editor(run, EditorJobsTest.RULES).pick(EditorJobsTest.PIG).pick("Pig A").check("Pig B").field("Name", "Hog").click("Delete");
        assertInstanceOf(ProfileDeleteConfirmScreen.class, ui.screen());
        ui.click("Cancel");
        ui.sees("Hog");
        ui.field("Priority", "7").click("Filter & sort (0)").click("Cancel").click("S").run("tick 2");
        assertEquals("Hog", SpawnControlStore.document().findProfile("pa").displayName);
        assertEquals(7, SpawnControlStore.document().findProfile("pa").priority);
    }

    @Test
    void newIdsTakeTheNextFreeSuffix() throws Exception {
        // Two Add rule clicks give pig and pig_2; duplicating both appends _copy to each id, which
        // gives four distinct ids.
        ui = Ui.editor(run, null).pick(EditorJobsTest.PIG).click("Add rule").click("Add rule").click("Select all (0 checked)").click("Duplicate")
            .click("Select all (0 checked)").click("Enable").click("S").run("tick 2");
        assertEquals(java.util.Set.of("pig", "pig_2", "pig_copy", "pig_2_copy"),
            SpawnControlStore.document().profiles.stream().map(p -> p.id).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    void serverChecksEveryRequestAndRejectsABadDocument() throws Exception {
        // A host without --op: a direct save is refused with the permission message, and all three
        // rules stay.
        ui = new Ui(run, EditorJobsTest.RULES);
        SpawnControlNetwork.save("{\"schemaVersion\":4,\"profiles\":[]}");
        ui.run("tick 2");
        assertEquals("You do not have permission to use Spawn Control.", lastChat());
        assertEquals(3, SpawnControlStore.document().profiles.size());
        ui.host.quit();
        ui = Ui.editor(run, EditorJobsTest.RULES);
        // Malformed JSON is rejected with a status line on screen, and the store keeps its three
        // rules.
        SpawnControlNetwork.save("[1");
        ui.run("tick 2");
        ui.sees("The server rejected the changes.");
        assertEquals(3, SpawnControlStore.document().profiles.size());
        // With the editor closed, a valid empty document is saved and the Saved. status goes to
        // the client's chat.
        ui.run("key 41");
        SpawnControlNetwork.save("{\"schemaVersion\":4,\"profiles\":[]}");
        ui.run("tick 2");
        assertEquals(0, SpawnControlStore.document().profiles.size());
        var seen = ui.host.client.player.messages;
        assertEquals("Saved.", seen.get(seen.size() - 1).getString(), "status without a screen goes to chat");
    }
}
