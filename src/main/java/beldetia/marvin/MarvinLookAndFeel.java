/*
 * Installs the FlatLaf light theme and then adjusts UIManager defaults. The default font is
 * re-derived at 14 points for Liberation Sans and 13 otherwise, menu items use an underline
 * selection of zero height, trees paint lines, and tables show a light grey grid both ways. Table
 * cell borders come from the nested TableCellBorder, which pairs a one-pixel grid line on the
 * bottom and right with an empty margin. The margin is shrunk so that the total insets still equal
 * Table.cellMargins.
 */
package beldetia.marvin;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

public class MarvinLookAndFeel {

    /**
     * Wrapped as a UIResource so Swing treats it as a look-and-feel default that can be replaced
     * when the look and feel changes.
     */
    private static final Color TABLE_GRID_COLOR = new ColorUIResource(208, 208, 208);

    public static boolean setupFlatLaf() {
        FlatLightLaf.setup();
        Font font = (Font) UIManager.get("defaultFont");
        float preferredSize =
                font.getFontName().equalsIgnoreCase("Liberation Sans") ? 14 : 13;
        UIManager.put("defaultFont", new FontUIResource(font.deriveFont(preferredSize)));

        UIManager.put("MenuItem.selectionType", "underline");
        UIManager.put("MenuItem.underlineSelectionHeight", 0);

        UIManager.put("Table.gridColor", TABLE_GRID_COLOR);
        UIManager.put("TableHeader.separatorColor", TABLE_GRID_COLOR);
        UIManager.put("TableHeader.bottomSeparatorColor", TABLE_GRID_COLOR);
        // Must follow the Table.gridColor entry, because gridBorder reads that colour from
        // UIManager when the border is built.
        UIManager.put("Table.cellNoFocusBorder", TableCellBorder.newDefaultBorder());
        UIManager.put("Table.focusCellHighlightBorder", TableCellBorder.newFocusedBorder());
        UIManager.put("Table.focusSelectedCellHighlightBorder", TableCellBorder.newFocusedBorder());
        UIManager.put("Table.showHorizontalLines", true);
        UIManager.put("Table.showVerticalLines", true);

        UIManager.put("Tree.paintLines", true);

        System.setProperty("flatlaf.menuBarEmbedded", "false");
        return true;
    }


    /**
     * Marked UIResource for the same reason as the grid colour, so the border counts as a
     * look-and-feel default.
     */
    private static class TableCellBorder extends CompoundBorder implements UIResource {

        private TableCellBorder(Border outsideBorder, Border insideBorder) {
            super(outsideBorder, insideBorder);
        }

        private static TableCellBorder newDefaultBorder() {
            // The grid line takes one pixel at the bottom and right, so the margin drops by
            // 0,0,1,1; with cell margins 2,3,2,3 the empty border becomes 2,3,1,2.
            return new TableCellBorder(gridBorder(), margin(0, 0, 1, 1));
        }

        private static TableCellBorder newFocusedBorder() {
            // The focus line adds one pixel on every side over the grid line, giving 1,1,2,2 of
            // drawn lines, which the margin subtracts to keep the cell size unchanged.
            return new TableCellBorder(
                    BorderFactory.createCompoundBorder(gridBorder(), focusBorder()),
                    margin(1, 1, 2, 2));
        }

        private static Border gridBorder() {
            return BorderFactory.createMatteBorder(0, 0, 1, 1,
                    UIManager.getColor("Table.gridColor"));
        }

        private static Border focusBorder() {
            return BorderFactory.createMatteBorder(1, 1, 1, 1,
                    UIManager.getColor("Table.cellFocusColor"));
        }

        private static Border margin(int topLines, int leftLines,
                                     int bottomLines, int rightLines) {
            Insets cellMargins = UIManager.getInsets("Table.cellMargins");
            return BorderFactory.createEmptyBorder(
                    cellMargins.top - topLines, cellMargins.left - leftLines,
                    cellMargins.bottom - bottomLines, cellMargins.right - rightLines);
        }
    }
}
