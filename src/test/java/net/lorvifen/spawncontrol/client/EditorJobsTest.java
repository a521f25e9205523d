/*
 * Exercises the spawn-control editor through the client as a player would. Each test starts
 * StandInHost in its own run directory, sometimes with a rules file, opens the editor, and then
 * clicks, types and scrolls at coordinates read from what the current screen draws. Ui turns a
 * text label into a click position by rendering the screen again and picking the matching text
 * element. Labels in clicks and assertions must therefore match the drawn text exactly, apart from
 * an optional trailing " ⚠". Saved results are checked through SpawnControlStore after clicking S
 * and running two ticks.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;
import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.network.compat.PacketDistributor;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState.Element;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorJobsTest {
    /**
     * Two pig rules, with priorities 5 and 9, the second disabled and given a small decimal
     * chance; and one cow rule with no priority given.
     */
    static final String RULES = """
        {"schemaVersion":4,"profiles":[{"id":"pa","displayName":"Pig A","enabled":true,"priority":5,"entityId":"minecraft:pig"},
         {"id":"pb","displayName":"Pig B","enabled":false,"priority":9,"entityId":"minecraft:pig","chance":0.0005},
         {"id":"cc","displayName":"Cow C","enabled":true,"entityId":"minecraft:cow"}]}""";
    /**
     * The catalog label picked to select the pig target, so that its rules are listed.
     */
    static final String PIG = "Pig";
    @TempDir Path run;
    Ui ui;

    /**
     * Quits only if the test got as far as creating a host; tests that replace ui quit the first
     * host themselves.
     */
    @AfterEach void quit() { if (ui != null) ui.host.quit(); }

    /** Drives the stand-in client as a player: typed lines, clicks on what the open screen draws. */
    static final class Ui {
        final StandInHost host;

        /**
         * A null rules value writes no file, so the host starts with no rules file; the run
         * directory is always the first launch argument, followed by the options.
         */
        Ui(Path run, String rules, String... options) throws Exception {
            Path config = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
            if (rules != null) { Files.createDirectories(config.getParent()); Files.writeString(config, rules); }
            List<String> args = new ArrayList<>(List.of(run.toString()));
            args.addAll(List.of(options));
            host = StandInHost.start(args.toArray(String[]::new));
        }

        /**
         * Starts as an operator, opens the editor with the key press and two ticks, and fails
         * unless the main editor is open.
         */
        static Ui editor(Path run, String rules) throws Exception {
            Ui ui = new Ui(run, rules, "--op");
            ui.run("key 14", "tick 2");
            assertInstanceOf(SpawnControlScreen.class, ui.screen());
            return ui;
        }

        Screen screen() { return host.client.gui.screen(); }

        Ui run(String... lines) throws Exception {
            for (String line : lines) host.run(line);
            return this;
        }

        /**
         * Renders the current screen into a fresh state and also extracts the deferred elements.
         * It keeps an element only if it has no clip, or its centre lies inside the clip with the
         * right and bottom edges excluded, so rows scrolled out of a list are never found or
         * clicked. Example: text spanning x 10 to 30 and y 200 to 208 has its centre at 20, 204; a
         * clip whose bottom is 204 drops it.
         */
        List<Element> drawn() {
            GuiRenderState state = new GuiRenderState();
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(state);
            screen().extractRenderState(g, -1, -1, 0);
            g.extractDeferredElements();
            List<Element> out = new ArrayList<>();
            for (Element e : state.elements) {
                float cx = (e.x0() + e.x1()) / 2, cy = (e.y0() + e.y1()) / 2;
                if (e.clip() == null || cx >= e.clip().left() && cx < e.clip().right() && cy >= e.clip().top() && cy < e.clip().bottom()) out.add(e);
            }
            return out;
        }

        List<String> texts() {
            return drawn().stream().filter(e -> e.kind() == GuiRenderState.TEXT).map(Element::text).toList();
        }

        boolean shows(String text) { return texts().stream().anyMatch(t -> same(t, text)); }

        /**
         * Only text whose left edge is left of x 560 counts, so copies of the same name drawn
         * further right are ignored.
         */
        boolean listed(String text) { return drawn().stream().anyMatch(e -> e.kind() == GuiRenderState.TEXT && same(e.text(), text) && e.x0() < 560); }

        void sees(String... all) { for (String text : all) assertTrue(shows(text), () -> text + " not in " + texts()); }

        /**
         * Also matches the label followed by " ⚠", so a flagged row still matches its plain text.
         */
        static boolean same(String drawn, String text) { return drawn.equals(text) || drawn.equals(text + " ⚠"); }

        /** The last drawn {@code text}: the top dialog's own. */
        Element find(String text) { return find(text, false); }

        /** The first drawn {@code text}: a list row rather than the inspector or preview showing it again. */
        Element row(String text) { return find(text, true); }

        /**
         * Scans in draw order: with first set it keeps the first match, and otherwise each later
         * match replaces it, so the last drawn wins. With no match the test fails, listing every
         * drawn text.
         */
        Element find(String text, boolean first) {
            Element hit = null;
            for (Element e : drawn()) if (e.kind() == GuiRenderState.TEXT && same(e.text(), text) && (hit == null || !first)) hit = e;
            assertNotNull(hit, () -> "no \"" + text + "\" on " + screen().getClass().getSimpleName() + ": " + texts());
            return hit;
        }

        /**
         * click hits the last-drawn copy of a label and pick hits the first; both click the text's
         * centre.
         */
        Ui click(String text) throws Exception { return at(find(text), 0); }

        Ui pick(String text) throws Exception { return at(row(text), 0); }

        /**
         * Clicks 6 px left of the row text and 4 px below its top, where the row's check box sits;
         * text at x 100, y 50 is clicked at 94, 54.
         */
        Ui check(String text) throws Exception {
            Element e = row(text);
            return run("click " + (e.x0() - 6) + " " + (e.y0() + 4));
        }

        /** Clicks the text drawn on the row of {@code label} and right of it, e.g. a row's icon. */
        Ui clickBeside(String label, String text) throws Exception {
            Element row = find(label);
            // A text counts as beside the label when it starts right of the label's right edge and
            // its top is less than 6 px from the label's top; the first such text in draw order is
            // clicked.
            for (Element e : drawn())
                if (e.kind() == GuiRenderState.TEXT && e.text().equals(text) && e.x0() > row.x1() && Math.abs(e.y0() - row.y0()) < 6) return at(e, 0);
            // fail always throws, so the value it declares is never returned; it only satisfies
            // the method's return type.
            return fail("no " + text + " beside " + label);
        }

        /**
         * Clicks e's centre moved dx pixels to the right; every call in this document passes 0.
         */
        Ui at(Element e, int dx) throws Exception {
            return run("click " + ((e.x0() + e.x1()) / 2 + dx) + " " + (e.y0() + e.y1()) / 2);
        }

        /**
         * Clicks 140 px right of the label and 4 px down, into the row's input; the key lines
         * before typing make value replace what was there. A label at 400, 120 is clicked at 540,
         * 124.
         */
        Ui field(String label, String value) throws Exception {
            Element row = find(label);
            run("click " + (row.x0() + 140) + " " + (row.y0() + 4), "key 4 64", "key 42");
            return run("type " + value);
        }
    }

    /**
     * Reads the rule held by SpawnControlStore, which changes only after a save; unsaved draft
     * edits never show here.
     */
    private SpawnProfile profile(String id) { return SpawnControlStore.document().findProfile(id); }

    @Test
    void j02OpensForAnEditorDeniesOthersAndRejectsAnInvalidSnapshot() throws Exception {
        ui = Ui.editor(run, RULES);
        ui.sees(PIG, "Cow C");
        // The first host is quit before a non-operator run starts in the same directory; RULES is
        // still on disk, because passing null writes no file.
        ui.host.quit();
        ui = new Ui(run, null).run("key 14", "tick 2");
        assertNull(ui.screen());
        assertEquals("You do not have permission to use Spawn Control.", ui.host.player.messages.get(ui.host.player.messages.size() - 1).getString());
        // Sends a truncated JSON snapshot straight to the player; the client must open no screen
        // and report the bad snapshot in chat.
        SpawnControlNetwork.spawnerChannel().send(PacketDistributor.PLAYER.with(() -> ui.host.player), new SpawnControlNetwork.SnapshotPacket("[1"));
        ui.run("tick 2");
        assertNull(ui.screen());
        var seen = ui.host.client.player.messages;
        assertEquals("Spawn Control snapshot is invalid.", seen.get(seen.size() - 1).getString());
    }

    @Test
    void j03CatalogSearchPrefixesAndFilterFlyout() throws Exception {
        // Typing pig leaves exactly one result.
        ui = Ui.editor(run, null).click("Search targets").run("type pig");
        assertTrue(ui.shows("1 results"));
        ui.sees(PIG);
        // Each query replaces the last: mod:minec lists Zombie, while support:experimental lists
        // Warden and not Zombie.
        ui.run("key 4 64", "key 42", "type mod:minec");
        assertTrue(ui.shows("Zombie"));
        ui.run("key 4 64", "key 42", "type support:experimental");
        assertTrue(ui.shows("Warden"));
        assertFalse(ui.shows("Zombie"));
        // The number in the Filter label counts the applied filters; Cancel keeps them, and Clear
        // drops back to 0.
        ui.run("key 4 64", "key 42").click("Filter (0)").click("Support: All").click("Apply");
        assertTrue(ui.shows("Filter (1)"));
        assertTrue(ui.shows("Zombie"));
        assertFalse(ui.shows("Warden"));
        ui.click("Filter (1)").click("Minecraft (minecraft)").click("Cancel");
        assertTrue(ui.shows("Filter (1)"), "cancel keeps the filter");
        ui.click("Clear");
        assertTrue(ui.shows("Filter (0)"));
        assertTrue(ui.shows("Warden"));
        // Copies the open screen's snapshot through JSON, gives the first nine entities their own
        // mod ids and feeds the copy back, so the mod list in the filter dialog fills all nine of
        // its visible rows.
        EditorSnapshot more = EditorSnapshot.fromJson(SpawnerScreenEditorTest.<EditorSnapshot>get(ui.screen(), "snapshot").toJson());
        for (int i = 0; i < 9; i++) more.entities.get(i).modId = "m" + i;
        SpawnControlClient.receiveSnapshot(more.toJson());
        // The 207 px list shows nine 22 px rows; y 394 is the blank strip below them.
        ui.click("Filter (0)").run("click 200 394").click("Apply");
        assertTrue(ui.shows("Filter (0)"), "a click below the last row toggles no mod");
    }

    @Test
    void j04NativeSwitchSavedAndEnforcedOnNaturalSpawns() throws Exception {
        // The switch changes only the draft; S and two ticks save it, after which the store
        // reports BLOCK_NATIVE for the pig.
        ui = Ui.editor(run, null).pick(PIG).click("Natural spawns: allowed");
        assertTrue(ui.shows("Natural spawns: blocked"));
        ui.click("S").run("tick 2");
        assertEquals(NativeSpawnPolicy.BLOCK_NATIVE, SpawnControlStore.document().nativePolicy("minecraft:pig"));
        var level = ui.host.server.overworld();
        assertFalse(SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.NATURAL, new BlockPos(0, 64, 0), RandomSource.create()));
        java.util.function.LongSupplier creatures = () -> level.getAllEntities().stream().filter(e -> e.getType().getCategory() == MobCategory.CREATURE).count();
        // Runs at most 20 rounds of 400 ticks and stops once at least six creatures exist; this
        // shows that other creatures still spawn naturally while no pig does.
        for (int cycle = 0; cycle < 20 && creatures.getAsLong() < 6; cycle++) ui.run("tick 400");
        assertTrue(creatures.getAsLong() >= 6, "natural creatures keep coming");
        assertTrue(level.getAllEntities().stream().noneMatch(e -> e.getType() == EntityType.PIG), "no natural pigs");
    }

    @Test
    void j05EntityPreviewAndVehicleTemplateFetchedFromServer() throws Exception {
        Path vehicles = run.resolve("config/lorvifen_rpg_maker/spawn_control/vehicles");
        Files.createDirectories(vehicles);
        // A pig entity NBT with a template box 2 by 1 by 2; the escaped quotes keep the NBT inside
        // one JSON string.
        Files.writeString(vehicles.resolve("cart.json"), "{\"schemaVersion\":1,\"entityNbt\":\"{id:\\\"minecraft:pig\\\","
            + "SpawnControlVehicleTemplate:{minX:-1.0d,maxX:1.0d,minY:0.0d,maxY:1.0d,minZ:-1.0d,maxZ:1.0d}}\"}");
        ui = Ui.editor(run, null);
        // Preview models are drawn as BOX elements, and the entity selected on opening draws
        // exactly one.
        assertTrue(previewBoxes() == 1, "selected entity drawn");
        ui.click("Search targets").run("type vehicle").pick("spawncontrol_vehicle:cart");
        // Picking the template shows Loading... and no box until the server's answer arrives
        // within two ticks.
        assertTrue(ui.shows("Loading..."));
        assertEquals(0, previewBoxes());
        ui.run("tick 2");
        assertFalse(ui.shows("Loading..."));
        assertEquals(1, previewBoxes(), "template preview arrived");
    }

    private long previewBoxes() { return ui.drawn().stream().filter(e -> e.kind() == GuiRenderState.BOX).count(); }

    @Test
    void j06ProfileListScopeSearchFilterSortChecksAndSwitch() throws Exception {
        ui = Ui.editor(run, RULES).pick(PIG);
        // Pig B (priority 9) sorts above Pig A (5) even though it is disabled; the list starts
        // scoped to the picked target, so Cow C stays hidden until All rules is clicked.
        assertTrue(ui.row("Pig B").y0() < ui.row("Pig A").y0(), "priority descending");
        assertFalse(ui.listed("Cow C"));
        ui.click("All rules");
        assertTrue(ui.listed("Cow C"));
        ui.click("Search rules").run("type cow");
        assertTrue(ui.listed("Cow C"));
        assertFalse(ui.listed("Pig A"));
        // Filtering to enabled rules and sorting by name ascending counts as 2, drops the disabled
        // Pig B, and puts Cow C before Pig A.
        ui.run("key 4 64", "key 42").click("Filter & sort (0)").click("Enabled").click("Name").click("Ascending").click("Apply");
        assertTrue(ui.shows("Filter & sort (2)"));
        assertFalse(ui.listed("Pig B"));
        assertTrue(ui.row("Cow C").y0() < ui.row("Pig A").y0(), "name ascending");
        // Select all checks the two listed rules, and unchecking Cow C leaves one.
        ui.click("Select all (0 checked)");
        assertTrue(ui.shows("Select all (2 checked)"));
        ui.check("Cow C");
        assertTrue(ui.shows("Select all (1 checked)"));
        Element row = ui.row("Pig A");
        // x 520 on Pig A's row is its enable switch; the extra tick lets the click apply before
        // the save.
        ui.run("click 520 " + (row.y0() + 4), "tick");
        ui.click("S").run("tick 2");
        assertFalse(profile("pa").enabled, "row switch turned the rule off");
        assertTrue(profile("cc").enabled);
    }

    @Test
    void j07AddDuplicateEnableDisableDeleteWithConfirm() throws Exception {
        // With the pig target picked, Add rule creates a rule with id and name pig, and Duplicate
        // names its copy pig Copy with id pig_copy.
        ui = Ui.editor(run, null).pick(PIG).click("Add rule");
        ui.sees("pig");
        ui.check("pig").click("Duplicate");
        assertTrue(ui.listed("pig Copy"));
        ui.click("Select all (0 checked)").click("Enable").click("S").run("tick 2");
        assertTrue(profile("pig").enabled && profile("pig_copy").enabled);
        ui.check("pig").click("Disable").click("S").run("tick 2");
        assertFalse(profile("pig").enabled);
        assertTrue(profile("pig_copy").enabled);
        // Delete opens a confirmation first; Cancel keeps the rule. In the second round the first
        // Delete opens the dialog and the second hits the dialog's own button, because click takes
        // the last-drawn label.
        ui.check("pig Copy").click("Delete");
        assertInstanceOf(ProfileDeleteConfirmScreen.class, ui.screen());
        ui.click("Cancel");
        assertTrue(ui.listed("pig Copy"));
        ui.click("Delete").click("Delete");
        assertFalse(ui.listed("pig Copy"));
        assertTrue(ui.shows("pig"));
    }

    @Test
    void j08InspectorFieldsNumericFilterPlacementAndPickers() throws Exception {
        // Switching to Pig B and back before editing shows that typed values stay on the right
        // rule; Priority typed as 4x2 keeps only the digits, 42.
        ui = Ui.editor(run, RULES).pick(PIG).pick("Pig B").pick("Pig A").field("Name", "Hog").field("Priority", "4x2");
        assertTrue(ui.shows("42"), "letters dropped");
        ui.clickBeside("Dimensions", "🔍");
        assertInstanceOf(RegistryValuePickerScreen.class, ui.screen());
        ui.click("[ ] minecraft:overworld").click("Apply");
        assertTrue(ui.shows("Hog"), "typed name survives the picker");
        // Twelve scroll notches at x 750 bring the placement buttons into view; clicking Surface
        // and then Cave gives the saved CAVE.
        for (int i = 0; i < 12; i++) ui.run("scroll 750 300 -1");
        ui.click("Surface").click("Cave");
        ui.click("S").run("tick 2");
        SpawnProfile saved = profile("pa");
        assertEquals("Hog", saved.displayName);
        assertEquals(42, saved.priority);
        assertEquals(List.of("minecraft:overworld"), saved.dimensionIds);
        assertEquals("CAVE", saved.placement);
        assertEquals(0.0005, profile("pb").chance, "a small decimal survives switching rules");
    }

    @Test
    void j11PresetsSaveSetOverwriteLoadAndImportTarget() throws Exception {
        // A set preset with schemaVersion 2 that the load list must not offer, which is checked
        // near the end.
        Path future = run.resolve("config/lorvifen_rpg_maker/spawn_control/presets/set/future.json");
        Files.createDirectories(future.getParent());
        Files.writeString(future, "{\"schemaVersion\":2,\"kind\":\"SET\",\"id\":\"future\",\"displayName\":\"Future\"}");
        // No rule was picked after the target, so the typed name goes to the first-listed rule,
        // Pig B (priority 9). Saving the whole set as a preset also makes it the active config.
        ui = Ui.editor(run, RULES).pick(PIG).field("Name", "Hog").click("S+").click("Whole set").click("Save as").run("tick 2");
        assertEquals("Spawn Set", SpawnControlStore.document().setName, "a saved set becomes the active config");
        assertEquals("Hog", profile("pb").displayName);
        // Saving again under the same id asks for Overwrite before replacing the preset.
        ui.pick(PIG).click("S+").click("Whole set").click("Save as");
        ui.sees("A preset with this id exists. Press Overwrite to replace it.");
        ui.click("Overwrite").run("tick 2");
        assertInstanceOf(SpawnControlScreen.class, ui.screen());
        ui.pick(PIG).click("S+").click("Selected target only").click("Save as").run("tick 2");
        ui.sees("Target preset saved.");
        ui.click("Close").click("Select all (0 checked)").click("Delete").click("Delete");
        assertFalse(ui.listed("Pig A"));
        // After every listed rule is deleted, loading the target preset with Replace existing
        // rules opens a conflict dialog, and Keep both then Load still restores Hog.
        ui.click("L").click("Target presets").pick("entity:minecraft:pig (entity_minecraft_pig)").click("Replace existing rules");
        assertInstanceOf(PresetConflictScreen.class, ui.screen());
        ui.click("Keep both").click("Load").run("tick 2");
        assertTrue(ui.pick(PIG).listed("Hog"), "imported into the draft and saved");
        assertEquals("Hog", profile("pb").displayName);
        ui.click("Select all (0 checked)").click("Delete").click("Delete").click("L");
        assertFalse(ui.shows("Future (future)"), "a preset of a newer schema is not offered");
        // Loading the whole set asks for a confirmation, and afterwards the draft holds both pig
        // rules again.
        ui.pick("Spawn Set (spawn_set)").click("Load").click("Confirm load");
        ui.run("tick 2").pick(PIG);
        assertTrue(ui.listed("Pig A") && ui.listed("Hog"), "the set replaced the draft");
    }

    @Test
    void j09GuardsEditorPickersMembersAndEquipment() throws Exception {
        ui = Ui.editor(run, RULES).pick(PIG).pick("Pig A");
        // 32 scroll notches bring Edit guards into view in the inspector.
        for (int i = 0; i < 32; i++) ui.run("scroll 750 300 -1");
        ui.click("Edit guards");
        assertInstanceOf(GuardEditorScreen.class, ui.screen());
        ui.clickBeside("Only in biomes", "🔍").pick("[ ] minecraft:plains").click("Apply");
        assertInstanceOf(GuardEditorScreen.class, ui.screen());
        ui.click("Members").click("Add").pick("Zombie [minecraft:zombie]  [entity:minecraft:zombie]").click("Apply");
        ui.clickBeside("Head", "🔍");
        assertInstanceOf(EquipmentItemPicker.class, ui.screen());
        // The item picker's tiles are the BOX elements drawn at a scale above 1; the first tile is
        // clicked, and the assertions below expect a helmet in the head slot.
        Element item = ui.drawn().stream().filter(e -> e.kind() == GuiRenderState.BOX && e.scale() > 1).findFirst().orElseThrow();
        ui.at(item, 0).click("Apply").click("Apply").click("S").run("tick 2");
        SpawnProfile saved = profile("pa");
        assertEquals(List.of("minecraft:plains"), saved.biomeIds);
        assertEquals("minecraft:zombie", saved.squad.members.get(0).entityId);
        assertTrue(saved.squad.enabled);
        var head = saved.squad.members.get(0).equipment.slots.get("head");
        assertEquals("SET", head.mode);
        assertTrue(head.pool.get(0).item.endsWith("_helmet"), head.pool.get(0).item);
    }

    @Test
    void j10SaveResetAndNewSet() throws Exception {
        ui = Ui.editor(run, RULES).pick(PIG).pick("Pig A").field("Name", "Hog").click("S").run("tick 2");
        ui.sees("Saved.");
        assertEquals("Hog", profile("pa").displayName);
        // R resets the draft to what was saved: the unsaved added rule goes and the saved Hog
        // stays.
        ui.click("Add rule").click("R");
        assertFalse(ui.listed("pig"), "reset drops the unsaved rule");
        assertTrue(ui.listed("Hog"));
        // + then Create starts an empty set only in the draft; the store keeps its three rules
        // until S is clicked.
        ui.click("+").click("Create");
        ui.sees("New set started. Save to keep it.");
        assertFalse(ui.listed("Hog"));
        assertEquals(3, SpawnControlStore.document().profiles.size(), "nothing sent before Save");
        ui.click("S").run("tick 2");
        assertEquals(0, SpawnControlStore.document().profiles.size());
    }

    @Test
    void j12Diagnostics() throws Exception {
        ui = Ui.editor(run, RULES).pick(PIG).pick("Pig A").click("Diagnostics").click("Explain").run("tick 2");
        // Player Distance fails because the nearest player is 0.5 away, outside the required 24.0
        // to 96.0.
        ui.sees("Rule: Pig A (pa)", "Biome: PASS - minecraft:plains", "Player Distance: FAIL - nearest=0.5, required 24.0..96.0");
        // A test spawn needs confirming, and Remove spawned must then report exactly the one
        // entity it made.
        ui.click("Test spawn").click("Confirm spawn").run("tick 2");
        assertTrue(ui.texts().stream().anyMatch(t -> t.startsWith("PASS: ")), "test spawn made a mob");
        ui.click("Remove spawned").run("tick 2");
        ui.sees("PASS: removed 1 generated entities for pa");
        ui.click("Close");
        assertFalse(ui.shows("Waiting for the server..."), "the editor's footer is not left waiting");
    }

    @Test
    void j13EditorsButtonAndHistoryWithoutDrm() throws Exception {
        // Without DRM the E button shows only a notice, and the back and forward arrows keep the
        // same screen instance open.
        ui = Ui.editor(run, RULES).click("E");
        ui.sees("The editor list needs Lorvifen RPG Maker.");
        Screen editor = ui.screen();
        ui.click("←").click("→");
        assertSame(editor, ui.screen());
    }

    @Test
    void j14CloseScrollAndResizeKeepTypedValues() throws Exception {
        ui = Ui.editor(run, RULES).pick(PIG).pick("Pig A").field("Name", "Hog");
        // One scroll notch moves the inspector up by 24 px.
        float y = ui.find("Priority").y0();
        ui.run("scroll 750 300 -1");
        assertEquals(y - 24, ui.find("Priority").y0(), "inspector scrolled one notch");
        // Resizing rebuilds the layout but must keep the typed name and the typed search text.
        ui.run("resize 1280 720");
        ui.sees("Hog");
        ui.click("Search targets").run("type pi");
        ui.run("resize 960 540");
        ui.sees("pi", "Hog");
        // This key closes the editor; reopening it and clicking Close must also leave no screen
        // open.
        ui.run("key 41");
        assertNull(ui.screen());
        ui.run("key 14", "tick 2").click("Close");
        assertNull(ui.screen());
    }
}
