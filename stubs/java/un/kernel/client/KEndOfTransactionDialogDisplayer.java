// Stand-in for the host's KEndOfTransactionDialogDisplayer: shows an end-of-transaction dialog and waits for it.
package un.kernel.client;

import so.kernel.client.KEndOfTransactionDialog;

public final class KEndOfTransactionDialogDisplayer {

    private KEndOfTransactionDialogDisplayer() {
    }

    public static void showKEndOfTransaction(KEndOfTransactionDialog dialog) {
        dialog.show();
    }
}
