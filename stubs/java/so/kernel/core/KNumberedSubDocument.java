// Stand-in for the host kernel's KNumberedSubDocument: a row of a numbered list.
package so.kernel.core;

import so.kernel.core.interfaces.DocumentInterface;

public class KNumberedSubDocument extends SubDocument implements DocumentInterface {

    private static final long serialVersionUID = 1L;

    /** A row with these fields. */
    public KNumberedSubDocument(String... fields) {
        for (String f : fields) add(f);
    }
}
