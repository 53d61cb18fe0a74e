// Stand-in for the host's access to the reference-data verifier of a document.
package un.kernel.core;

import so.kernel.core.Document;

public final class VerifierDelegator {

    private static final ArefHTCompatible VERIFIER = new ArefHTCompatible();

    private VerifierDelegator() {
    }

    public static ArefHTCompatible getVerifier(Document doc) {
        return VERIFIER;
    }
}
