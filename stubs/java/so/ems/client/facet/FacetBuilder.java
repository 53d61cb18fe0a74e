// Stand-in for the host's builder of the editor of a file property.
package so.ems.client.facet;

import javax.swing.table.TableCellEditor;

public interface FacetBuilder {

    TableCellEditor build();
}
