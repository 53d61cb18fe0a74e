// Stand-in for the host's VisualFacetJTableSDSImpl: shows a numbered list's rows in a table, one column per dotted path, refreshed when the list changes.
package un.adtcommons.client.swing;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJTableSDSImpl implements VisualFacet {

    private final DataField listField;
    private final KTable table;
    private final String[] columnNames;
    private final Object[] dataNames;
    private final VisualFacet[] columnFacets;
    private final Model model = new Model();

    /**
     * listField holds the list (a SubDataSet); column i shows the value at the dotted path
     * dataNames[i] of each row ("SAD.TYP" = row.ds("SAD").de("TYP")) as columnFacets[i] says.
     * The two flags and the column formats are accepted and not used: the cells are read-only.
     */
    public VisualFacetJTableSDSImpl(DataField listField, KTable table, String[] columnNames, Object[] dataNames,
            VisualFacet[] columnFacets, boolean editable, boolean sortable, Map<Integer, String> columnFormats) {
        this.listField = listField;
        this.table = table;
        this.columnNames = columnNames == null ? new String[0] : columnNames;
        this.dataNames = dataNames == null ? new Object[0] : dataNames;
        this.columnFacets = columnFacets == null ? new VisualFacet[0] : columnFacets;
        table.setModel(model);
        if (listField.getContent() instanceof DataSet) {
            ((DataSet) listField.getContent()).addChangeListener(model::fireTableDataChanged);
        }
        listField.addChangeListener(model::fireTableDataChanged);
    }

    public KTable getTable() {
        return table;
    }

    private List<DataSet> rows() {
        List<DataSet> rows = new ArrayList<>();
        if (listField.getContent() instanceof DataSet) {
            for (Enumeration<DataSet> e = ((DataSet) listField.getContent()).elementsPos(); e.hasMoreElements(); ) rows.add(e.nextElement());
        }
        return rows;
    }

    /** The field at that dotted path under the row, or null. */
    private static DataField resolve(DataSet row, String path) {
        String[] parts = path.split("\\.");
        DataSet set = row;
        for (int i = 0; i < parts.length - 1 && set != null; i++) set = set.ds(parts[i]);
        return set == null ? null : set.de(parts[parts.length - 1]);
    }

    private VisualFacet facet(int column) {
        return column < columnFacets.length && columnFacets[column] != null ? columnFacets[column] : this;
    }

    private final class Model extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return rows().size();
        }

        @Override
        public int getColumnCount() {
            return dataNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return column < columnNames.length ? columnNames[column] : String.valueOf(dataNames[column]);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return facet(column).cellClass();
        }

        @Override
        public Object getValueAt(int row, int column) {
            List<DataSet> rows = rows();
            if (row < 0 || row >= rows.size()) return null;
            return facet(column).cellValue(resolve(rows.get(row), String.valueOf(dataNames[column])));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
