/*
 * Builds a scrollable inspector panel for one spawn profile, showing either the squad roster
 * editor or the per-slot equipment editor for the chosen category. While building, each helper
 * records a widget, text, icon or divider with a y that is relative to the top of the content, and
 * `reflowLabels` then shifts those rows to fit wrapped label heights. `layout` must run before
 * `render`: it applies the scroll offset and viewport clipping to the widgets and sets the flag
 * that `render` checks. Edits write straight into the profile's squad and equipment objects.
 * Selection, checked members, pages, slot and candidate live in the shared `InlineInspectorState`,
 * and most handlers call `refresh` after changing them.
 */
package net.lorvifen.spawncontrol.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.lorvifen.spawncontrol.profile.EquipmentSupport;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.profile.SquadSettings;
import net.lorvifen.spawncontrol.runtime.EquipmentService;
import net.lorvifen.spawncontrol.ui.LabelRowFlow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class InlineSpawnInspector {
	/**
	 * Rows per page for both the member list and the item pool; 9 entries give pages 0 to 2.
	 */
	private static final int PAGE_SIZE = 4;

	private final SpawnControlScreen root;
	private final Font font;
	private final SpawnProfile profile;
	private final InlineInspectorState state;
	private final Runnable refresh;
	private final Consumer<InspectorCategory> navigate;
	private final int x;
	private final int width;
	/**
	 * `top` and `bottom` are the viewport edges in screen y. `height` is the content height in
	 * content y, and `scroll` is the offset applied in `layout` and `render`.
	 */
	private int top, bottom, height, scroll;
	private boolean visible;
	private final List<Control> controls = new ArrayList<>();
	private final List<Text> texts = new ArrayList<>();
	private final List<Icon> icons = new ArrayList<>();
	/**
	 * Rerun on every render so row labels pick up counts and weights edited in other fields since
	 * the panel was built.
	 */
	private final List<Runnable> liveLabels = new ArrayList<>();
	/**
	 * Divider rows in content y, remapped by `reflowLabels` together with the rows around them.
	 */
	private final List<Integer> dividers = new ArrayList<>();

	InlineSpawnInspector(SpawnControlScreen root, Font font, SpawnProfile profile, InlineInspectorState state,
			InspectorCategory category, int x, int width, int top, int bottom,
			Runnable refresh, Consumer<InspectorCategory> navigate) {
		this.root = root;
		this.font = font;
		this.profile = profile;
		this.state = state;
		this.x = x;
		// The panel is never laid out wider than 480 pixels, whatever space it is given.
		this.width = Math.min(480, width);
		this.top = top;
		this.bottom = bottom;
		this.refresh = refresh;
		this.navigate = navigate;
		// With no profile nothing is built, so the panel has no controls and a content height of
		// zero.
		if (profile == null) return;
		// The state is bound to this profile's id before either builder reads its member, page or
		// slot fields.
		state.bind(profile.id);
		if (category == InspectorCategory.SQUAD) buildSquad();
		if (category == InspectorCategory.EQUIPMENT) buildEquipment();
		// Builders place rows at fixed nominal offsets, so this pass must follow them to push
		// later rows below labels that wrap.
		reflowLabels();
	}

	void setViewport(int top, int bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	List<AbstractWidget> widgets() {
		return controls.stream().map(Control::widget).toList();
	}

	int contentHeight() {
		return height;
	}

	/**
	 * Screen y is top plus content y minus scroll: top 40, content row 120 and scroll 30 give 130.
	 * A widget is shown only when the panel is shown and `InlineInspectorLayout.visible` accepts
	 * its span inside the viewport.
	 */
	void layout(int offset, boolean shown) {
		scroll = offset;
		visible = shown;
		for (Control control : controls) {
			int y = top + control.y - scroll;
			control.widget.m_253211_(y);
			control.widget.f_93624_ = shown && InlineInspectorLayout.visible(y, control.widget.m_93694_(), top, bottom);
			// A widget that is hidden here is also passed false through `m_93692_`.
			if (!control.widget.f_93624_) control.widget.m_93692_(false);
		}
	}

	void render(GuiGraphics graphics) {
		if (!visible) return;
		// Labels are refreshed before drawing so this frame shows current values.
		liveLabels.forEach(Runnable::run);
		for (int y : dividers) {
			y = top + y - scroll;
			// A divider is drawn only when its row lies in the half-open range from top to bottom.
			if (y >= top && y < bottom) {
				SpawnControlUiSkin.drawDivider(graphics, x, y, width, 0xFF556172);
			}
		}
		for (Text text : texts) {
			int y = top + text.y - scroll;
			// A label is drawn only if its whole wrapped height fits below the top and above the
			// bottom, so partly scrolled labels are skipped rather than cut.
			if (y >= top && y + LabelFlow.height(font, text.text.get().getString(), text.width) <= bottom) {
				LabelFlow.draw(graphics, font, text.text.get().getString(), x + text.x, y, text.width, text.color);
			}
		}
		for (Icon icon : icons) {
			int y = top + icon.y - scroll;
			// Icons take 18 pixels and are skipped when `m_41619_` is true for the stack.
			if (y >= top && y + 18 <= bottom && !icon.stack.m_41619_()) {
				graphics.m_280480_(icon.stack, x, y + 1);
			}
		}
		for (Control control : controls) {
			// Draws a frame around field controls, except `SpawnTextField` widgets. The frame is 6
			// pixels left of the widget, 5 above it, 12 wider and 18 tall.
			if (!control.field || !control.widget.f_93624_ || control.widget instanceof SpawnTextField) continue;
			int fieldX = control.widget.m_252754_() - 6;
			int fieldY = control.widget.m_252907_() - 5;
			int fieldWidth = control.widget.m_5711_() + 12;
			// If the skin cannot draw the frame, a plain fill and outline are drawn instead. The
			// outline colour depends on `m_93696_`.
			if (!SpawnControlUiSkin.drawTextField(graphics, fieldX, fieldY, fieldWidth, 18, control.widget.m_93696_())) {
				graphics.m_280509_(fieldX, fieldY, fieldX + fieldWidth, fieldY + 18, 0xFF141B25);
				graphics.m_280637_(fieldX, fieldY, fieldWidth, 18, control.widget.m_93696_() ? 0xFF9DC5FF : 0xFF5A6573);
			}
		}
	}

	/**
	 * Feeds every text and control into `LabelRowFlow` as a keyed part with its nominal row and
	 * measured height, then writes back the new tops. Icons and dividers are not parts, so they
	 * are moved with `layout.at` to follow the row shift around them.
	 */
	private void reflowLabels() {
		List<LabelRowFlow.Part> parts = new ArrayList<>();
		for (int i = 0; i < texts.size(); i++) {
			Text text = texts.get(i);
			parts.add(new LabelRowFlow.Part(i, text.y, font.f_92718_, LabelFlow.height(
					font, text.text.get().getString(), text.width)));
		}
		// Controls use negative keys so they never collide with text indices.
		for (int i = 0; i < controls.size(); i++) {
			Control control = controls.get(i);
			// Each control's nominal row height is 18, and its real extent is the widget height.
			parts.add(new LabelRowFlow.Part(-i - 1, control.y, 18, control.widget.m_93694_()));
		}
		LabelRowFlow.Layout layout = LabelRowFlow.layout(parts);
		for (int i = 0; i < texts.size(); i++) {
			Text text = texts.get(i);
			texts.set(i, new Text(text.x, layout.tops().get(i), text.width, text.text, text.color));
		}
		for (int i = 0; i < controls.size(); i++) {
			Control control = controls.get(i);
			controls.set(i, new Control(control.widget, layout.tops().get(-i - 1), control.field));
		}
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = icons.get(i);
			// Each icon shares its nominal row with its item row, so mapping it the same way keeps
			// the two aligned.
			icons.set(i, new Icon(layout.at(icon.y), icon.stack));
		}
		for (int i = 0; i < dividers.size(); i++) dividers.set(i, layout.at(dividers.get(i)));
		// Keeps whichever is larger: the reflowed bottom plus a 6-pixel margin, or the previous
		// content height mapped through the same shift.
		height = Math.max(layout.bottom() + 6, layout.at(height));
	}

	private void buildSquad() {
		section(0, "squad.section.spawn");
		text(0, 27, 100, tr("squad.mode"), 0xFFAEB7C5);
		// Switching mode goes through `InlineSquadEdits` rather than flipping the flag directly.
		button(106, 22, 110, tr(profile.squad.enabled ? "inline.squad" : "inline.single"), () -> {
			InlineSquadEdits.setEnabled(profile, !profile.squad.enabled);
			refresh.run();
		});
		// In single mode only the help text follows the mode row.
		if (!profile.squad.enabled) {
			text(0, 49, width, tr("inline.single_help"), 0xFFAEB7C5);
			return;
		}

		numeric(0, 46, width, "inline.spread", profile.squad.radius, 1, 32, value -> profile.squad.radius = value);
		List<SquadSettings.Member> members = profile.squad.members;
		// Clears state left from an earlier roster. Checked indices out of range are dropped, and
		// the selected member is clamped to the last index. An empty list gives `Math.min(member,
		// -1)`, which the outer max turns into 0.
		state.checkedMembers.removeIf(index -> index < 0 || index >= members.size());
		state.member = Math.max(0, Math.min(state.member, members.size() - 1));
		state.memberPage = InlineInspectorState.page(state.memberPage, members.size(), PAGE_SIZE);
		section(74, "squad.section.members");
		pager(96, () -> tr("squad.total", profile.squad.size()), state.memberPage, members.size(), value -> {
			state.memberPage = value;
			refresh.run();
		});
		// The select-all row uses the same toggle for both callbacks: if every member is checked
		// it clears all checks, otherwise it checks them all. The row never shows as current.
		DrmSelectionRow all = new DrmSelectionRow(x, top + 120, width - 100, tr("profile.select_all"), () -> false,
				() -> !members.isEmpty() && state.checkedMembers.size() == members.size(), () -> {
					if (state.checkedMembers.size() == members.size()) state.checkedMembers.clear();
					else for (int i = 0; i < members.size(); i++) state.checkedMembers.add(i);
					refresh.run();
				}, () -> {
					if (state.checkedMembers.size() == members.size()) state.checkedMembers.clear();
					else for (int i = 0; i < members.size(); i++) state.checkedMembers.add(i);
					refresh.run();
				});
		controls.add(new Control(all, 120, false));
		// Delete is enabled only while at least one member is checked.
		button(width - 94, 120, 94, tr("squad.delete_checked"), this::deleteCheckedMembers).f_93623_
				= !state.checkedMembers.isEmpty();
		for (int row = 0; row < PAGE_SIZE; row++) {
			// The list index is the page times 4 plus the row: page 2, row 1 is member 9.
			int index = state.memberPage * PAGE_SIZE + row;
			if (index >= members.size()) break;
			SquadSettings.Member member = members.get(index);
			int y = 144 + row * 22;
			DrmSelectionRow entry = new DrmSelectionRow(x, top + y, width,
					Component.m_237113_(memberName(member) + " ×" + member.count), () -> state.member == index,
					() -> state.checkedMembers.contains(index), () -> {
						state.toggleMember(index);
						refresh.run();
					}, () -> {
						state.selectMember(index);
						refresh.run();
					});
			controls.add(new Control(entry, y, false));
			entry.m_257544_(Tooltip.m_257550_(Component.m_237113_(memberId(member))));
			// Keeps the "×count" suffix current after the count field below changes
			// `member.count`.
			liveLabels.add(() -> entry.m_93666_(Component.m_237113_(memberName(member) + " ×" + member.count)));
		}
		if (members.isEmpty()) text(0, 147, width, tr("inline.no_members"), 0xFFAEB7C5);
		// Rows start at 144 and are 22 apart, so four rows end at 232. The hint is placed just
		// below the last possible row.
		int end = 232;
		text(0, end + 4, width, tr("squad.catalog_hint"), 0xFFAEB7C5);
		if (!members.isEmpty()) {
			// The clamp above guarantees a valid index once the list is known to be non-empty.
			SquadSettings.Member member = members.get(state.member);
			section(end + 24, "squad.section.selected");
			text(0, end + 49, width, Component.m_237113_(memberName(member)), 0xFFD8DDE8);
			// The upper bound comes from `InlineSquadEdits.maximumCount` for this member within
			// the squad.
			numeric(0, end + 68, width, "squad.count", member.count, 1,
					InlineSquadEdits.maximumCount(profile.squad, member), value -> member.count = value);
			text(0, end + 97, 100, tr("category.equipment"), 0xFFAEB7C5);
			button(106, end + 92, 110, tr("squad.edit_gear"), () -> navigate.accept(InspectorCategory.EQUIPMENT));
		}
	}

	/**
	 * Returns whether anything was deleted. It does nothing when there is no profile, the panel is
	 * hidden, nothing is checked, or squad mode is off.
	 */
	boolean deleteCheckedMembers() {
		if (profile == null || !visible || state.checkedMembers.isEmpty() || !profile.squad.enabled) return false;
		state.deleteChecked(profile.squad);
		refresh.run();
		return true;
	}

	/**
	 * A section is a divider just below y and a heading 7 pixels under it.
	 */
	private void section(int y, String key) {
		dividers.add(y + 1);
		text(0, y + 7, width, tr(key), 0xFF8DB7FF);
	}

	private void buildEquipment() {
		dividers.add(26);
		EquipmentSettings equipment = profile.equipment;
		String id = profile.entityId;
		boolean npc = "CUSTOM_NPC_CLONE".equals(profile.targetKind);
		// In squad mode the editor targets the selected member's gear, entity and clone flag
		// instead of the profile's own.
		if (profile.squad.enabled) {
			if (profile.squad.members.isEmpty()) {
				// With an empty roster there is no gear to edit, so only a button back to the
				// squad view is built.
				button(0, 4, width, tr("inline.no_members"), () -> navigate.accept(InspectorCategory.SQUAD));
				return;
			}
			state.member = Math.max(0, Math.min(state.member, profile.squad.members.size() - 1));
			SquadSettings.Member member = profile.squad.members.get(state.member);
			equipment = member.equipment;
			id = member.entityId;
			npc = "CUSTOM_NPC_CLONE".equals(member.targetKind);
			text(0, 9, width - 122, tr("inline.gear_for", memberName(member)), 0xFF8DB7FF);
			button(width - 116, 4, 64, tr("category.squad"), () -> navigate.accept(InspectorCategory.SQUAD))
					.m_257544_(Tooltip.m_257550_(tr("inline.choose_member")));
			// Previous and next step through members and are disabled at either end of the roster.
			arrow(width - 46, 4, true, () -> {
				state.selectMember(state.member - 1);
				refresh.run();
			}).f_93623_ = state.member > 0;
			arrow(width - 22, 4, false, () -> {
				state.selectMember(state.member + 1);
				refresh.run();
			}).f_93623_ = state.member + 1 < profile.squad.members.size();
		} else {
			text(0, 9, width, tr("inline.gear_for", entityName(id, npc ? profile.cloneName : null)), 0xFF8DB7FF);
		}

		EquipmentTarget target = new EquipmentTarget(id, npc);
		EquipmentSettings gear = equipment;
		// The slot is picked once per binding. The first slot whose mode is not KEEP wins, then
		// the first slot the target does not rule out, and otherwise "head".
		if (!state.gearBound) {
			state.slot = EquipmentSettings.SLOTS.stream().filter(slot -> !"KEEP".equals(gear.slot(slot).mode))
					.findFirst().orElseGet(() -> EquipmentSettings.SLOTS.stream()
							.filter(slot -> target.support(slot) != EquipmentSupport.Support.UNSUPPORTED)
							.findFirst().orElse("head"));
			state.gearBound = true;
		}
		for (int i = 0; i < EquipmentSettings.SLOTS.size(); i++) {
			String slot = EquipmentSettings.SLOTS.get(i);
			EquipmentSupport.Support support = target.support(slot);
			InlineInspectorLayout.Cell cell = InlineInspectorLayout.cell(width, 6, 4, i);
			DrmButton tab = button(cell.x(), 30, cell.width(), tr("inline.slot." + slot), () -> {
				state.selectSlot(slot);
				refresh.run();
			});
			// The current slot's tab is disabled, and the selection supplier highlights it.
			tab.f_93623_ = !slot.equals(state.slot);
			tab.selection(() -> slot.equals(state.slot));
			tab.m_257544_(Tooltip.m_257550_(tr("equipment.slot." + slot).m_6881_().m_130946_("\n")
					.m_7220_(tr("equipment.support." + support.name().toLowerCase(Locale.ROOT)))));
		}

		EquipmentSettings.SlotRule rule = gear.slot(state.slot);
		boolean supported = target.support(state.slot) != EquipmentSupport.Support.UNSUPPORTED;
		String[] modes = {"KEEP", "SET", "CLEAR"};
		for (int i = 0; i < modes.length; i++) {
			String mode = modes[i];
			InlineInspectorLayout.Cell cell = InlineInspectorLayout.cell(width, 3, 4, i);
			DrmButton modeButton = button(cell.x(), 56, cell.width(), tr("inline.mode." + mode), () -> {
				rule.mode = mode;
				refresh.run();
			});
			// A mode button is disabled when it is already the rule's mode. SET is also disabled
			// for a slot the target cannot use.
			modeButton.f_93623_ = !mode.equals(rule.mode) && (!mode.equals("SET") || supported);
			modeButton.selection(() -> mode.equals(rule.mode));
			modeButton.m_257544_(Tooltip.m_257550_(tr("equipment.help." + mode)));
		}

		// A warning appears if the slot is unsupported, if there is no resolved entity, or if
		// support is unknown; the last two show the unverified text.
		if (!supported || target.entity == null || target.support(state.slot) == EquipmentSupport.Support.UNKNOWN) {
			text(0, 82, width, tr(!supported ? "inline.unsupported" : "inline.unverified"), 0xFFE4B267);
		}
		// Unless the slot is supported and set to SET, no chance or pool editing is offered; only
		// the help text and the pickup row follow.
		if (!"SET".equals(rule.mode) || !supported) {
			if (supported) text(0, 106, width, tr("inline.help." + rule.mode), 0xFFAEB7C5);
			pickup(gear, 134);
			return;
		}

		// Two columns with a 12-pixel gap: width 300 gives columns of 144 at x 0 and x 156.
		int half = (width - 12) / 2;
		dividers.add(126);
		probability(0, 102, half, "inline.equip", rule.chance, value -> rule.chance = value);
		// Drop chance is edited only for non-NPC targets.
		if (!npc) probability(half + 12, 102, width - half - 12, "inline.drop", rule.dropChance,
				value -> rule.dropChance = value);
		// Clamps the candidate to the pool. An empty pool gives -1, which later code treats as no
		// candidate.
		state.candidate = Math.min(state.candidate, rule.pool.size() - 1);
		state.itemPage = InlineInspectorState.page(state.itemPage, rule.pool.size(), PAGE_SIZE);
		pager(130, () -> tr("inline.items", rule.pool.size()), state.itemPage, rule.pool.size(), value -> {
			state.itemPage = value;
			refresh.run();
		});
		for (int row = 0; row < PAGE_SIZE; row++) {
			int index = state.itemPage * PAGE_SIZE + row;
			if (index >= rule.pool.size()) break;
			EquipmentSettings.Choice choice = rule.pool.get(index);
			ItemStack stack = EquipmentService.stack(choice);
			// Air shows the translated empty-item label, a stack that resolves empty shows the raw
			// item id, and anything else shows the stack's display name.
			String name = choice.item.equals("minecraft:air") ? tr("equipment.empty_item").getString()
					: stack.m_41619_() ? choice.item : stack.m_41786_().getString();
			Supplier<Component> label = () -> {
				// Weights below 1 count as 1. For weights 3, 1 and 0 the total is 5, so the first
				// item shows 60%.
				int total = rule.pool.stream().mapToInt(c -> Math.max(1, c.weight)).sum();
				String share = String.format(Locale.ROOT, " %.0f%%",
						100.0 * Math.max(1, choice.weight) / Math.max(1, total));
				return Component.m_237113_((state.candidate == index ? "› " : "") + name + share);
			};
			// The icon sits at its row's y, and the row is inset 22 pixels to leave room for it.
			icons.add(new Icon(154 + row * 22, stack));
			int ry = 154 + row * 22;
			DrmSelectionRow entry = new DrmSelectionRow(x + 22, top + ry, width - 22, label.get(),
					() -> state.candidate == index, null, () -> {}, () -> {
						state.candidate = index;
						state.nbt = false;
						refresh.run();
					});
			controls.add(new Control(entry, ry, false));
			entry.m_257544_(Tooltip.m_257550_(Component.m_237113_(choice.item).m_130946_("\n")
					.m_7220_(tr("equipment.weight_help"))));
			liveLabels.add(() -> entry.m_93666_(label.get()));
		}
		if (rule.pool.isEmpty()) text(0, 160, width, tr("inline.no_items"), 0xFFAEB7C5);

		dividers.add(244);
		// Three action buttons with 6-pixel gaps, each at most 100 pixels wide.
		int actionWidth = Math.min(100, (width - 12) / 3);
		// Add is limited to 64 pool entries, the same cap that `chooseItem` checks.
		button(0, 250, actionWidth, tr("equipment.add"), () -> chooseItem(target, rule, false)).f_93623_
				= supported && rule.pool.size() < 64;
		button(actionWidth + 6, 250, actionWidth, tr("delete"), () -> {
			// After removal the candidate is clamped to the new last index, or -1 once the pool is
			// empty.
			rule.pool.remove(state.candidate);
			state.candidate = Math.min(state.candidate, rule.pool.size() - 1);
			refresh.run();
		}).f_93623_ = state.candidate >= 0;
		button(2 * (actionWidth + 6), 250, actionWidth, tr("equipment.replace"),
				() -> chooseItem(target, rule, true)).f_93623_ = supported && state.candidate >= 0;

		// `footer` is where the pickup row goes: 278 with no candidate, 328 with the advanced
		// disclosure, and 372 when the NBT field is open.
		int footer = 278;
		if (state.candidate >= 0) {
			EquipmentSettings.Choice choice = rule.pool.get(state.candidate);
			numeric(0, 276, half, "equipment.weight", choice.weight, 1, 10000, value -> choice.weight = value);
			DrmSectionButton disclosure = new DrmSectionButton(x, top + 302, width,
					tr("equipment.advanced"), () -> state.nbt, () -> {
						state.nbt = !state.nbt;
						refresh.run();
					});
			controls.add(new Control(disclosure, 302, false));
			footer = 328;
			if (state.nbt) {
				EditBox nbt = field(0, 328, width, "equipment.nbt", choice.nbt, 16_384, value -> choice.nbt = value);
				nbt.m_257544_(Tooltip.m_257550_(tr("equipment.nbt_help")));
				// The supplier is evaluated at render time and shows the invalid text only for a
				// non-air item the target rejects for this slot. Otherwise it returns an empty
				// component.
				text(0, 352, width, () -> !choice.item.equals("minecraft:air")
						&& !target.accepts(state.slot, EquipmentService.stack(choice))
						? tr("equipment.invalid") : Component.m_237119_(), 0xFFFF8C86);
				footer = 372;
			}
		}
		pickup(gear, footer);
	}

	/**
	 * The candidate index is captured when the picker opens. On return, replace keeps the old
	 * entry's weight, and an add only happens below 64 entries. The item page then jumps to the
	 * candidate's page: candidate 5 gives page 1, and -1 gives page 0.
	 */
	private void chooseItem(EquipmentTarget target, EquipmentSettings.SlotRule rule, boolean replace) {
		int index = state.candidate;
		Minecraft.m_91087_().m_91152_(new EquipmentItemPicker(root, root, target, state.slot, choice -> {
			if (replace && index >= 0 && index < rule.pool.size()) {
				choice.weight = rule.pool.get(index).weight;
				rule.pool.set(index, choice);
				state.candidate = index;
			} else if (rule.pool.size() < 64) {
				rule.pool.add(choice);
				state.candidate = rule.pool.size() - 1;
			}
			state.itemPage = Math.max(0, state.candidate / PAGE_SIZE);
		}));
	}

	/**
	 * The switch's own argument is ignored; each press inverts `preventPickup` and refreshes.
	 */
	private void pickup(EquipmentSettings gear, int y) {
		dividers.add(y - 3);
		text(0, y + 5, 100, tr("equipment.block_pickup"), 0xFFAEB7C5);
		DrmSwitchButton toggle = new DrmSwitchButton(x + 106, top + y, 36, tr("equipment.block_pickup"),
				gear.preventPickup, ignored -> {
					gear.preventPickup = !gear.preventPickup;
					refresh.run();
				});
		toggle.m_257544_(Tooltip.m_257550_(tr("equipment.block_pickup.help")));
		controls.add(new Control(toggle, y, false));
		height = Math.max(height, y + 24);
	}

	/**
	 * The title is always drawn, but the page label and arrows appear only when there is more than
	 * one page. Size 9 on page 0 reads "1/3".
	 */
	private void pager(int y, Supplier<Component> title, int page, int size, IntConsumer select) {
		text(0, y + 5, width - 100, title, 0xFF8DB7FF);
		if (size <= PAGE_SIZE) return;
		text(width - 98, y + 5, 48,
				Component.m_237113_((page + 1) + "/" + ((size + PAGE_SIZE - 1) / PAGE_SIZE)), 0xFFAEB7C5);
		arrow(width - 46, y, true, () -> select.accept(page - 1)).f_93623_ = page > 0;
		arrow(width - 22, y, false, () -> select.accept(page + 1)).f_93623_
				= (page + 1) * PAGE_SIZE < size;
	}

	private DrmButton arrow(int dx, int y, boolean back, Runnable action) {
		DrmButton button = new DrmButton(x + dx, top + y, 22, 18, tr(back ? "inline.previous" : "inline.next"),
				ignored -> action.run(), back ? "BACK" : "FORWARD");
		button.m_257544_(Tooltip.m_257550_(button.m_6035_()));
		controls.add(new Control(button, y, false));
		// Each helper grows the content height to cover its row plus a 24-pixel allowance.
		height = Math.max(height, y + 24);
		return button;
	}

	private DrmButton button(int dx, int y, int w, Component title, Runnable action) {
		DrmButton button = new DrmButton(x + dx, top + y, w, 18, title, ignored -> action.run(), false).quiet();
		button.m_257544_(Tooltip.m_257550_(title));
		controls.add(new Control(button, y, false));
		height = Math.max(height, y + 24);
		return button;
	}

	/**
	 * The field takes half the width up to 72 pixels. The filter admits an empty string or digits
	 * within [min, max], and the responder clamps and ignores text that does not parse. With range
	 * 1 to 32, "40" is refused, while "" is allowed but leaves the value unchanged.
	 */
	private void numeric(int dx, int y, int w, String key, int value, int min, int max, IntConsumer change) {
		int fw = Math.min(72, w / 2);
		int labelWidth = Math.min(100, w - fw - 6);
		text(dx, y + 5, labelWidth, tr(key), 0xFFAEB7C5);
		EditBox field = field(dx + labelWidth + 6, y, fw, key, Integer.toString(value), 5, raw -> {
			try {
				change.accept(Math.max(min, Math.min(max, Integer.parseInt(raw))));
			} catch (NumberFormatException ignored) {
			}
		});
		field.m_94153_(raw -> {
			if (raw.isEmpty()) return true;
			try {
				int parsed = Integer.parseInt(raw);
				return raw.matches("\\d+") && parsed >= min && parsed <= max;
			} catch (NumberFormatException ignored) {
				return false;
			}
		});
	}

	/**
	 * Stored as a fraction and shown as a percentage: 0.25 shows "25", and typing "12.5" stores
	 * 0.125. The filter admits "", ".", or a decimal number no greater than 100.
	 */
	private void probability(int dx, int y, int w, String key, double value, Consumer<Double> change) {
		int fw = Math.min(72, w / 2);
		text(dx, y + 5, w - fw - 6, tr(key), 0xFFAEB7C5);
		EditBox field = field(dx + w - fw, y, fw, key,
				BigDecimal.valueOf(value).movePointRight(2).stripTrailingZeros().toPlainString(), 16, raw -> {
					try {
						change.accept(Math.max(0D, Math.min(100D, Double.parseDouble(raw))) / 100D);
					} catch (NumberFormatException ignored) {
					}
				});
		field.m_94153_(raw -> {
			if (raw.isEmpty() || raw.equals(".")) return true;
			try {
				return raw.matches("(?:\\d+)?(?:\\.\\d*)?") && Double.parseDouble(raw) <= 100D;
			} catch (NumberFormatException ignored) {
				return false;
			}
		});
	}

	/**
	 * `max` is passed to `m_94199_`: 5 for numeric fields, 16 for percentages and 16,384 for NBT.
	 */
	private EditBox field(int dx, int y, int w, String key, String value, int max, Consumer<String> change) {
		SpawnTextField field = new SpawnTextField(font, x + dx, top + y, w, 20, tr(key));
		field.m_94182_(false);
		field.m_94199_(max);
		field.m_94144_(value);
		field.m_94151_(change);
		field.m_257544_(Tooltip.m_257550_(tr(key)));
		controls.add(new Control(field, y, true));
		height = Math.max(height, y + 24);
		return field;
	}

	private void text(int dx, int y, int w, Component text, int color) {
		text(dx, y, w, () -> text, color);
	}

	private void text(int dx, int y, int w, Supplier<Component> text, int color) {
		texts.add(new Text(dx, y, w, text, color));
		// Height here is only an estimate of one line; `reflowLabels` corrects it for wrapped
		// text.
		height = Math.max(height, y + 16);
	}

	/**
	 * Every key is resolved under the editor's translation prefix.
	 */
	private static Component tr(String key, Object... args) {
		return Component.m_237110_("editor.drm_spawn_control." + key, args);
	}

	/**
	 * Tooltip text: a clone shows its tab and name, and any other member shows its entity id.
	 */
	private static String memberId(SquadSettings.Member member) {
		return "CUSTOM_NPC_CLONE".equals(member.targetKind)
				? member.cloneTab + ": " + member.cloneName : member.entityId;
	}

	private static String memberName(SquadSettings.Member member) {
		return entityName(member.entityId, "CUSTOM_NPC_CLONE".equals(member.targetKind)
				? member.cloneName : null);
	}

	/**
	 * A clone name wins. Otherwise "minecraft:zombie" becomes the key "entity.minecraft.zombie".
	 */
	private static String entityName(String id, String cloneName) {
		if (cloneName != null) return cloneName;
		return Component.m_237115_("entity." + id.replace(':', '.')).getString();
	}

	/**
	 * `y` is the content-relative row, and `field` asks `render` to draw a frame behind the
	 * widget.
	 */
	private record Control(AbstractWidget widget, int y, boolean field) {
	}

	private record Text(int x, int y, int width, Supplier<Component> text, int color) {
	}

	private record Icon(int y, ItemStack stack) {
	}
}
