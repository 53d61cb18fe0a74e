/*
 * Exercises the express declaration window's tax calculation, verification and final actions
 * (save, submit, modify, release, cancel, delete) against the server store and the printing
 * client. Each test resets the server and keeps the store's folder path. Declarations are built
 * either from manifest XA101 by selecting its first waybill, or through ready(), which types
 * MAN26000002 into the manifest barcode and sets the IM 4 4000 000 model. Submit tests first store
 * an authorisation with storeAuthorisation. Field paths such as "SAD.TYP" are resolved through
 * DeclarationJobsTest.at, and results are read from the last message, the stored status and the
 * text of the last PDF.
 */
package un.asyexpress.expressDeclaration.client;

import static org.junit.jupiter.api.Assertions.*;
import static so.kernel.PageDriver.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DocumentWindow;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import so.swing.KOptionPane;
import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.util.JasperPrintingToolClient;

class DeclarationFinalJobsTest {

    /**
     * One day in milliseconds, 86,400,000; the long literal keeps 300 * DAY (25,920,000,000) from
     * overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private DocumentWindow w;
    private D_expressDeclaration doc;
    private VP_expressDeclaration vp;
    /**
     * Kept so a test can write a file straight into the store's expressDeclaration folder.
     */
    private Path store;

    @BeforeEach
    void resetServer() throws Exception {
        // reset returns the store folder as a File, converted here to a Path.
        store = reset().toPath();
    }

    private void open(String operation, String id) {
        w = so.kernel.PageDriver.open("expressDeclaration", operation, id);
        doc = (D_expressDeclaration) w.doc;
        vp = (VP_expressDeclaration) page(w);
    }

    private DataField at(String path) {
        return DeclarationJobsTest.at(doc, path);
    }

    private KNumberedSubDataSet list(String name) {
        return (KNumberedSubDataSet) doc.ds(name);
    }

    /** Sets fields of the data set: path, value, path, value... */
    private static void set(DataSet ds, Object... pathsAndValues) {
        // Reads arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException at i + 1.
        // Values go through tryToSetContent, so passing null clears a field.
        for (int i = 0; i < pathsAndValues.length; i += 2) DeclarationJobsTest.at(ds, (String) pathsAndValues[i]).tryToSetContent(pathsAndValues[i + 1]);
    }

