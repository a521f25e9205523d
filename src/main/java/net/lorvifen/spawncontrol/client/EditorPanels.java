/*
 * Computes x and width for the sidebar, editor and rules columns. Each one can collapse to a
 * 28-pixel rail. The sidebar and rules columns are anchored to the left and right edges. The
 * editor takes the space between them, so collapsing a side column widens the editor.
 */
package net.lorvifen.spawncontrol.client;

/** Stable three-column geometry for the profile workspace. */
final class EditorPanels {
    static final int RAIL = 28;
    static final int SIDEBAR_WIDTH = 196;
    static final int RULES_WIDTH = 220;

    record Column(int x, int width) {
    }

    static Column[] layout(int editorWidth, boolean[] collapsed) {
        // Editors narrower than 960 are rejected, and so is any flag array that does not hold
        // exactly three entries.
        if (editorWidth < 960 || collapsed.length != 3) {
            throw new IllegalArgumentException("Expected three editor regions");
        }
        int sidebar = collapsed[0] ? RAIL : SIDEBAR_WIDTH;
        int rules = collapsed[2] ? RAIL : RULES_WIDTH;
        // With width 1000 and nothing collapsed, the editor is 1000-72-196-220=512 wide. It starts
        // at 28+8+196=232 and ends at 744, which leaves 8 pixels before the rules column at
        // 1000-28-220=752.
        int editor = collapsed[1] ? RAIL : editorWidth - 72 - sidebar - rules;
        return new Column[]{
                new Column(RAIL, sidebar),
                new Column(RAIL + 8 + sidebar, editor),
                new Column(editorWidth - RAIL - rules, rules)
        };
    }

    private EditorPanels() {
    }
}
