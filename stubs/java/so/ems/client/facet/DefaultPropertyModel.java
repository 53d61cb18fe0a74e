// Stand-in for the host's DefaultPropertyModel: the columns of a file list (properties, file name, progress).
package so.ems.client.facet;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;

public class DefaultPropertyModel {

    private static final String FILE_NAME = "File name";
    private static final String PROGRESS = "Progress";

    private final List<Object> columns = new ArrayList<>();

    public void addColumn(PropertyColumnWithVisualFacet column) {
        columns.add(column);
    }

    public void addFileNameColumn() {
        columns.add(FILE_NAME);
    }

    /** The transfer's progress: files are read at once here, so it shows done. */
    public void addProgressColumn() {
        columns.add(PROGRESS);
    }

    int size() {
        return columns.size();
    }

    /** The property column at that index, or null. */
    PropertyColumnWithVisualFacet property(int i) {
        Object c = columns.get(i);
        return c instanceof PropertyColumnWithVisualFacet ? (PropertyColumnWithVisualFacet) c : null;
    }

    String title(int i) {
        return property(i) != null ? property(i).title : (String) columns.get(i);
    }

    /** What column i shows for that file row. */
    Object value(int i, DataSet file) {
        if (property(i) != null) {
            DataField f = file.de(property(i).name);
            return f == null ? "" : f.getString("");
        }
        return columns.get(i) == FILE_NAME ? file.de("NAM").getString("") : "100%";
    }
}
