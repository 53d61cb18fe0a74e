// Stand-in for the host server's part that serves one kind of document.
package so.kernel.server;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

public interface BinderService {

    /** Answers a middle event, named as in the document's C_ interface; null when it is not one of this binder's. */
    DataSet middle(String event, Document doc, DataSet source);

    /** Carries out a final action on the document and returns the server's answer. */
    DataSet finalAction(Operation action, Document doc);

    /** Fills what the host sets on a document being opened, before its page binds. */
    default void init(Document doc) {
    }
}
