// Stand-in for the host server's release-order report of an express declaration: a PDF written with PDFBox, zipped.
package so.kernel.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

final class ReleaseOrder {

    private ReleaseOrder() {
    }

    /** The release order of the stored declaration: office, registration, traders, manifest, items and taxes; a zip of one PDF. */
    static byte[] zipped(StoredDocument d) {
        DataSet data = d.data;
        DataSet ide = data.ds("IDE");
        DataSet reg = ide.ds("REG");
        List<String> lines = new ArrayList<>(List.of("RELEASE ORDER - EXPRESS DECLARATION",
                "Office: " + text(ide.ds("CUO"), "COD") + " " + text(ide.ds("CUO"), "NAM"),
                "Registration: " + text(reg, "SER") + " " + text(reg, "NBR") + " / " + text(reg, "YER") + " of " + text(reg, "DAT"),
                "Barcode: " + text(ide, "BAR"), "Status: " + d.status,
                "Declarant: " + text(data.ds("DEC"), "COD") + " " + text(data.ds("DEC"), "NAM"),
                "Consignee: " + text(data.ds("CMP").ds("CON"), "COD") + " " + text(data.ds("CMP").ds("CON"), "NAM"),
                "Model: " + text(data.ds("SAD"), "TYP") + " " + text(data.ds("SAD"), "PRC") + " " + text(data.ds("SAD"), "EXT") + " "
                        + text(data.ds("SAD"), "NAT"),
                "Manifest: " + text(data.ds("MAN"), "VOY") + " of " + text(data.ds("MAN"), "DAT"), "Items:"));
        KNumberedSubDataSet items = (KNumberedSubDataSet) data.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.at(i);
            DataSet tar = itm.ds("TAR");
            lines.add(i + ". " + text(itm, "WAYBILL") + ", " + text(tar.ds("HSC"), "NB1") + " " + text(tar.ds("HSC"), "NB2") + ", "
                    + text(tar, "DSC3") + ", origin " + text(tar, "ORG") + ", " + text(tar, "WGT") + " kg, " + text(itm.ds("CUS"), "VAL")
                    + " " + text(itm.ds("CUS"), "CUR"));
        }
        lines.add("Total taxes: " + text(data.ds("TAX"), "TOT"));
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(pdf, page)) {
                out.beginText();
                out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                out.setLeading(14);
                out.newLineAtOffset(40, 750);
                for (String line : lines) {
                    out.showText(line);
                    out.newLine();
                }
                out.endText();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pdf.save(bytes);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("release-order-" + d.id + ".pdf"));
                z.write(bytes.toByteArray());
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("release order " + d.id, e);
        }
    }

    /** The field's text on one line. */
    private static String text(DataSet ds, String field) {
        return ds.de(field).getString("").replaceAll("\\s+", " ");
    }
}
