// Stand-in for the host's manager of reference-table lookup models.
package un.adtcommons.client.visual;

import so.kernel.core.Document;
import so.kernel.core.HTModel;

public final class DHMMapManager {

    private DHMMapManager() {
    }

    /** The model of the table's first column, or null when the table is unknown. */
    public static HTModel getModel(Document doc, String table) {
        return getModel(doc, table, 0);
    }

    public static HTModel getModel(Document doc, String table, int column) {
        return doc.htModel(table, column);
    }
}
