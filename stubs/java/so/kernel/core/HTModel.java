// Stand-in for the host's lookup model: one column of a reference table, with the rows a facet may choose from.
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import un.kernel.core.RefTables;

public class HTModel {

    private final RefTables.Table table;
    private final int column;
    private final Predicate<String[]> filter;

    private HTModel(RefTables.Table table, int column, Predicate<String[]> filter) {
        this.table = table;
        this.column = column;
        this.filter = filter;
    }

    /** The model of that table's column, or null when the table is unknown. */
    public static HTModel of(String table, int column) {
        RefTables.Table t = RefTables.get(table);
        return t == null ? null : new HTModel(t, column, r -> true);
    }

    /** The same model keeping only the rows that pass the filter as well. */
    public HTModel restrict(Predicate<String[]> more) {
        return new HTModel(table, column, filter.and(more));
    }

    public RefTables.Table getTable() {
        return table;
    }

    public int getColumn() {
        return column;
    }

    public List<String[]> rows() {
        List<String[]> list = new ArrayList<>();
        for (String[] r : table.rows) if (filter.test(r)) list.add(r);
        return list;
    }

    /** The first row whose model column holds that value, or null. */
    public String[] find(String value) {
        for (String[] r : rows()) if (table.value(r, column).equals(value)) return r;
        return null;
    }
}
