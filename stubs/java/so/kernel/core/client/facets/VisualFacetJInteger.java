// Stand-in for the host's VisualFacetJInteger: a whole-number column of a list table.
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.DataField;
import so.kernel.core.SubDataSet;

public class VisualFacetJInteger extends VisualFacetJTextField {

    public VisualFacetJInteger(SubDataSet list, JTextField editor) {
        super(list, editor);
    }

    @Override
    public Object cellValue(DataField field) {
        if (field != null && field.getContent() instanceof Number) return ((Number) field.getContent()).intValue();
        return super.cellValue(field);
    }
}
