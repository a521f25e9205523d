/*
 * Places cells in a horizontal grid and tests whether a row lies fully within a vertical band.
 * Both are used to lay out the inline inspector.
 */
package net.lorvifen.spawncontrol.client;

/** Grid geometry for the inline inspector pane. */
final class InlineInspectorLayout {
    static final int PAGE_SIZE = 4;
    static final int MEMBER_LIST_TOP = 144;
    static final int MEMBER_ROW_HEIGHT = 22;
    static final int MEMBER_LIST_BOTTOM = 232;

    record Cell(int x, int width) {
    }

    static Cell cell(int width, int count, int gap, int index) {
        // Each cell needs at least 20 pixels, so width must cover count*20 plus all gaps.
        if (count < 1 || index < 0 || index >= count || gap < 0 || width < count * 20 + (count - 1) * gap) {
            throw new IllegalArgumentException("invalid inline grid");
        }
        // The last cell absorbs the rounding remainder. With width 101, count 3 and gap 5, cells
        // are 30 wide and the third starts at 70 with width 31.
        int cellWidth = (width - (count - 1) * gap) / count;
        int x = index * (cellWidth + gap);
        return new Cell(x, index == count - 1 ? width - x : cellWidth);
    }

    /**
     * True only when the row fits entirely between top and bottom, so rows that are partly clipped
     * are hidden.
     */
    static boolean visible(int y, int height, int top, int bottom) {
        return y >= top && y + height <= bottom;
    }

    private InlineInspectorLayout() {}
}
