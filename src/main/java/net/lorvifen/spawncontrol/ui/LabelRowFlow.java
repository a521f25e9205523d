/*
 * Lays out parts in rows and pushes later rows down when a row's measured height exceeds its
 * nominal one. layout sorts by y, merges overlapping nominal extents into rows, and records each
 * row's offset before and after growth; Layout.at maps any unshifted y through those offsets.
 */
package net.lorvifen.spawncontrol.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pure clustered-row layout, no Minecraft imports. */
public final class LabelRowFlow {
    /**
     * Heights under 1 count as 1 when grouping into rows.
     */
    public record Part(int index, int y, int nominalHeight, int measuredHeight) {}
    public record Shift(int top, int bottom, int before, int after) {}
    public record Layout(Map<Integer, Integer> tops, List<Shift> shifts, int bottom) {
        /** Maps an unshifted y to its position after the row growth above it. */
        public int at(int y) {
            int d = 0;
            for (Shift s : shifts) {
                // Shifts ascend by top, so stopping here is valid; a y between rows keeps the
                // previous row's after offset.
                if (y < s.top()) break;
                if (y < s.bottom()) return y + s.before();
                d = s.after();
            }
            return y + d;
        }
    }

    private LabelRowFlow() {}

    public static Layout layout(List<Part> input) {
        ArrayList<Part> parts = new ArrayList<>(input);
        parts.sort(Comparator.comparingInt(Part::y));
        HashMap<Integer, Integer> tops = new HashMap<>();
        ArrayList<Shift> shifts = new ArrayList<>();
        int delta = 0, bottom = 0;
        for (int i = 0; i < parts.size();) {
            int first = i, top = parts.get(i).y();
            int oldBottom = top + Math.max(1, parts.get(i).nominalHeight());
            // A part joins the row while its y lies above the row's nominal bottom, which that
            // part may extend.
            for (i++; i < parts.size() && parts.get(i).y() < oldBottom; i++) {
                oldBottom = Math.max(oldBottom, parts.get(i).y() + Math.max(1, parts.get(i).nominalHeight()));
            }
            int newBottom = oldBottom;
            for (int j = first; j < i; j++) {
                Part p = parts.get(j);
                tops.put(p.index(), p.y() + delta);
                newBottom = Math.max(newBottom, p.y() + p.measuredHeight());
            }
            int before = delta;
            // Never shrinks: a nominal bottom of 15 with a part measured to 20 pushes every later
            // row down 5.
            delta += newBottom - oldBottom;
            shifts.add(new Shift(top, oldBottom, before, delta));
            bottom = Math.max(bottom, newBottom + before);
        }
        return new Layout(Map.copyOf(tops), List.copyOf(shifts), bottom);
    }
}
