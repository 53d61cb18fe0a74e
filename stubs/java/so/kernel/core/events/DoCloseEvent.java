// Stand-in for the host kernel's event that closes a document's window.
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class DoCloseEvent extends KernelEvent {

    public DoCloseEvent(Document document) {
        super(document, KernelEventConstants.DO_CLOSE);
    }
}
