// Stand-in for the host's hidden-table connectors: rules filling fields from the reference-table row of a code.
package un.kernel.core.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.HTModel;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public final class KR_HTConnectorFactory {

    private KR_HTConnectorFactory() {
    }

    /**
     * A rule for a code field: finds the row whose column col (the key column) holds the code and
     * gives targets[i] the row's column columns[i] (null when the code is empty or unknown).
     */
    public static Rule getHTConnectorRule(Document doc, String table, int col, String keyColumn, Data[] targets,
            String[] columns) {
        return new Rule() {
            @Override
            protected void apply(KernelEvent e) {
                HTModel model = doc.htModel(table, col);
                String[] row = model == null ? null : model.find(e.getDataField().getString(""));
                for (int i = 0; i < targets.length; i++) {
                    ((DataField) targets[i]).tryToSetContent(
                            row == null ? null : model.getTable().value(row, model.getTable().column(columns[i])));
                }
            }
        };
    }
}
