// Stand-in for the host kernel's event asking the desktop to open another document in an operation.
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class StartOperationEvent extends KernelEvent {

    public final String binder;
    public final String operation;
    public final DataSet keys;

    public StartOperationEvent(String binder, Document document, String operation, DataSet keys) {
        super(document, KernelEventConstants.START_OPERATION);
        this.binder = binder;
        this.operation = operation;
        this.keys = keys;
    }
}
