// Stand-in for the host's rule base class of the project's rules: error marking on fields.
package un.kernel.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.swing.KOptionPane;

public abstract class Rule extends so.kernel.core.Rule {

    /** Several destinations that take one message together. */
    static final class DestinationList implements MessageDestination {
        final List<MessageDestination> list;

        DestinationList(MessageDestination[] list) {
            this.list = Arrays.asList(list);
        }
    }

    protected MessageDestination getList(MessageDestination[] list) {
        return new DestinationList(list);
    }

    /** Marks the destination's fields with the message and shows it; an error found by a document verification refuses it. */
    protected void setError(MessageDestination dest, String message) {
        if (applying != null && applying.getID() == KernelEventConstants.DOCUMENT_VERIFY) applying.consume();
        for (DataField f : fields(dest)) f.setError(message);
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
    }

    protected void setError(MessageDestination dest, String message, KernelEvent e) {
        setError(dest, message);
    }

    protected void setError(MessageDestination dest, String message, MessageDestination focus, int eventId) {
        setError(dest, message);
    }

    protected void setError(MessageDestination dest, String message, MessageDestination focus, KernelEvent e) {
        setError(dest, message);
    }

    private static List<DataField> fields(MessageDestination dest) {
        List<DataField> out = new ArrayList<>();
        if (dest instanceof DataField) out.add((DataField) dest);
        if (dest instanceof DestinationList) {
            for (MessageDestination d : ((DestinationList) dest).list) out.addAll(fields(d));
        }
        return out;
    }
}
