// Stand-in for the desktop's viewer of another module's document (manifest, waybill, SAD): its data read-only, a row a field (path, value).
package so.kernel.client;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;

public class DataViewer extends JTable {

    private static final long serialVersionUID = 1L;

    public final String binder;
    public final DataSet data;
    private final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Field", "Value"}, 0);

    public DataViewer(String binder, DataSet data) {
        this.binder = binder;
        this.data = data;
        rows("", data);
        setModel(rows);
        setEnabled(false);
    }

    private void rows(String path, DataSet ds) {
        for (String n : ds.names()) {
            Data d = ds.get(n);
            if (d instanceof DataSet) rows(path + n + ".", (DataSet) d);
            else rows.addRow(new Object[] {path + n, d instanceof DataField ? ((DataField) d).getString("") : d.getContent()});
        }
        if (ds instanceof SubDataSet) for (int i = 0; i < ds.sizePos(); i++) rows(path + (i + 1) + ".", ds.getDataSetAt(i));
    }

    JInternalFrame frame(String operation) {
        JInternalFrame f = new JInternalFrame(binder + " - " + operation, true, true, true, true);
        f.add(new JScrollPane(this));
        f.setSize(600, 500);
        return f;
    }
}
