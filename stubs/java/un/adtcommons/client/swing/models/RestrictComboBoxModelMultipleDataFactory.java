// Stand-in for the host's factory of lookup models restricted to a list of codes.
package un.adtcommons.client.swing.models;

import java.util.Arrays;
import java.util.List;

import so.kernel.core.Data;
import so.kernel.core.HTModel;

public final class RestrictComboBoxModelMultipleDataFactory {

    private RestrictComboBoxModelMultipleDataFactory() {
    }

    /** The model keeping only the rows whose key column holds one of the codes in data (a String[]). */
    public static HTModel getComponent(Data data, HTModel model, List<String> format, String keyColumn) {
        List<String> codes = Arrays.asList((String[]) data.getContent());
        int key = model.getTable().column(keyColumn);
        return model.restrict(r -> codes.contains(model.getTable().value(r, key)));
    }
}
