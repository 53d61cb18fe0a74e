// Stand-in for the host's ClientDocument: the base of a document's rule wiring, whose initRules the host calls.
package so.kernel.client;

import java.lang.reflect.Method;

import so.kernel.core.Document;
import un.adtcommons.client.visual.KVisualDocument;

public class ClientDocument {

    /** Calls the subclass's initRules(doc) (visual == null) or initRules(doc, visual). */
    public void callInitRules(Document doc, KVisualDocument visual) {
        for (Method m : getClass().getDeclaredMethods()) {
            if (!m.getName().equals("initRules")) continue;
            Class<?>[] p = m.getParameterTypes();
            try {
                m.setAccessible(true);
                if (visual == null && p.length == 1 && p[0].isInstance(doc)) m.invoke(this, doc);
                if (visual != null && p.length == 2 && p[0].isInstance(doc) && p[1].isInstance(visual)) m.invoke(this, doc, visual);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
