// Stand-in for the host kernel's SubDataSet: a list of rows made from one row model.
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SubDataSet extends DataSet {

    private static final long serialVersionUID = 1L;

    private final SubDocument rowModel;
    protected ArrayList<SubDocument> rows = new ArrayList<>();

    /** A list whose rows are copies of the given model row. */
    public SubDataSet(SubDocument rowModel) {
        this.rowModel = rowModel;
    }

    /** A new row, not yet in the list. */
    public SubDocument createDocument() {
        return (SubDocument) rowModel.clone();
    }

    public void addDocument(SubDocument row) {
        row.parent = this;
        rows.add(row);
        changed();
    }

    public Enumeration<SubDocument> getAllElements() {
        return Collections.enumeration(new ArrayList<>(rows));
    }

    @Override
    protected List<DataSet> positional() {
        return new ArrayList<>(rows);
    }

    @Override
    public void copyFrom(DataSet other) {
        rows.clear();
        if (other instanceof SubDataSet) {
            for (SubDocument row : ((SubDataSet) other).rows) {
                SubDocument mine = createDocument();
                mine.copyFrom(row);
                mine.parent = this;
                rows.add(mine);
            }
        }
        changed();
    }

    @Override
    public SubDataSet clone() {
        SubDataSet copy = (SubDataSet) super.clone();
        copy.rows = new ArrayList<>();
        for (SubDocument row : rows) {
            SubDocument r = (SubDocument) row.clone();
            r.parent = copy;
            copy.rows.add(r);
        }
        return copy;
    }
}
