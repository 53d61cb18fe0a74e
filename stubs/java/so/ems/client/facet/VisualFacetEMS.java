// Stand-in for the host's VisualFacetEMS: binds a data field to a file list; the field holds the attached files, a list of rows (NAM file name, BYT content, one field a property).
package so.ems.client.facet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.table.AbstractTableModel;

import so.ems.convertor.BigInt2BytesConvertor;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.VisualFacet;
import so.swing.KOptionPane;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;
import un.adtcommons.client.visual.AWVisualTemplate;

public class VisualFacetEMS implements VisualFacet {

    private final AWVisualTemplate page;
    private final DataField field;
    private final BigInt2BytesConvertor convertor;
    private final KFileFilter filter;
    private final DefaultPropertyModel columns;
    private final Model model = new Model();

    /** The two flags and the extra buttons are accepted and not used. */
    public VisualFacetEMS(AWVisualTemplate page, DataField field, KFileList list, BigInt2BytesConvertor convertor,
            KFileFilter filter, boolean flag1, boolean flag2, DefaultPropertyModel columns, KFileList.Buttons[] buttons) {
        this.page = page;
        this.field = field;
        this.convertor = convertor;
        this.filter = filter;
        this.columns = columns;
        list.getTable().setModel(model);
        for (int i = 0; i < columns.size(); i++) {
            if (columns.property(i) != null) list.getTable().getColumnModel().getColumn(i).setCellEditor(columns.property(i).builder.build());
        }
        list.setActions(this::add, this::remove);
        field.addChangeListener(model::fireTableDataChanged);
    }

    /** The attached files, or null when none was ever attached. */
    private KNumberedSubDataSet files() {
        return field.getContent() instanceof KNumberedSubDataSet ? (KNumberedSubDataSet) field.getContent() : null;
    }

    /** Asks for a file of the filter's kinds and attaches its name and bytes. */
    private void add() {
        File f = KOptionPane.chooseFile(page, false);
        if (f == null) return;
        if (!filter.accept(f) || !f.isFile()) {
            KOptionPane.showMessageDialog(page, f.getName() + " is not one of the " + filter.getDescription());
            return;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            KOptionPane.showMessageDialog(page, "Cannot read " + f + ": " + e.getMessage());
            return;
        }
        KNumberedSubDataSet files = files() != null ? files() : new KNumberedSubDataSet(new KNumberedSubDocument("NAM", "BYT"));
        DataSet row = files.at(files.countDocuments() + 1);
        row.de("NAM").tryToSetContent(f.getName());
        row.de("BYT").tryToSetContent(convertor.toData(bytes));
        field.tryToSetContent(files);
    }

    private void remove(int row) {
        if (row < 0 || files() == null) return;
        files().deleteDocument(row + 1);
        field.tryToSetContent(files());
    }

    private final class Model extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return files() == null ? 0 : files().countDocuments();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.title(column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            return columns.value(column, files().at(row + 1));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return columns.property(column) != null;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            PropertyColumnWithVisualFacet p = columns.property(column);
            files().at(row + 1).add(p.name).tryToSetContent(p.convertor.toData(value));
            field.tryToSetContent(files());
        }
    }
}
