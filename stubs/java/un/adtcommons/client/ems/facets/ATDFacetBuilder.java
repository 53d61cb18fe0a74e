// Stand-in for the host's ATDFacetBuilder: the editor of an attached file's document type, a choice of a reference table's codes.
package un.adtcommons.client.ems.facets;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.table.TableCellEditor;

import so.ems.client.facet.FacetBuilder;
import so.kernel.client.FormatDictionary;
import so.kernel.core.HTModel;
import un.adtcommons.client.visual.AWVisualTemplate;

public class ATDFacetBuilder implements FacetBuilder {

    private final AWVisualTemplate page;
    private final String table;
    private final String format;

    /** The page's document gives the table (its first column: the code); the lookup format says what a choice shows. */
    public ATDFacetBuilder(AWVisualTemplate page, String table, String format) {
        this.page = page;
        this.table = table;
        this.format = format;
    }

    @Override
    public TableCellEditor build() {
        HTModel model = page.getDocument().htModel(table, 0);
        Map<String, String> shown = new LinkedHashMap<>();
        for (String[] r : model.rows()) {
            StringJoiner text = new StringJoiner(" - ");
            for (String c : FormatDictionary.getInstance().getLookupFormat(format)) text.add(model.getTable().value(r, model.getTable().column(c)));
            shown.put(model.getTable().value(r, 0), text.toString());
        }
        JComboBox<String> combo = new JComboBox<>(shown.keySet().toArray(new String[0]));
        combo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, shown.getOrDefault(value, ""), index, selected, focus);
            }
        });
        return new DefaultCellEditor(combo);
    }
}
