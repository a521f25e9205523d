/*
 * Lays out the spawner editor form as rows of label-and-control cells built from measured field
 * widths. sections names, per page, the sections and the groups of field keys that may share a
 * row. arrange filters those against the visible fields, pairs a group's fields into two columns
 * when both fit, and puts a header row before each non-empty section. columnWidth supplies the
 * shared column width, and lastPageStart uses row heights to find the first row of the final
 * scroll page.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Measured form rows. Widths come from their actual control and action children. */
final class SpawnerFormLayout {
    static final int ROW_HEIGHT = 30;
    static final int HEADER_HEIGHT = 28;
    static final int LABEL_GAP = 12;
    static final int COLUMN_GAP = 24;

    /**
     * Measured widths for one visible field; minimumControlWidth is the narrowest control that
     * cell accepts before throwing.
     */
    record Field(String key, int labelWidth, int controlWidth, int minimumControlWidth, int actionWidth) {
    }

    record Cell(String key, int x, int labelWidth, int controlX, int controlWidth, int actionWidth) {
        /**
         * Span from the cell's left edge to the end of its action area.
         */
        int width() {
            return controlX - x + controlWidth + actionWidth;
        }
    }

    record Row(String section, List<Cell> cells) {
        /**
         * Header rows carry a section key and no cells; content rows use an empty key.
         */
        boolean header() {
            return !section.isEmpty();
        }

        int height() {
            // A row holding the modelData field is 84 tall instead of 30.
            return header() ? HEADER_HEIGHT : cells.stream().anyMatch(c -> c.key().equals("modelData")) ? 84 : ROW_HEIGHT;
        }
    }

    record Section(String key, List<List<String>> groups) {
    }

    @SafeVarargs
    private static Section section(String key, List<String>... groups) {
        return new Section(key, List.of(groups));
    }

    /**
     * The spawner pages are semantic sections, not one flat field list.
     * Groups that do not fit the measured width become separate rows.
     */
    static List<Section> sections(int page) {
        // Pages 0 to 4 are explicit; any other page number, negative included, gets the model
        // sections.
        return switch (page) {
            case 0 -> List.of(
                    section("general", List.of("name", "enabled"), List.of("amount")));
            case 1 -> List.of(
                    section("timing", List.of("trigger", "initialDelay"), List.of("intervalMin", "intervalMax")),
                    section("players", List.of("requirePlayer", "includeCreative"), List.of("minPlayers"),
                            List.of("playerMinRange", "playerRange"), List.of("exitRange")),
                    section("world", List.of("timeStart", "timeEnd"), List.of("weather", "redstone")));
            case 2 -> List.of(
                    section("limits", List.of("maxAlive", "maxTotal")),
                    section("placement", List.of("radius", "verticalRange"), List.of("minHeight", "maxHeight"),
                            List.of("placement", "naturalRules"), List.of("attempts")),
                    section("environment", List.of("biome"), List.of("lightKind"), List.of("lightMin", "lightMax")));
            case 3 -> List.of(
                    section("destruction", List.of("breakMode", "dropItem"), List.of("maxHealth"),
                            List.of("hardness", "tool"), List.of("hitboxWidth", "hitboxHeight")));
            case 4 -> List.of(
                    section("particles", List.of("hitParticles", "hitParticleCount"), List.of("hitParticle"),
                            List.of("hitParticleData")),
                    section("hit_sound", List.of("hitSound"), List.of("hitSoundId"), List.of("hitSoundVolume", "hitSoundPitch")),
                    section("break_sound", List.of("breakSound"), List.of("breakSoundId"),
                            List.of("breakSoundVolume", "breakSoundPitch")),
                    section("boss_bar", List.of("bossBar", "bossBarColor")));
            default -> List.of(
                    section("model", List.of("modelKind"), List.of("model")),
                    section("transform", List.of("scale", "yaw"), List.of("offsetY")),
                    section("model_data", List.of("modelProperties"), List.of("modelData")));
        };
    }

    static List<Row> arrange(List<Section> sections, Map<String, Field> visible, int available) {
        List<Row> rows = new ArrayList<>();
        // Every cell uses one label width, the widest visible label, so controls line up across
        // rows.
        int labelColumn = visible.values().stream().mapToInt(Field::labelWidth).max().orElse(0);
        int column = columnWidth(sections, visible);
        for (Section section : sections) {
            List<Row> content = new ArrayList<>();
            for (List<String> group : section.groups()) {
                // Keys without a visible field are dropped, so a two-key group with one hidden
                // field yields a single full-width row.
                List<Field> fields = group.stream().map(visible::get).filter(Objects::nonNull).toList();
                for (int i = 0; i < fields.size();) {
                    Field first = fields.get(i++);
                    // Two fields share a row only when two columns plus the gap fit and both
                    // fields fit a column. Example: label 80, control 100 and no action give
                    // column 192. Available 420 fits 408 and puts the second cell at x 216, while
                    // available 400 puts each field on its own row.
                    if (i < fields.size()
                            && column * 2 + COLUMN_GAP <= available
                            && fits(first, labelColumn, column)
                            && fits(fields.get(i), labelColumn, column)) {
                        content.add(new Row("", List.of(
                                cell(first, 0, labelColumn, column),
                                cell(fields.get(i++), column + COLUMN_GAP, labelColumn, column))));
                    } else {
                        content.add(new Row("", List.of(cell(first, 0, labelColumn, available))));
                    }
                }
            }
            // A section with no visible fields gets no header.
            if (content.isEmpty()) continue;
            rows.add(new Row(section.key(), List.of()));
            rows.addAll(content);
        }
        return List.copyOf(rows);
    }

    /**
     * Only groups of two or more keys count, since a lone field always gets the full width, but
     * the label width comes from every field in the map. The result is 0 when no such group has a
     * field.
     */
    static int columnWidth(List<Section> sections, Map<String, Field> fields) {
        int label = fields.values().stream().mapToInt(Field::labelWidth).max().orElse(0);
        int column = 0;
        for (Section section : sections) {
            for (List<String> group : section.groups()) {
                if (group.size() <= 1) continue;
                for (String key : group) {
                    Field f = fields.get(key);
                    if (f != null) column = Math.max(column, label + LABEL_GAP + f.controlWidth() + f.actionWidth());
                }
            }
        }
        return column;
    }

    private static boolean fits(Field field, int labelColumn, int available) {
        return labelColumn + LABEL_GAP + field.controlWidth() + field.actionWidth() <= available;
    }

    private static Cell cell(Field f, int x, int label, int available) {
        // The control shrinks to what remains after the label, the gap and the action, capped at
        // its measured width. Example: available 192, label 80 and action 20 leave 80, and a
        // minimum of 100 makes this throw.
        int control = available - label - LABEL_GAP - f.actionWidth();
        if (control < f.minimumControlWidth()) {
            throw new IllegalArgumentException("Label and control cannot fit inline: " + f.key());
        }
        return new Cell(f.key(), x, label, x + label + LABEL_GAP, Math.min(f.controlWidth(), control), f.actionWidth());
    }

    static int lastPageStart(List<Row> rows, int height) {
        // Walks back from the end, adding row heights while they fit. Example: heights 28, 30, 30,
        // 84 and height 120 take 84 and 30, then stop at 144 and return 2.
        int start = rows.size();
        int used = 0;
        while (start > 0 && used + rows.get(start - 1).height() <= height) {
            used += rows.get(--start).height();
        }
        // If even the last row is taller than the height, the result is capped at the last index;
        // an empty list gives 0.
        return Math.min(start, Math.max(0, rows.size() - 1));
    }
}
