/*
 * Splits an inspector row into two label-and-field cells separated by a 12-pixel gap.
 */
package net.lorvifen.spawncontrol.client;

/** Two-column label and field grid for the profile inspector. */
final class InspectorMetrics {
    private InspectorMetrics() {
    }

    static Cell cell(int left, int availableWidth, int index) {
        if (availableWidth < 240 || index < 0 || index > 1) {
            throw new IllegalArgumentException("Invalid metric grid");
        }
        int gap = 12;
        int cellWidth = (availableWidth - gap) / 2;
        int labelX = left + index * (cellWidth + gap);
        int fieldWidth = Math.min(72, cellWidth / 2);
        // Fields take half the cell up to 72, and labels take what is left up to 100. With width
        // 300, cells are 144 wide, the field is 72, the label is min(100,66)=66, and the second
        // cell starts at left+156.
        return new Cell(labelX, labelX + Math.min(100, cellWidth - fieldWidth - 6) + 6, fieldWidth);
    }

    record Cell(int labelX, int fieldX, int fieldWidth) {
        int labelWidth() {
            return fieldX - labelX - 6;
        }
    }
}
