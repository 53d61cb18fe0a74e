// Stand-in for the host's VisualFacetJCheckbox: a yes/no column of a list table (the cell renders as a check box).
package so.kernel.core.client.facets;

import javax.swing.JCheckBox;

import so.kernel.core.DataField;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJCheckbox implements VisualFacet {

    protected final SubDataSet list;
    protected final JCheckBox editor;

    public VisualFacetJCheckbox(SubDataSet list, JCheckBox editor) {
        this.list = list;
        this.editor = editor;
    }

    @Override
    public Object cellValue(DataField field) {
        return field != null && field.getBoolean(false);
    }

    @Override
    public Class<?> cellClass() {
        return Boolean.class;
    }
}
