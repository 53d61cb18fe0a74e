// Stand-in for the host's VisualFacetBigDecimal: a number column of a list table shown with a decimal format.
package so.kernel.core.client.facets;

import java.math.BigDecimal;

import javax.swing.JTextField;

import so.kernel.core.DataField;
import so.kernel.core.SubDataSet;
import so.kernel.core.format.BigDecimalFormat;

public class VisualFacetBigDecimal extends VisualFacetJTextField {

    private final BigDecimalFormat format;

    public VisualFacetBigDecimal(SubDataSet list, JTextField editor, BigDecimalFormat format) {
        super(list, editor);
        this.format = format;
    }

    @Override
    public Object cellValue(DataField field) {
        if (field == null || field.getContent() == null || format == null) return super.cellValue(field);
        Object c = field.getContent();
        try {
            BigDecimal n = c instanceof BigDecimal ? (BigDecimal) c : new BigDecimal(field.getString("").trim());
            return format.format(n);
        } catch (NumberFormatException e) {
            return field.getString("");
        }
    }
}
