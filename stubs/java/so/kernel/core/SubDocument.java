// Stand-in for the host kernel's SubDocument: one row of a list.
package so.kernel.core;

public class SubDocument extends DataSet {

    private static final long serialVersionUID = 1L;

    /** A row carries its data as its "normal" part: that part is the row's own fields. */
    @Override
    public DataSet ds(String name) {
        DataSet d = super.ds(name);
        return d == null && "normal".equals(name) ? this : d;
    }
}
