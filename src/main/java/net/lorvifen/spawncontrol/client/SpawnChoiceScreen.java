/*
 * Lets the user pick one entry from a list of id/label choices, filtering it with a search box and
 * handing the chosen id to a callback. Typing rebuilds the visible list, clears the selection and
 * resets scrolling. Clicking a row selects an index into the visible list. The footer action
 * passes that entry's id to the callback and closes the screen.
 */
package net.lorvifen.spawncontrol.client;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

final class SpawnChoiceScreen extends SpawnDetailScreen {
	record Choice(String id, String label) {}

	private final List<Choice> choices;
	private final Consumer<String> apply;
	private List<Choice> visible;
	private String query = "";
	private int selected = -1;

	SpawnChoiceScreen(SpawnControlScreen root, Screen parent, String title, List<Choice> choices, Consumer<String> apply) {
		super(root, parent, title);
		this.choices = choices;
		this.visible = choices;
		this.apply = apply;
	}

	@Override
	protected void build() {
		label(20, 40, "picker.search");
		field(20, 58, 600, "picker.search", query, 256, value -> {
			query = value;
			String search = value.toLowerCase(Locale.ROOT);
			// Matching ignores case and runs over the id and the label joined by a space, so a
			// search for "a b" matches id "a" with label "bee".
			visible = choices.stream().filter(choice -> (choice.id + " " + choice.label).toLowerCase(Locale.ROOT).contains(search)).toList();
			// The selection indexes the filtered list, so it must be cleared whenever the filter
			// changes.
			selected = -1;
			scroll = 0;
			configureList(visible.size());
		});
		listX = 20;
		listY = 86;
		listW = 600;
		listH = 198;
		configureList(visible.size());
		footer(() -> {
			// With nothing selected, or after the list shrinks, the footer action does nothing and
			// the screen stays open.
			if (selected >= 0 && selected < visible.size()) {
				apply.accept(visible.get(selected).id);
				onClose();
			}
		});
	}

	@Override
	protected void drawContent(GuiGraphicsExtractor graphics, int x, int y) {
		drawRows(graphics, visible.stream().map(choice -> choice.label + "  [" + choice.id + "]").toList(), selected, x, y);
	}

	@Override
	protected void selectRow(int index) {
		if (index < visible.size()) selected = index;
	}
}
