/*
 * Keeps a spawner pool's entries as editable text rows, each holding source, target, cloneTab and
 * weight strings copied from the definition. A caller-owned values map acts as the form. Select,
 * add and remove first store the form into the current row, then change the selection and load the
 * new row back into the form. Share strings are cached and dropped whenever a stored cell changes
 * or rows are added or removed. Cells are only parsed when json() or percentage() needs them.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerPool;

/** Pool rows stay as text so invalid cells can be edited before they are parsed. */
final class SpawnerPoolEditor {
    private final List<Map<String, String>> rows = new ArrayList<>();
    private int selected;
    /**
     * Lazily built display shares, one per row; null means they must be recomputed.
     */
    private String[] percentages;

    SpawnerPoolEditor(SpawnerDefinition definition) {
        for (SpawnerPool.Entry entry : definition.pool().entries()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("source", entry.kind());
            row.put("target", entry.id());
            row.put("cloneTab", Integer.toString(entry.tab()));
            row.put("weight", Double.toString(entry.weight()));
            rows.add(row);
        }
    }

    int size() {
        return rows.size();
    }

    int selected() {
        return selected;
    }

    String value(int index, String key) {
        return rows.get(index).get(key);
    }

    void load(Map<String, String> values) {
        values.putAll(rows.get(selected));
    }

    void store(Map<String, String> values) {
        for (String key : List.of("source", "target", "cloneTab", "weight")) {
            // put returns the previous cell, so the cache is only cleared when a cell really
            // changes value.
            if (!Objects.equals(rows.get(selected).put(key, values.get(key)), values.get(key))) {
                percentages = null;
            }
        }
    }

    void select(int index, Map<String, String> values) {
        store(values);
        // Clamps the index into the row range, e.g. index 7 with 3 rows selects row 2, and -1
        // selects row 0.
        selected = Math.max(0, Math.min(index, rows.size() - 1));
        load(values);
    }

    void add(Map<String, String> values) {
        store(values);
        // The form is stored before this cap check so edits survive even when the 64-row limit
        // blocks the add.
        if (rows.size() >= 64) return;
        HashMap<String, String> row = new HashMap<>();
        row.put("source", "entity");
        row.put("target", "minecraft:zombie");
        row.put("cloneTab", "1");
        row.put("weight", "1");
        rows.add(row);
        percentages = null;
        selected = rows.size() - 1;
        load(values);
    }

    void remove(Map<String, String> values) {
        store(values);
        // The last remaining row cannot be removed.
        if (rows.size() <= 1) return;
        rows.remove(selected);
        percentages = null;
        // Removing the final row moves the selection back one, e.g. removing row 2 of 3 selects
        // row 1.
        selected = Math.min(selected, rows.size() - 1);
        load(values);
    }

    /** Throws on the first tab or weight cell that does not parse. */
    JsonArray json() {
        JsonArray array = new JsonArray();
        for (Map<String, String> row : rows) {
            JsonObject object = new JsonObject();
            object.addProperty("kind", row.get("source"));
            object.addProperty("id", row.get("target"));
            try {
                object.addProperty("tab", Integer.parseInt(row.get("cloneTab")));
                object.addProperty("weight", Double.parseDouble(row.get("weight")));
            } catch (RuntimeException e) {
                // A non-number or missing cell surfaces as one IllegalArgumentException tagged
                // "source_weight", wrapping the parse error.
                throw new IllegalArgumentException("source_weight", e);
            }
            array.add(object);
        }
        // Returns whatever SpawnerPool builds from the parsed entries, not the raw array assembled
        // above.
        return SpawnerPool.parse(array).json();
    }

    String percentage(int index) {
        if (percentages == null) {
            percentages = new String[rows.size()];
            // Rows start as a dash, so a failure before the loop finishes leaves every row dashed.
            Arrays.fill(percentages, "\u2014");
            try {
                double[] weights = new double[rows.size()];
                double total = 0.0;
                for (int i = 0; i < weights.length; i++) {
                    weights[i] = Double.parseDouble(rows.get(i).get("weight"));
                    // Negative, NaN or infinite weights are rejected like unparsable ones.
                    if (!Double.isFinite(weights[i]) || weights[i] < 0.0) throw new IllegalArgumentException();
                    total += weights[i];
                }
                // A zero total keeps the dashes; otherwise weights 1 and 3 give "25.00%" and
                // "75.00%", with Locale.ROOT fixing the decimal point.
                if (total > 0.0) {
                    for (int i = 0; i < weights.length; i++) {
                        percentages[i] = String.format(Locale.ROOT, "%.2f%%", weights[i] / total * 100.0);
                    }
                }
            } catch (RuntimeException ignored) {
                // Any invalid weight leaves every share shown as a dash.
            }
        }
        return percentages[index];
    }
}
