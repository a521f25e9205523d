/*
 * Exercises the spawner editor screen through simulated input. One test edits fields across tabs,
 * the weighted target pool and the catalogue picker, then runs save-as, new, load, reset and
 * give-item. The other covers preview, pickers, the colour dialog, hover help, keyboard focus,
 * scrolling and resize. Widgets are found by their exact visible label and clicked at their
 * centre, and private fields are read by reflection, so renaming a label or a field breaks these
 * tests. The rules test imports the static helpers, and the apply test uses get.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerPool;
import net.lorvifen.spawncontrol.spawner.SpawnerRegistry;
import net.lorvifen.spawncontrol.spawner.SpawnerStore;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerScreenEditorTest {
    /**
     * Opens the editor with a key press, waits three ticks and clicks Spawners, failing if any
     * other screen ends up open.
     */
    static SpawnerEditorScreen open(StandInHost host) {
        host.client.keyPress(14, 0);
        host.tick(3);
        click(host, "Spawners");
        return assertInstanceOf(SpawnerEditorScreen.class, host.client.gui.screen());
    }

    static List<AbstractWidget> widgets(StandInHost host) {
        // Keeps only AbstractWidget children, in the screen's child order; tests rely on that
        // order when they pick a neighbour by index.
        return host.client.gui.screen().children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
    }

    static AbstractWidget widget(StandInHost host, String message) {
        // Returns the first widget whose message text equals the label exactly. With duplicate
        // labels the earliest child wins, and a missing label fails the test with the label in the
        // message.
        return widgets(host).stream().filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow(() -> new AssertionError("no widget " + message));
    }

    static void click(StandInHost host, String message) {
        AbstractWidget w = widget(host, message);
        // Dividing by 2.0 keeps the fractional centre of widgets with odd sizes.
        host.client.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 1);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    void editsPoolAndCatalogueTargetThenSavesAsStartsNewLoadsResetsAndGivesItem(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerEditorScreen s = open(host);
        // The map is the live one behind the form, read once by reference, so later assertions see
        // every edit.
        Map<String, String> values = get(s, "values");
        click(host, "Name");
        // Appends to the default name, giving "Spawner X".
        host.client.type(" X");
        click(host, "Appearance");
        click(host, "Target");
        assertEquals("Spawner X", values.get("name"), "typed text survives a tab switch");

        // Adds a second pool entry. With the first weight at 1 and the new one set to 3, the
        // shares are 1/4 = 25.00% and 3/4 = 75.00%.
        click(host, "Add");
        click(host, "Weight");
        host.client.keyPress(42, 0);
        host.client.type("3");
        SpawnerPoolEditor targets = get(s, "targets");
        assertEquals(List.of("25.00%", "75.00%"), List.of(targets.percentage(0), targets.percentage(1)));

        click(host, "Choose");
        host.tick(2);
        click(host, "Search");
        host.client.type("pig");
        // A real sleep is needed because the catalogue search is debounced on wall-clock time and
        // ticks alone do not run it; the ticks afterwards deliver the reply.
        Thread.sleep(400);
        host.tick(2);
        List<?> rows = get(s, "rows");
        assertFalse(rows.isEmpty(), "catalogue rows arrived after the debounced search");
        // The picker rows use the same list layout as the apply screen, so its clickRow works
        // here.
        SpawnerScreenApplyTest.clickRow(host, 0);
        click(host, "Select");
        assertEquals("minecraft:pig", values.get("target"));

        // Save as then Confirm writes spawner.json under the store root. The pool keeps its order,
        // so entry 1 is the added pig target with weight 3.
        click(host, "Save as");
        click(host, "Confirm");
        host.tick(2);
        Path root = SpawnerStore.root(host.server);
        SpawnerDefinition saved = SpawnerDefinition.parse(Files.readString(root.resolve("spawner.json")));
        assertEquals("Spawner X", saved.string("name"));
        SpawnerPool.Entry second = saved.pool().entries().get(1);
        assertEquals("minecraft:pig", second.id());
        assertEquals(3.0, second.weight());

        // New restores default values and clears the remembered file path.
        click(host, "New");
        click(host, "Confirm");
        assertEquals("Spawner", values.get("name"));
        assertEquals("", get(s, "path"));

        // spawner.json is the only file, so row 0 loads it, restoring the saved name and setting
        // the path.
        click(host, "Load");
        host.tick(2);
        SpawnerScreenApplyTest.clickRow(host, 0);
        click(host, "Select");
        host.tick(2);
        assertEquals("Spawner X", values.get("name"));
        assertEquals("spawner.json", get(s, "path"));

        // Reset after an unsaved edit returns to the loaded file's values, not to the defaults.
        click(host, "Name");
        host.client.type("Y");
        click(host, "Reset");
        click(host, "Confirm");
        assertEquals("Spawner X", values.get("name"), "reset returns to the loaded file");

        click(host, "Give item");
        host.tick(2);
        boolean given = false;
        // Every inventory slot is scanned because the slot the item lands in is not fixed.
        for (int i = 0; i < host.player.getInventory().getContainerSize(); i++)
            given |= host.player.getInventory().getItem(i).is(SpawnerRegistry.ITEM.get());
        assertTrue(given);
        host.quit();
    }

    @Test
    void previewColourPickerHoverKeysWheelAndResize(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        SpawnerEditorScreen s = open(host);
        Map<String, String> values = get(s, "values");

        click(host, "Appearance");
        click(host, "Preview");
        host.tick(2);
        // For the default appearance the preview reply is a CompoundTag whose Id is the vanilla
        // spawner.
        SpawnerPreviewState<CompoundTag> preview = get(s, "preview");
        assertEquals("minecraft:spawner", preview.visual().getStringOr("Id", ""));

        click(host, "Destruction");
        click(host, "Harvest");
        // After clicking Harvest, these two key presses leave breakMode at health.
        host.client.keyPress(81, 0);
        host.client.keyPress(40, 0);
        assertEquals("health", values.get("breakMode"));
        click(host, "Feedback");
        click(host, "Choose Hit particle");
        host.tick(2);
        // Row 0 of the particle picker is a namespace group, and clicking it opens that namespace.
        // Row 1 inside it is a particle, which the test requires to differ from minecraft:crit.
        SpawnerScreenApplyTest.clickRow(host, 0);
        host.tick(2);
        assertEquals("minecraft", get(s, "pickerNamespace"), "a group row opens its namespace");
        SpawnerScreenApplyTest.clickRow(host, 1);
        click(host, "Select");
        assertNotEquals("minecraft:crit", values.get("hitParticle"));
        assertTrue(values.get("hitParticle").startsWith("minecraft:"));
        // Wheels down at most 12 steps until a widget labelled Red exists, so a missing widget
        // cannot loop forever.
        for (int i = 0; i < 12 && widgets(host).stream().noneMatch(w -> w.getMessage().getString().equals("Red")); i++) host.client.scroll(500, 300, -1);
        assertTrue((int) get(s, "scroll") > 0, "the wheel scrolls the form");
        List<AbstractWidget> all = widgets(host);
        AbstractWidget swatch = widget(host, "Red");
        assertFalse(swatch.active, "colour is off while the boss bar is off");
        // Relies on child order: the boss bar toggle is the widget just before the Red swatch.
        // Clicking near its top-left corner turns the boss bar on, which activates the swatch.
        AbstractWidget bossBar = all.get(all.indexOf(swatch) - 1);
        host.client.click(bossBar.getX() + 5, bossBar.getY() + 5, 1);
        click(host, "Red");
        // Red opens a separate named-colour screen. Apply returns to the same editor instance and
        // stores the lower-case colour name.
        assertInstanceOf(SpawnerNamedColorScreen.class, host.client.gui.screen());
        click(host, "Blue");
        click(host, "Apply");
        assertSame(s, host.client.gui.screen());
        assertEquals("blue", values.get("bossBarColor"));

        click(host, "Target");
        AbstractWidget name = widget(host, "Name");
        GuiRenderState state = new GuiRenderState();
        // Renders one frame into a fresh render state with the mouse 30 pixels left of the Name
        // field, then joins all drawn text to look for that field's help line.
        s.extractRenderState(new GuiGraphicsExtractor(state), name.getX() - 30, name.getY() + 6, 0);
        String drawn = state.elements.stream().map(e -> e.text() == null ? "" : e.text()).collect(Collectors.joining(" "));
        assertTrue(drawn.contains("Name of this spawner."), "hover help for the field under the mouse");

        // As the assertion messages state, this key sequence moves focus to New and presses it,
        // opening the confirm dialog; the next key closes only the dialog.
        host.client.keyPress(43, 0);
        host.client.keyPress(43, 0);
        host.client.keyPress(40, 0);
        assertEquals("confirm", get(s, "modal"), "Tab reaches New and Enter presses it");
        host.client.keyPress(41, 0);
        assertEquals("", get(s, "modal"), "Esc closes the dialog first");

        click(host, "Save as");
        click(host, "File name");
        host.client.type("x");
        // Resizing to another size and back rebuilds the layout, and the typed x must survive,
        // appended to the default name spawner.json.
        s.resize(1200, 700);
        s.resize(960, 540);
        assertEquals("spawner.jsonx", ((net.minecraft.client.gui.components.EditBox) widget(host, "File name")).getValue(), "resize keeps typed text");
        // The first key closes the save-as dialog and the second closes the editor.
        host.client.keyPress(41, 0);
        host.client.keyPress(41, 0);
        assertNull(host.client.gui.screen());
        host.quit();
    }
}
