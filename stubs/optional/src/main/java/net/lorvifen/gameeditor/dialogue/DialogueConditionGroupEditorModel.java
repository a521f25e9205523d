// Stand-in for DRM's net.lorvifen.gameeditor.dialogue.DialogueConditionGroupEditorModel (plain: edits a condition group in place).
package net.lorvifen.gameeditor.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Arrays;

public final class DialogueConditionGroupEditorModel {
    private final JsonObject group;
    private int selected;

    public DialogueConditionGroupEditorModel(JsonObject source) {
        group = DialogueConditionGroup.normalizeCopy(source);
        selected = list().isEmpty() ? -1 : 0;
    }

    private JsonArray list() { return group.getAsJsonArray("conditions"); }

    public JsonObject result() { return group.deepCopy(); }

    public JsonObject selected() { return selected < 0 ? null : conditionAt(selected); }

    public JsonObject conditionAt(int index) { return list().get(index).getAsJsonObject(); }

    public Boolean enabled() { return group.get("enabled").getAsBoolean(); }

    public void setEnabled(boolean enabled) { group.addProperty("enabled", enabled); }

    public String mode() { return group.get("conditionMode").getAsString(); }

    public void toggleMode() { group.addProperty("conditionMode", mode().equals("and") ? "or" : "and"); }

    public Integer selectedIndex() { return selected; }

    public Integer size() { return list().size(); }

    public void select(int index) { if (index >= 0 && index < list().size()) selected = index; }

    public void add() {
        JsonObject c = new JsonObject();
        c.addProperty("type", "tag");
        c.addProperty("op", "has");
        c.addProperty("key", "");
        list().add(c);
        selected = list().size() - 1;
    }

    public void duplicateSelected() {
        if (selected < 0) return;
        JsonArray copy = new JsonArray();
        for (int i = 0; i < list().size(); i++) {
            copy.add(list().get(i));
            if (i == selected) copy.add(list().get(i).deepCopy());
        }
        group.add("conditions", copy);
        selected++;
    }

    public void removeSelected() {
        if (selected < 0) return;
        list().remove(selected);
        selected = Math.min(selected, list().size() - 1);
    }

    public void moveSelected(int offset) {
        int target = selected + offset;
        if (selected < 0 || target < 0 || target >= list().size()) return;
        JsonElement moved = list().get(selected);
        list().set(selected, list().get(target));
        list().set(target, moved);
        selected = target;
    }

    public void setSelectedType(String type) {
        JsonObject c = selected();
        if (c == null) return;
        String normalized = DialogueConditionPanel.normalizeType(type);
        c.addProperty("type", normalized);
        String[] ops = DialogueConditionPanel.opsFor(normalized);
        if (!c.has("op") || !Arrays.asList(ops).contains(c.get("op").getAsString())) c.addProperty("op", ops[0]);
    }

    public void setSelectedOperator(String operator) {
        JsonObject c = selected();
        if (c != null) c.addProperty("op", operator);
    }
}
