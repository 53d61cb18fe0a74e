// Stand-in for the host server's stored document: its data, status and registration.
package so.kernel.server;

import java.io.Serializable;
import java.util.Date;

import so.kernel.core.DataSet;

public class StoredDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String binder;
    public final String id;
    public String status;
    public Date date;
    public DataSet data;

    public StoredDocument(String binder, String id) {
        this.binder = binder;
        this.id = id;
    }

    @Override
    public String toString() {
        return id + "  " + (status == null ? "" : status) + "  " + (date == null ? "" : date);
    }
}
