// Stand-in for the host kernel's event fired before a final action sends the document.
package so.kernel.core.events;

import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class PrepareDocumentToSendEvent extends KernelEvent {

    private final Operation operation;

    public PrepareDocumentToSendEvent(Object document, Operation operation) {
        super(document, KernelEventConstants.FINAL_ACTION_REQUESTED);
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}
