// Stand-in for the host's VisualFacet: a binding between data and a Swing component; a table-column facet also says how its cells show.
package so.kernel.core;

public interface VisualFacet {

    /** The value a table cell of this column shows for that field (null field: the path is absent in the row). */
    default Object cellValue(DataField field) {
        return field == null ? "" : field.getString("");
    }

    /** The class of the values cellValue gives (Boolean renders as a check box). */
    default Class<?> cellClass() {
        return Object.class;
    }
}