    private static void assertNumber(String expected, DataField field) {
        // compareTo ignores scale, so "4" matches a field holding 4.0; the field's text is
        // included in the failure message.
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(field.getString("0"))), field.getName() + "=" + field.getString(""));
    }

    private static StoredDocument stored(String id) {
        // Returns null once the declaration is deleted, which the delete test relies on.
        return ServerStandIn.getInstance().getStore().get("expressDeclaration", id);
    }

    private String id() {
        return doc.getKeys().de("INSTANCE_ID").getString("");
    }

    private void model() {
        set(doc, "SAD.TYP", "IM", "SAD.PRC", "4", "SAD.EXT", "4000", "SAD.NAT", "000");
    }

    /** Manifest XA101 with its first waybill AWB1001 selected: items 84713000 00 (2000 USD) and 85171300 00 (no value). */
    private void firstWaybillOfXA101() {
        // Office, voyage and date together pick the manifest, after which its waybills appear on
        // the page at tab 2.
        type(vp, at("IDE.CUO.COD"), "CUO01");
        type(vp, at("MAN.VOY"), "XA101");
        type(vp, at("MAN.DAT"), "10/03/2026");
        VP_Waybills waybills = (VP_Waybills) w.visual.getFormAtTabbedPane(2).getSelectedPage();
        // Row 0 is selected and popup item 0 moves that waybill into the declaration, bringing its
        // items with it.
        waybills.getTableWaybillsTmp().setRowSelectionInterval(0, 0);
        ((JMenuItem) waybills.popupMenuAvailableBol.getComponent(0)).doClick();
    }

    /** The declarant's one authorisation in force, A-1 of 2026 at that office, for that model with procedure 4. */
    private static void storeAuthorisation(String office, String model) {
        // The authorisation is built and saved directly in the store, with one REGIMES row for the
        // given model and procedure 4.
        DataSet a = new DataSet();
        a.put("REGIMES", new KNumberedSubDataSet(new KNumberedSubDocument()));
        a.put("TAR", new KNumberedSubDataSet(new KNumberedSubDocument()));
        set(((KNumberedSubDataSet) a.ds("REGIMES")).at(1), "SAD.TYP", model, "SAD.PRC", "4", "SAD.EXT", "", "SAD.NAT", "");
        set(a, "IDE.CUO.COD", office, "IDE.REG.YER", 2026, "IDE.REG.NBR", "A-1", "DAT.BEG", new Date(System.currentTimeMillis() - DAY),
                "DAT.END", new Date(System.currentTimeMillis() + 300 * DAY), "DEC.COD", "DEC001", "IDE.TYP.COD", "T1",
                "IDE.ACC.NBR", "ACC-1", "IDE.ACC.TYP", 1, "CONTACT.EMAIL", "broker@example.org", "IDE.REG.DAT", null);
        // Stored as Submitted, with dates from yesterday to 300 days ahead, so it is in force when
        // a submit runs.
        StoredDocument s = new StoredDocument("expressAuthorization", "1");
        s.status = "Submitted";
        s.date = new Date();
        s.data = a;
        ServerStandIn.getInstance().getStore().save(s);
    }

    /** A new declaration of manifest MAN26000002 (waybill AWB2001, one item of 1200 EUR), model IM 4 000. */
    private void ready() {
        // Each call opens a new window, so a second call makes a second declaration for the same
        // waybill.
        open("New", null);
        type(vp, at("MAN.BAR"), "MAN26000002");
        model();
    }

    private static String pdfText() throws Exception {
        // Try-with-resources closes the PDF once its text has been read.
        try (PDDocument pdf = Loader.loadPDF(JasperPrintingToolClient.lastPdf())) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    void taxesOfItemsOfTwoCodesAndCurrenciesAreMergedByTaxCode() {
        open("New", null);
        firstWaybillOfXA101();
        model();
        set(list("ITM").at(2), "TAR.HSC.NB1", "22042100", "TAR.SUP.COD", "LTR", "TAR.SUP.QTY", new BigDecimal(12), "CUS.VAL",
                new BigDecimal(300), "CUS.CUR", "EUR");
        press(vp, "Calculate taxes");
        KNumberedSubDataSet lines = (KNumberedSubDataSet) doc.ds("TAX").ds("LIN");
        StringBuilder b = new StringBuilder();
        // Tax lines are 1-based; six fields per line are joined with spaces, so the fee's empty
        // base shows as two spaces.
        for (int i = 1; i <= lines.countDocuments(); i++) {
            for (String f : new String[] {"COD", "BSE", "RAT", "AMT", "MOP", "TYP"}) b.append(lines.at(i).de(f).getString("")).append(' ');
        }
        assertEquals("CD 1200000 5 99357 1 A VAT 1200000 18 216000 1 A EXC 12.000 500 6000 1 S FEE  5000 5000 1 F ", b.toString(),
                "CD of 2000 USD at 600 and of 300 EUR at 655.957 merged; wine's excise per litre; the fee once");
        // The total is the sum of the line amounts: 99357 + 216000 + 6000 + 5000 = 326357.
        assertNumber("326357", doc.ds("TAX").de("TOT"));
        assertEquals(4, vp.getTableTaxes().getRowCount());

        set(list("ITM").at(2), "CUS.VAL", new BigDecimal("300.4"));
        // 0.4 EUR more customs value raises the expected total by 53, to 326410, so the merged CD
        // line is recomputed.
        press(vp, "Calculate taxes");
        assertNumber("326410", doc.ds("TAX").de("TOT"));

        set(list("ITM").at(2), "CUS.CUR", null);
        press(vp, "Calculate taxes");
        assertEquals("Currency for customs value is required for taxation in item 2", lastMessage());
        assertEquals(0, lines.countDocuments());
        assertNull(doc.ds("TAX").de("TOT").getContent());
    }

    @Test
    void taxationNeedsOfficeModelProcedureEachItemsDataAndItems() {
        open("New", null);
        firstWaybillOfXA101();
        // The office is cleared after the waybill was loaded, so the three header errors come
        // together in one message.
        at("IDE.CUO.COD").tryToSetContent(null);
        press(vp, "Calculate taxes");
        assertEquals("Office code is required for taxation\nDeclaration model is required for taxation\n"
                + "Declaration procedure is required for taxation", lastMessage());

        model();
        at("IDE.CUO.COD").tryToSetContent("CUO01");
        set(list("ITM").at(1), "TAR.HSC.NB1", "8471", "TAR.ORG", null, "TAR.WGT", null, "TAR.SUP.COD", "NAR", "CUS.VAL", null,
                "CUS.CUR", null);
        // Six item errors are joined, each ending in " in item 1", into one message.
        press(vp, "Calculate taxes");
        assertEquals(String.join(" in item 1\n", "Commodity code is required for taxation", "Country of origin is required for taxation",
                "Weight is required for taxation", "Supplementary units are required for taxation", "Customs value is required for taxation",
                "Currency for customs value is required for taxation") + " in item 1", lastMessage());

        // Both calls delete position 1: the second removes the item moved up by the first, leaving
        // no items.
        list("ITM").deleteDocument(1);
        list("ITM").deleteDocument(1);
        press(vp, "Calculate taxes");
        assertEquals("Items are empty, fill in at least one item", lastMessage());
    }

    @Test
    void verifyRefusesWithoutWaybillsSelectionOrItemsAndPastTheAuthorisedNumber() {
        open("New", null);
        // The checks come in order: a loaded waybill, a selected waybill, the authorised count,
        // then at least one item.
        assertFalse(w.verify());
        assertEquals("You need first to load at least one waybill", lastMessage());
        type(vp, at("IDE.CUO.COD"), "CUO01");
        type(vp, at("MAN.VOY"), "XA101");
        type(vp, at("MAN.DAT"), "10/03/2026");
        assertFalse(w.verify());
        assertEquals("You need to select at least one waybill", lastMessage());
        press(w.visual.getFormAtTabbedPane(2).getSelectedPage(), "Select all Waybills");
        // Limits a declaration to 2 waybills; cleared in finally so other tests see the default
        // even if the assertion fails.
        System.setProperty("Client.AW.Express.MaxAirWabillsNbr", "2");
        try {
            assertFalse(w.verify());
        } finally {
            System.clearProperty("Client.AW.Express.MaxAirWabillsNbr");
        }
        // Select all picked three waybills, one more than the limit of 2.
        assertEquals("Total selected waybills 3 exceeds total authorised waybills number per declaration 2", lastMessage());
        while (list("ITM").countDocuments() > 0) list("ITM").deleteDocument(1);
        assertFalse(w.verify());
        assertEquals("You must declare at least one item", lastMessage());
        assertNotNull(at("TOT.ITM.NBR").getError());
    }

    @Test
    void verifyReportsEveryItemErrorThenTheTotalsThenPassesWithNationalTotalsAndFlow() {
        ready();
        KNumberedSubDataSet items = list("ITM");
        // Item 2 receives item 1's data before item 1 is emptied, so each item shows different
        // errors and item 1's come first.
        items.at(2).copyFrom(items.at(1));
        set(items.at(1), "TAR.HSC.NB1", null, "TAR.HSC.NB2", null, "TAR.ORG", null, "TAR.WGT", new BigDecimal(-1), "TAR.SUP.COD", "NAR",
                "TAR.SUP.QTY", new BigDecimal(-1), "TAR.DSC3", null, "CUS.VAL", new BigDecimal(-1), "CUS.CUR", null, "INS.CUR", null,
                "FRG.VAL", null);
        set(items.at(2), "INS.VAL", null, "FRG.CUR", null);
        // Cleared so messages() holds only what this verify reports.
        KOptionPane.clearMessages();
        assertFalse(w.verify());
        assertEquals(List.of("Commodity code is required in item 1", "National precision 2 is required in item 1",
                "Country of origin is required in item 1", "Weight is required in item 1", "Supplementary units quantity is required in item 1",
                "Commercial description is required in item 1", "Customs value is required in item 1",
                "Currency for customs value is required in item 1", "Currency for insurance value is required in item 1",
                "Freight value is required in item 1", "Insurance value is required in item 2", "Currency for freight value is required in item 2"),
                KOptionPane.messages());

        // Deleting item 1 leaves the complete copy as the only item.
        items.deleteDocument(1);
        set(items.at(1), "TAR.WGT", new BigDecimal(20), "PCK.NBR", new BigDecimal(1), "CUS.VAL", new BigDecimal(1000), "INS.VAL",
                new BigDecimal(1), "FRG.VAL", new BigDecimal(1), "FRG.CUR", "EUR");
        KOptionPane.clearMessages();
        assertFalse(w.verify());
        // Item values in EUR are converted at 655.957: 1000 gives 655957.0 against the waybill's
        // 787148.4, and 1 gives 655.957.
        assertEquals(List.of("Total declared weight in items 20.0 exceeds total declared weight in selected waybill(s) 8.8",
                "Total declared packages in items 1.0 cannot be less than total declared packages in selected waybill(s) 4.0",
                "Total declared customs value in items 655957.0 cannot be less than total declared customs value in selected waybill(s) 787148.4",
                "Total declared insurance value in items 655.957 is less than total declared insurance value in selected waybill(s) 7871.48",
                "Total declared freight value in items 655.957 is less than total declared freight value in selected waybill(s) 39357.42"),
                KOptionPane.messages());

        set(items.at(1), "TAR.WGT", new BigDecimal("8.8"), "PCK.NBR", new BigDecimal(4), "CUS.VAL", new BigDecimal(1200), "INS.VAL",
                new BigDecimal(12), "FRG.VAL", new BigDecimal(60));
        // With 1200, 12 and 60 EUR the totals match the waybill: 1200 × 655.957 = 787148.4, 12
        // gives 7871.484 and 60 gives 39357.42.
        assertTrue(w.verify());
        assertNumber("787148.4", at("CUS.VAL"));
        assertNumber("7871.484", at("INS.VAL"));
        assertNumber("39357.42", at("FRG.VAL"));
        // After a pass the header values are shown in XOF, not in the items' EUR.
        assertEquals("XOF XOF XOF", at("CUS.CUR").getString("") + " " + at("INS.CUR").getString("") + " " + at("FRG.CUR").getString(""));
        assertNumber("8.8", at("TOT.ITM.WGT"));
        assertNumber("4", at("TOT.ITM.PCK"));
        assertEquals("I", at("SAD.FLW").getString(""));
        assertNumber("304117", doc.ds("TAX").de("TOT"));
    }

    @Test
    void eachFinalActionAsksForConfirmationAndARefusalStopsIt() {
        storeAuthorisation("CUO02", "IM");
        ready();
        // Final action code and the verb its confirmation question uses.
        String[][] asks = {{"257", "save"}, {"259", "submit"}, {"271", "save"}, {"269", "submit"}, {"265", "release goods for"},
            {"261", "cancel"}, {"263", "delete"}};
        for (String[] ask : asks) {
            // Action 271 and those after it need a stored draft, so the draft is saved and
            // retrieved first.
            if (ask[0].equals("271")) {
                assertTrue(w.runFinalAction(257));
                open("Retrieve", id());
            }
            // A refusing reply makes each action return false after its question is shown.
            KOptionPane.answer(1);
            assertFalse(w.runFinalAction(Integer.parseInt(ask[0])), ask[0]);
            assertTrue(lastMessage().startsWith("Do you really want to " + ask[1] + " this express declaration, date on "), lastMessage());
        }
        // Only the draft saved on the way exists, still in Draft status.
        assertEquals(1, ServerStandIn.getInstance().getStore().list("expressDeclaration").size());
        assertEquals("Draft", stored(id()).status);
    }

    @Test
    void draftIsSavedRetrievedModifiedReleasedCancelledAndDeleted() {
        ready();
        assertTrue(w.runFinalAction(257));
        assertEquals("Draft is saved", lastMessage());
        String id = id();
        assertEquals("Draft", stored(id).status);

        open("Retrieve", id);
        assertEquals("XB202", at("MAN.VOY").getString(""));
        // A draft has no release order to print, so the print operation is hidden.
        assertFalse(doc.isVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE), "a draft has no release order");
        set(list("ITM").at(1), "TAR.DSC3", "Leather boots");
        // Action code, expected message and the status the stored document and the window must
        // both show afterwards.
        Object[][] steps = {{271, "Modifications saved", "Draft"}, {265, "Immediate release is done", "Released"},
            {261, "Cancellation is donne", "Cancelled"}};
        for (Object[] step : steps) {
            assertTrue(w.runFinalAction((Integer) step[0]));
            assertEquals(step[1], lastMessage());
            assertEquals(step[2], stored(id).status);
            assertEquals(step[2], doc.getDocumentStatus());
        }
        // The edited description reaches the store through the modify step.
        assertEquals("Leather boots", DeclarationJobsTest.at(((KNumberedSubDataSet) stored(id).data.ds("ITM")).at(1), "TAR.DSC3").getString(""));

        byte[] before = JasperPrintingToolClient.lastPdf();
        KEndOfTransactionDialog.selectNext(true);
        KOptionPane.answer(0, 1);
        assertTrue(w.runFinalAction(263));
        assertEquals("Delete is done.", lastMessage());
        assertNull(stored(id));
        // The same PDF object as before means the delete printed nothing.
        assertSame(before, JasperPrintingToolClient.lastPdf(), "nothing stored to print");
        assertFalse(JasperPrintingToolClient.isPrinting());
        assertTrue(w.isClosed());
    }

    @Test
    void submitIsRefusedForAWaybillOfAnotherNatureAMasterOrOneReservedElsewhere() throws Exception {
        storeAuthorisation("CUO02", "IM");
        ready();
        DataSet bol = list("SEL_BOLS").at(1);
        set(bol, "BOL.NAT", "22");
        assertFalse(w.runFinalAction(259));
        assertEquals("Nature 22 for selected waybill AWB2001 is incompatible with SAD Model. Nature 23 is required.", lastMessage());
        set(bol, "BOL.NAT", "23", "BOL.TYP.COD", "741");
        assertFalse(w.runFinalAction(259));
        assertEquals("Selected waybill: AWB2001 is a master and cannot be used.", lastMessage());
        set(bol, "BOL.TYP.COD", "740");
        // With type 740 the draft is saved, which reserves AWB2001 for the declaration just
        // stored.
        assertTrue(w.runFinalAction(257));
        String first = id();

        ready();
        assertFalse(w.runFinalAction(259));
        // A second declaration for the same waybill is refused, and nothing more is stored.
        assertEquals("Selected waybill: AWB2001 is reserved by SAD: " + first, lastMessage());
        assertEquals(1, ServerStandIn.getInstance().getStore().list("expressDeclaration").size());

        // A one-byte file is written into the declaration folder; the test expects the submit to
        // stop with a server error naming the reservation rule.
        Files.write(store.resolve("expressDeclaration").resolve("9.ser"), new byte[] {1});
        assertFalse(w.runFinalAction(259), "the reservation check fails");
        assertEquals("System error: Server exception in rule un.asyexpress.expressDeclaration.client.rules.R_FinalWaybillReservationCheck", lastMessage());
    }

    @Test
    void submitIsRefusedForAnotherOfficeAnExpiredAuthorisationOrAModelNotAuthorised() {
        // The authorisation is stored for model EX while ready() declares IM, so the final check
        // fails on the model.
        storeAuthorisation("CUO02", "EX");
        ready();
        at("AUT.CUO_COD").tryToSetContent("CUO01");
        assertFalse(w.runFinalAction(259));
        assertEquals("Declaration office code: CUO02 is incompatible with authorisation office code CUO01", lastMessage());
        set(doc, "AUT.CUO_COD", "CUO02", "AUT.END", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - DAY)));
        assertFalse(w.runFinalAction(259));
        assertEquals("Authorisation has expired, select another one.", lastMessage());
        at("AUT.END").tryToSetContent(null);
        assertFalse(w.runFinalAction(259));
        assertEquals("You are not authorised to use this declaration model", lastMessage());
        assertTrue(ServerStandIn.getInstance().getStore().list("expressDeclaration").isEmpty());
    }

    @Test
    void submitRegistersTheDeclarationAndItsReleaseOrderIsPrinted() throws Exception {
        storeAuthorisation("CUO02", "IM");
        ready();
        KEndOfTransactionDialog.selectNext(true);
        // Replies given in advance: confirm the submit, then close the document at the end of the
        // transaction.
        KOptionPane.answer(0, KEndOfTransactionDialog.CLOSE_DOCUMENT);
        assertTrue(w.runFinalAction(259));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        List<String> messages = KOptionPane.messages();
        // The second-to-last message carries the registration; the last one tells where the
        // printed file is.
        assertEquals("Express declaration's sublission is successful\nOffice: CUO02\nRegistration: " + year + "/1\nDate: " + today,
                messages.get(messages.size() - 2));
        assertTrue(lastMessage().startsWith("The printed document is in "), "no viewer here: the user is told the file");
        assertTrue(w.isClosed(), "the transaction ends as chosen");
        // Series, number and barcode are joined with spaces and checked in one assertion.
        assertEquals("C 1 CUO02" + year + "C000001", at("IDE.REG.SER").getString("") + " " + at("IDE.REG.NBR").getString("") + " "
                + at("IDE.BAR").getString(""));
        String id = id();
        assertEquals("Submitted", stored(id).status);
        String pdf = pdfText();
        // The release order PDF must show the office, the registration and the waybill's item
        // line.
        for (String part : new String[] {"Office: CUO02", "Registration: C 1 / " + year + " of " + today, "AWB2001, 64039900 00, Leather shoes"}) {
            assertTrue(pdf.contains(part), part + " in " + pdf);
        }
        assertFalse(JasperPrintingToolClient.isPrinting());

        open("Retrieve", id);
        // Once submitted, the print operation is visible after retrieval.
        assertTrue(doc.isVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE));
        byte[] before = JasperPrintingToolClient.lastPdf();
        w.runCommand("PRINT_DIRECT_RELEASE");
        // A new PDF object shows the command printed again.
        assertNotSame(before, JasperPrintingToolClient.lastPdf());
        assertTrue(pdfText().contains("Registration: C 1 / " + year), pdfText());
        // Switching to another form keeps the print operation visible.
        w.visual.setSelectedForm(1);
        assertTrue(doc.isVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE));
    }
}
