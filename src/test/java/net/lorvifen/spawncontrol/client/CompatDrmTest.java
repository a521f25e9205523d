/*
 * Runs one session on StandInHost with the DRM integration loaded and checks that the
 * spawn-control editors draw with DRM's accent, move through DRM's editor selector, open DRM's
 * item picker, test condition groups through SpawnerDrm and accept DRM's core item as the editor
 * tool. Screens are read from the client GUI. Each click aims at the centre of the widget whose
 * label matches and then runs two ticks, so the next screen is open before the next assertion. The
 * player, its tags and its held item carry through the whole method, so the later steps depend on
 * the earlier ones running in order.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerConditions;
import net.lorvifen.spawncontrol.spawner.SpawnerDrm;
import net.lorvifen.spawncontrol.spawner.SpawnerPermissions;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J31: with DRM installed the editors join its selector and draw, pick items and test conditions through DRM. */
class CompatDrmTest {
    /**
     * The exact colour value that drawsDrmAccent looks for among the drawn elements to tell that a
     * screen is drawn through DRM's skin.
     */
    static final int DRM_ACCENT = 0xFFC9A227;

    @Test
    void editorsJoinDrmsSelectorAndUseItsUiConditionsAndCoreItem(@TempDir Path run) throws Exception {
        // The --op option makes the player an operator; without it the editor refuses to open, as
        // j02 in EditorJobsTest shows.
        StandInHost host = StandInHost.start(run.toString(), "--op", "--with", "lorvifen_rpg_maker");
        // The key press followed by two ticks is what opens the main editor checked on the next
        // line.
        host.run("key 14");
        host.run("tick 2");
        assertEquals("SpawnControlScreen", screen(host).getClass().getSimpleName());
        assertTrue(drawsDrmAccent(screen(host)), "the main editor draws through DRM's skin");
        click(host, "Editors");
        assertEquals("EditorSelectScreen", screen(host).getClass().getSimpleName());
        click(host, "Spawner Editor: New");
        assertEquals("SpawnerEditorScreen", screen(host).getClass().getSimpleName());
        assertTrue(drawsDrmAccent(screen(host)), "the spawner editor draws through DRM's skin");
        // Going back through the selector must land on the main editor again, because the picker
        // call below casts the current screen to SpawnControlScreen.
        click(host, "Editors");
        click(host, "Spawn Control");
        assertEquals("SpawnControlScreen", screen(host).getClass().getSimpleName());

        JsonObject pick = new JsonObject();
        // The callback writes the chosen item into pick, a holder object, because a lambda cannot
        // assign a local variable; the test reads it back after the click.
        EquipmentItemPicker.open((SpawnControlScreen) screen(host), screen(host), new EquipmentTarget("minecraft:zombie", false), "mainhand", null, choice -> pick.addProperty("item", choice.item));
        // The screen that opens is DRM's, told apart by its simple class name Picker rather than
        // the mod's own EquipmentItemPicker.
        assertEquals("Picker", screen(host).getClass().getSimpleName(), "DRM's item picker opens");
        click(host, "minecraft:iron_sword");
        assertEquals("minecraft:iron_sword", pick.get("item").getAsString());

        // normalizeCopy rewrites its input: the list key comes back as conditions, and the padded,
        // capitalised type " Score " comes back as scoreboard, as the next assertion checks.
        JsonObject group = SpawnerConditions.normalizeCopy(JsonParser.parseString(
            "{\"mode\":\"OR\",\"list\":[{\"type\":\"tag\",\"op\":\"has\",\"key\":\"vip\"},{\"type\":\" Score \"}]}").getAsJsonObject());
        assertEquals("scoreboard", group.getAsJsonArray("conditions").get(1).getAsJsonObject().get("type").getAsString());
        // Dropping the scoreboard entry leaves the OR group resting on the vip tag alone, so it
        // fails until the tag is added and passes after.
        group.getAsJsonArray("conditions").remove(1);
        assertFalse(SpawnerDrm.conditionsPass(host.player, null, group));
        host.player.addTag("vip");
        assertTrue(SpawnerDrm.conditionsPass(host.player, null, group));

        // The tool checks run while sneaking: an empty main hand must not count, and holding the
        // core item must.
        host.run("sneak on");
        assertFalse(SpawnerPermissions.usesEditorTool(host.player, InteractionHand.MAIN_HAND), "with DRM an empty hand is no tool");
        host.run("hold lorvifen_rpg_maker:core");
        assertTrue(SpawnerPermissions.usesEditorTool(host.player, InteractionHand.MAIN_HAND), "DRM's core item is the tool");
        host.quit();
    }

    /**
     * The screen now open in the client GUI; null when no screen is open.
     */
    static Screen screen(StandInHost host) { return host.client.gui.screen(); }

    /**
     * Renders the screen once into a fresh render state, with zero for all three numeric
     * arguments, and reports whether any element carries exactly DRM_ACCENT.
     */
    static boolean drawsDrmAccent(Screen screen) {
        GuiRenderState state = new GuiRenderState();
        screen.extractRenderState(new GuiGraphicsExtractor(state), 0, 0, 0);
        return state.elements.stream().anyMatch(e -> e.color() == DRM_ACCENT);
    }

    /**
     * Takes the first child widget whose message text equals message exactly, and fails naming the
     * screen if there is none. It clicks the widget's centre using integer division and then runs
     * two ticks. Example: x 100, width 61, y 40 and height 20 give a click at 130, 50.
     */
    static void click(StandInHost host, String message) throws Exception {
        AbstractWidget w = screen(host).children().stream().filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().equals(message))
            .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("no widget " + message + " on " + screen(host)));
        host.run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
        host.run("tick 2");
    }
}
