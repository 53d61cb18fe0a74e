// Stand-in for the host kernel's event fired once the server has carried out a final action.
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class OperationDoneEvent extends KernelEvent {

    private final Operation finalAction;
    private final ServerEvent serverEvent;

    public OperationDoneEvent(Document document, Operation finalAction, ServerEvent serverEvent) {
        super(document, KernelEventConstants.OPERATION_DONE);
        this.finalAction = finalAction;
        this.serverEvent = serverEvent;
    }

    public Operation getFinalAction() {
        return finalAction;
    }

    public ServerEvent getServerEvent() {
        return serverEvent;
    }

    public Document getDocument() {
        return (Document) getSource();
    }
}
