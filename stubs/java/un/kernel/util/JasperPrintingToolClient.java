// Stand-in for the host's client printing tool: the printing progress state and the display of a zipped PDF.
package un.kernel.util;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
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

    /** The PDF shown last (headless: what would have been shown), or null. */
    public static synchronized byte[] lastPdf() {
        return lastPdf;
    }

    /** Unzips the PDF and opens it in the system's viewer (else says in which file it is); headless, only keeps it. */
    public static void showZippedPDFPrint(byte[] zippedPdf) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zippedPdf))) {
            zip.getNextEntry();
            byte[] pdf = zip.readAllBytes();
            synchronized (JasperPrintingToolClient.class) {
                lastPdf = pdf;
            }
            if (GraphicsEnvironment.isHeadless()) return;
            File file = File.createTempFile("print-", ".pdf");
            Files.write(file.toPath(), pdf);
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
            } else {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "The printed document is in " + file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
