// Stand-in for the host's client printing tool: the "printing" dialog and the display of a zipped PDF.
package un.kernel.util;

public final class JasperPrintingToolClient {

    private JasperPrintingToolClient() {
    }

    /** Opens the printing dialog; returns its id (no dialog is shown here). */
    public static int startPrintDialog() {
        return 0;
    }

    public static void endPrintDialog(int id) {
    }

    public static void showZippedPDFPrint(byte[] zippedPdf) {
        throw new UnsupportedOperationException("showing a printed document is not joined yet");
    }
}
