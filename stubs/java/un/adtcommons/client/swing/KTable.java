// Stand-in for the host's KTable: a JTable with the screens' font, row height and colours, and per-column widths and alignments.
package un.adtcommons.client.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class KTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** A table in that font, with rows of that height; showGrid draws the cell lines. */
    public KTable(Font font, int rowHeight, boolean showGrid) {
        if (font != null) {
            setFont(font);
            getTableHeader().setFont(font);
        }
        setRowHeight(rowHeight);
        setShowGrid(showGrid);
        getTableHeader().setReorderingAllowed(false);
    }

    /** The same, with the header background, the grid colour, the rows' background and the text colour. */
    public KTable(Font font, int rowHeight, boolean showGrid, Color headerBackground, Color gridColor, Color rowBackground,
            Color textColor) {
        this(font, rowHeight, showGrid);
        if (headerBackground != null) getTableHeader().setBackground(headerBackground);
        if (textColor != null) {
            getTableHeader().setForeground(textColor);
            setForeground(textColor);
        }
        if (gridColor != null) setGridColor(gridColor);
        if (rowBackground != null) setBackground(rowBackground);
    }

    /**
     * Column i gets width widths[i] (pixels) and alignment aligns[i]: 0 left, 1 centre, 2 right.
     * Check-box columns keep their renderer.
     */
    public void customizeTable(int[] widths, int[] aligns) {
        int n = getColumnModel().getColumnCount();
        for (int i = 0; i < n; i++) {
            TableColumn c = getColumnModel().getColumn(i);
            if (widths != null && i < widths.length) c.setPreferredWidth(widths[i]);
            if (aligns != null && i < aligns.length && getColumnClass(i) != Boolean.class) {
                DefaultTableCellRenderer r = new DefaultTableCellRenderer();
                r.setHorizontalAlignment(aligns[i] == 1 ? SwingConstants.CENTER : aligns[i] == 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
                c.setCellRenderer(r);
            }
        }
    }
}
