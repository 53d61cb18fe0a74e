// Stand-in for the host's DocumentRead_Item: a document the server read, with its type and data.
package so.kernel.core.rules;

import so.kernel.core.DataSet;

public class DocumentRead_Item {

    private final int type;
    private final DataSet dataSet;

    public DocumentRead_Item(int type, DataSet dataSet) {
        this.type = type;
        this.dataSet = dataSet;
    }

    public int getType() {
        return type;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
