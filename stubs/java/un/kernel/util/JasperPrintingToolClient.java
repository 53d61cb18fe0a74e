// Stand-in for the host's client printing tool: the printing progress state and the display of a zipped PDF.
package un.kernel.util;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import so.kernel.client.DesktopMain;
import so.swing.KOptionPane;

public final class JasperPrintingToolClient {

    private static int lastId;
    private static int printing;
    private static byte[] lastPdf;

    private JasperPrintingToolClient() {
    }

    /** Starts printing (no dialog is shown here); returns its id. */
    public static synchronized int startPrintDialog() {
        printing = ++lastId;
        return printing;
    }

    public static synchronized void endPrintDialog(int id) {
        if (printing == id) printing = 0;
    }

    /** Whether a printing is started and not ended. */
    public static synchronized boolean isPrinting() {
        return printing != 0;
    }

    /** The PDF shown last, or null. */
    public static synchronized byte[] lastPdf() {
        return lastPdf;
    }

    /** Unzips the PDF and opens it in the system's viewer (else says in which file it is), and keeps it. */
    public static void showZippedPDFPrint(byte[] zippedPdf) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zippedPdf))) {
            zip.getNextEntry();
            byte[] pdf = zip.readAllBytes();
            synchronized (JasperPrintingToolClient.class) {
                lastPdf = pdf;
            }
            File file = File.createTempFile("print-", ".pdf");
            Files.write(file.toPath(), pdf);
            try {
                Desktop.getDesktop().open(file);
            } catch (IOException | UnsupportedOperationException e) {
                // No system viewer opens it (none installed, none for PDF, or no display at all).
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "The printed document is in " + file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
