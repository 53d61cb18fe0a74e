// Stand-in for the host's reference-data verifier: finds column values of reference table rows.
package un.kernel.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ArefHTCompatible {

    /** Every value of the target column. */
    public Iterator<String> find(String table, Date date, String target) {
        return find(table, date, target, new String[0], new Object[0]);
    }

    /** The target column of the rows whose criteria column holds the value. */
    public Iterator<?> find(String table, Date date, String target, String criteria, String value) {
        Iterator<String> it = find(table, date, target, new String[] {criteria}, new Object[] {value});
        if (!"CUR_REF".equals(target)) return it;
        // The host's rate table holds the currency reference (the quantity a rate is for) as a Double.
        List<Double> refs = new ArrayList<>();
        it.forEachRemaining(s -> refs.add(Double.valueOf(s)));
        return refs.iterator();
    }

    /** The target column of the rows whose criteria columns hold the values. */
    public Iterator<String> find(String table, Date date, String target, String[] criteria, Object[] values) {
        List<String> found = new ArrayList<>();
        RefTables.Table t = RefTables.get(table);
        if (t != null && t.column(target) >= 0) {
            rows:
            for (String[] row : t.rows) {
                for (int i = 0; i < criteria.length; i++) {
                    int c = t.column(criteria[i]);
                    if (c < 0 || !t.value(row, c).equals(String.valueOf(values[i]))) continue rows;
                }
                found.add(t.value(row, t.column(target)));
            }
        }
        return found.iterator();
    }

    public void closeIterator(Iterator<?> it) {
    }
}
