// Stand-in for the host's VisualFacetJDouble: a decimal-number column of a list table.
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.SubDataSet;

public class VisualFacetJDouble extends VisualFacetJTextField {

    public VisualFacetJDouble(SubDataSet list, JTextField editor) {
        super(list, editor);
    }
}
