// Stand-in for the host's KFileList: a panel listing attached files in a table, with buttons to add and remove one.
package so.swing.filelist;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.IntConsumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class KFileList extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Extra toolbar buttons a list may show (this stand-in has none). */
    public enum Buttons {
    }

    private final JTable table = new JTable();
    private final JButton add = new JButton("Add file");
    private final JButton remove = new JButton("Remove file");

    public KFileList() {
        super(new BorderLayout());
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        bar.add(add);
        bar.add(remove);
        add(bar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public JTable getTable() {
        return table;
    }

    /** What the buttons do: add a file; remove the selected row (-1 when none). */
    public void setActions(Runnable onAdd, IntConsumer onRemove) {
        add.addActionListener(e -> onAdd.run());
        remove.addActionListener(e -> onRemove.accept(table.getSelectedRow()));
    }
}
