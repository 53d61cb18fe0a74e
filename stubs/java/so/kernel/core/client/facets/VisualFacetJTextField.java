// Stand-in for the host's VisualFacetJTextField: a text column of a list table (the cell shows the field's text).
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJTextField implements VisualFacet {

    protected final SubDataSet list;
    protected final JTextField editor;

    public VisualFacetJTextField(SubDataSet list, JTextField editor) {
        this.list = list;
        this.editor = editor;
    }
}
