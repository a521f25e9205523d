/*
 * Edits a spawn profile's guard settings on a copy, across two pages: page 0 sets biome and
 * structure filters and per-structure respawn rules, and page 1 builds the squad member list and
 * the equipment for each slot. build() registers the widgets, labels and section headings for the
 * current page. drawContent paints headings, dividers, the member list and the equipment values
 * from the same draft state. Clicks change the draft and call refresh(). Only the footer action
 * normalizes the draft and writes it back into the profile given to the constructor, then runs the
 * applied callback and closes.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.profile.SquadSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class GuardEditorScreen extends SpawnDetailScreen {
	/**
	 * A heading drawn at (x, y) and wrapped at width, with a divider 14 px below it.
	 */
	private record Section(int x, int y, int width, String key) {}

	private final EditorSnapshot catalog;
	/**
	 * The profile handed in by the caller; this screen writes to it only in copyDraft.
	 */
	private final SpawnProfile original;
	/**
	 * Working copy that every widget edits, so changes reach original only when the footer action
	 * succeeds.
	 */
	private final SpawnProfile draft;
	private final Runnable applied;
	/**
	 * 0 shows the locations page and 1 the members page; drawContent also uses it to place the
	 * vertical divider.
	 */
	private int page;
	/**
	 * Index of the selected squad member; the members page clamps it into range each time it is
	 * built.
	 */
	private int member;
	private final List<Section> sections = new ArrayList<>();
	/**
	 * Wrap width of each label made by text or choose; labelWidth uses 140 for any other label.
	 */
	private final Map<Label, Integer> textWidths = new HashMap<>();

	private void section(int x, int y, int width, String key) { sections.add(new Section(x, y, width, key)); }

	/**
	 * Registers a translated label wrapped at width and returns the y just below it, so callers
	 * can stack blocks of varying height.
	 */
	private int text(int x, int y, int width, String key) {
		Label line = new Label(x, y, tr(key));
		labels.add(line);
		textWidths.put(line, width);
		return y + LabelFlow.height(font, line.text().getString(), width);
	}

	GuardEditorScreen(SpawnControlScreen root, EditorSnapshot catalog, SpawnProfile draft, Runnable applied) {
		super(root, root, "guard.title");
		this.catalog = catalog;
		this.original = draft;
		this.draft = draft.copy();
		this.applied = applied;
	}

	@Override
	protected void build() {
		// Both collections are filled again by the page built below, so headings and widths from
		// an earlier build do not linger.
		sections.clear(); textWidths.clear();
		int locationsWidth = font.width(tr("guard.locations")) + 24;
		button(20, 38, locationsWidth, "guard.locations", () -> { page = 0; refresh(); }).selection(() -> page == 0);
		// The second tab starts 8 px after the first: with a 60 px caption the first spans 20 to
		// 104 and the second starts at 52 + 60 = 112.
		button(52 + font.width(tr("guard.locations")), 38, font.width(tr("guard.members")) + 24, "guard.members",
			() -> { page = 1; refresh(); }).selection(() -> page == 1);
		if (page == 0) locations(); else members();
		footer(() -> {
			// If normalize throws, nothing is copied and the screen stays open showing the error
			// text.
			try {
				draft.normalize();
				copyDraft();
				applied.run();
				onClose();
			} catch (RuntimeException exception) {
				error = tr("guard.invalid").getString();
			}
		});
	}

	/**
	 * New lists and copied squad and equipment objects keep original from sharing mutable state
	 * with draft.
	 */
	private void copyDraft() {
		original.biomeIds = new ArrayList<>(draft.biomeIds);
		original.excludedBiomes = new ArrayList<>(draft.excludedBiomes);
		original.structures = new ArrayList<>(draft.structures);
		original.excludedStructures = new ArrayList<>(draft.excludedStructures);
		original.oneSquadPerStructure = draft.oneSquadPerStructure;
		original.structureRespawnTicks = draft.structureRespawnTicks;
		original.squad = draft.squad.copy();
		original.equipment = draft.equipment.copy();
	}

	private void locations() {
		// This page shows no list, so the list area and its row count are set to zero.
		listW = 0; listH = 0; configureList(0);
		section(20, 76, 288, "guard.section.biomes");
		choose(100, "guard.biomes", catalog.biomeIds, draft.biomeIds, value -> draft.biomeIds = value);
		choose(132, "guard.excluded_biomes", catalog.biomeIds, draft.excludedBiomes, value -> draft.excludedBiomes = value);
		section(20, 176, 288, "guard.section.structures");
		choose(200, "guard.structures", catalog.structureIds, draft.structures, value -> draft.structures = value);
		choose(232, "guard.excluded_structures", catalog.structureIds, draft.excludedStructures,
			value -> draft.excludedStructures = value);
		text(20, 270, 288, "guard.filters_help");

		section(342, 76, 278, "guard.section.link");
		// Each help paragraph starts below the wrapped height of the one before it, plus a gap.
		int y = text(342, 100, 278, "guard.link_setup") + 8;
		y = text(342, y, 278, "guard.link_limit") + 8;
		y = text(342, y, 278, "guard.link_respawn") + 12;
		section(342, y, 278, "guard.section.respawn");
		y += 24;
		text(342, y + 5, 230, "guard.one_site");
		addRenderableWidget(new DrmSwitchButton(584, y, 36, tr("guard.one_site"), draft.oneSquadPerStructure,
			button -> { draft.oneSquadPerStructure = !draft.oneSquadPerStructure; refresh(); }));
		// Moves down at least 28 px, or further when the wrapped label is taller than the switch
		// row.
		y += Math.max(28, LabelFlow.height(font, tr("guard.one_site").getString(), 230) + 12);
		text(342, y + 5, 178, "guard.delay");
		// Text that is not an integer leaves the previous delay unchanged.
		field(530, y, 90, "guard.delay", Integer.toString(draft.structureRespawnTicks), 8,
			value -> { try { draft.structureRespawnTicks = Integer.parseInt(value); } catch (NumberFormatException ignored) {} });
	}

	/**
	 * Lays out one filter row: a label, a search button that opens the picker over the candidates,
	 * and a summary that reads "any" or the number of chosen values. The picker hands the new list
	 * back through apply.
	 */
	private void choose(int y, String key, List<String> candidates, List<String> values, Consumer<List<String>> apply) {
		text(20, y + 5, 178, key);
		addRenderableWidget(new GuardFindButton(206, y, tr(key), () -> Minecraft.getInstance().gui.setScreen(
			new RegistryValuePickerScreen(this, key.contains("structures")
				? RegistryValuePickerScreen.Kind.GUARD_STRUCTURE : RegistryValuePickerScreen.Kind.GUARD_BIOME,
				candidates, values, apply))));
		Label summary = new Label(238, y + 5,
			values.isEmpty() ? tr("guard.any") : tr("guard.selected", values.size()));
		labels.add(summary); textWidths.put(summary, 70);
	}

	private void members() {
		section(20, 76, 600, "guard.section.squad");
		section(20, 136, 220, "guard.section.members");
		text(20, 105, 140, "guard.squad");
		addRenderableWidget(new DrmSwitchButton(168, 100, 36, tr("guard.squad"), draft.squad.enabled,
			button -> { draft.squad.enabled = !draft.squad.enabled; refresh(); }));
		text(260, 105, 170, "guard.spread");
		field(440, 100, 65, "guard.spread", Integer.toString(draft.squad.radius), 3,
			value -> { try { draft.squad.radius = Integer.parseInt(value); } catch (NumberFormatException ignored) {} });
		// The member list is 220 by 106 px with 24 px rows, which holds four full rows.
		listX = 20; listY = 158; listW = 220; listH = 106; rowHeight = 24;
		configureList(draft.squad.members.size());
		button(20, 278, font.width(tr("guard.add")) + 24, "guard.add", () -> {
			List<SpawnChoiceScreen.Choice> choices = new ArrayList<>();
			// Only catalog entities marked SUPPORTED are offered, each labelled with its
			// translated name and its id.
			for (EditorSnapshot.EntityEntry entry : catalog.entities) if ("SUPPORTED".equals(entry.support))
				choices.add(new SpawnChoiceScreen.Choice(entry.targetKey(), Component.translatable(entry.translationKey).getString() + " [" + entry.id + "]"));
			Minecraft.getInstance().gui.setScreen(new SpawnChoiceScreen(root, this, "guard.target", choices, id -> {
				// Picks are ignored once the squad size has reached 64.
				if (draft.squad.size() >= 64) return;
				SquadSettings.Member value = new SquadSettings.Member();
				// The chosen key's prefix decides whether the member targets an NPC template or an
				// entity type; the prefix is stripped before the id is stored.
				if (id.startsWith("template:")) {
					value.targetKind = "NPC_TEMPLATE";
					value.npcTemplateId = id.substring("template:".length());
				} else {
					value.targetKind = "ENTITY_TYPE";
					value.entityId = id.substring("entity:".length());
				}
				draft.squad.members.add(value);
				// Adding a member also turns the squad on and selects the new entry.
				draft.squad.enabled = true;
				member = draft.squad.members.size() - 1;
			}));
		});
		button(52 + font.width(tr("guard.add")), 278, font.width(tr("guard.delete")) + 24,
			"guard.delete", () -> { if (member >= 0 && member < draft.squad.members.size()) {
				// The selection moves to the previous member and stays at 0 when the first member
				// is removed.
				draft.squad.members.remove(member); member = Math.max(0, member - 1); refresh();
			}});
		// Clamps the selection into range: with an empty list, min(member, -1) gives -1, max turns
		// it into 0, and selected below is null.
		member = Math.max(0, Math.min(member, draft.squad.members.size() - 1));
		SquadSettings.Member selected = draft.squad.members.isEmpty()
			? null : draft.squad.members.get(member);
		section(260, 136, 360, selected == null ? "guard.section.base_equipment" : "guard.section.member_equipment");
		if (selected != null) {
			text(518, 102, 60, "guard.count");
			field(584, 100, 36, "guard.count", Integer.toString(selected.count), 3,
				value -> { try { selected.count = Integer.parseInt(value); } catch (NumberFormatException ignored) {} });
		}
		// With no member selected, the slots edit the profile's base equipment; otherwise they
		// edit the selected member's own equipment.
		EquipmentSettings equipment = selected == null ? draft.equipment : selected.equipment;
		for (int i = 0; i < EquipmentSettings.SLOTS.size(); i++) {
			String slot = EquipmentSettings.SLOTS.get(i);
			// Slot rows are 25 px apart starting at 158, matching the value column drawn in
			// drawContent.
			int row = 158 + i * 25;
			text(260, row + 5, 70, "equipment.slot." + slot);
			EquipmentSettings.SlotRule rule = equipment.slot(slot);
			addRenderableWidget(new GuardFindButton(336, row, tr("equipment.slot." + slot), () ->
				EquipmentItemPicker.open(root, this, new EquipmentTarget(selected == null ? draft.entityId
					: selected.targetKind.equals("NPC_TEMPLATE")
					? "lorvifen_npc:npc" : selected.entityId, false), slot, rule.pool.isEmpty() ? null : rule.pool.get(0),
					choice -> { rule.mode = "SET"; rule.chance = 1.0; rule.pool = new ArrayList<>(List.of(choice)); })));
			addRenderableWidget(new DrmSwitchButton(584, row, 36, tr("guard.clear"), rule.mode.equals("CLEAR"), button -> {
				// Turning clear off returns the slot to SET if its pool already holds an item, and
				// to KEEP otherwise.
				rule.mode = rule.mode.equals("CLEAR") ? (rule.pool.isEmpty() ? "KEEP" : "SET") : "CLEAR";
				refresh();
			}));
			text(548, row + 5, 32, "guard.clear");
		}
	}

	@Override
	protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		SpawnControlUiSkin.drawDivider(graphics, 20, 64, 600, 0xFF617080);
		SpawnControlUiSkin.drawDivider(graphics, 20, 314, 600, 0xFF617080);
		// The vertical divider sits between the two columns of the current page, so its x, top and
		// height depend on page.
		SpawnControlUiSkin.drawVerticalDivider(graphics, page == 0 ? 326 : 250, page == 0 ? 72 : 132,
			page == 0 ? 234 : 174, 0xFF617080);
		for (Section section : sections) {
			LabelFlow.draw(graphics, font, tr(section.key()).getString(), section.x(), section.y(), section.width(), 0xFF8DB7FF);
			SpawnControlUiSkin.drawDivider(graphics, section.x(), section.y() + 14, section.width(), 0xFF617080);
		}
		if (page == 1) {
			SpawnControlUiSkin.drawPanel(graphics, listX, listY, listW, listH, 0xFF171B22, 0xFF617080);
			// Each row reads as the count, "×", then the template id or the entity id, depending
			// on the member's target kind.
			drawRows(graphics, draft.squad.members.stream().map(value -> value.count + " × "
				+ (value.targetKind.equals("NPC_TEMPLATE")
				? value.npcTemplateId : value.entityId)).toList(), member, mouseX, mouseY);
			if (draft.squad.members.isEmpty()) LabelFlow.draw(graphics, font, tr("guard.members_help").getString(),
				listX + 8, listY + 10, listW - 26, 0xFFAEB7C5);
			SquadSettings.Member selected = draft.squad.members.isEmpty()
				? null : draft.squad.members.get(member);
			EquipmentSettings equipment = selected == null ? draft.equipment : selected.equipment;
			for (int i = 0; i < EquipmentSettings.SLOTS.size(); i++) {
				EquipmentSettings.SlotRule rule = equipment.slot(
					EquipmentSettings.SLOTS.get(i));
				// A SET slot with a non-empty pool shows its first item; any other slot shows the
				// clear or keep label.
				Component value = rule.mode.equals("SET") && !rule.pool.isEmpty()
					? Component.literal(rule.pool.get(0).item)
					: tr(rule.mode.equals("CLEAR") ? "guard.clear" : "guard.keep");
				LabelFlow.row(graphics, font, value, 368, 158 + i * 25, 172, 20, 0xFFD8DDE8, mouseX, mouseY);
			}
		}
	}

	@Override protected int labelWidth(Label label) { return textWidths.getOrDefault(label, 140); }
	@Override protected void selectRow(int index) {
		// A row click selects a member only on the members page and only within the list's bounds.
		if (page != 1 || index < 0 || index >= draft.squad.members.size()) return;
		member = index; refresh();
	}
}
