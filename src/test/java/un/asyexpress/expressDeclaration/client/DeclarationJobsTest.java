/*
 * Drives the express declaration window end to end through PageDriver, checking what the form
 * fills in, looks up and refuses after each user action. Each test stores any documents it needs
 * with ServerStandIn, opens a window, types into fields, clicks popup items or presses buttons,
 * and then reads the document's fields and the table row counts. The window, its document and its
 * three pages are held in fields that openNew sets, and the path helpers below read through them.
 * Documents are stored before the window opens because prefilling happens at open time.
 */
package un.asyexpress.expressDeclaration.client;

import static org.junit.jupiter.api.Assertions.*;
import static so.kernel.PageDriver.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DocumentWindow;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import so.swing.KOptionPane;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;

class DeclarationJobsTest {

    /**
     * Milliseconds in a day, used to put authorisation start and end dates a whole number of days
     * before or after NOW.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * One instant shared by every date in a test, so the expected end date formatted by day
     * matches what was stored.
     */
    private static final Date NOW = new Date();

    private DocumentWindow w;
    private D_expressDeclaration doc;
    private VP_expressDeclaration vp;
    private VP_Itm items;
    private VP_Waybills waybills;

    /**
     * Calls PageDriver's reset before every test, so each test begins from that reset state rather
     * than from what the previous test stored or typed.
     */
    @BeforeEach
    void resetServer() throws Exception {
        reset();
    }

    /**
     * Opens a window in New mode and caches its document and pages; tab 1 holds the items page and
     * tab 2 holds the waybills page. Every helper that reads doc needs this to have run first.
     */
    private void openNew() {
        w = open("expressDeclaration", "New", null);
        doc = (D_expressDeclaration) w.doc;
        vp = (VP_expressDeclaration) page(w);
        items = (VP_Itm) w.visual.getFormAtTabbedPane(1).getSelectedPage();
        waybills = (VP_Waybills) w.visual.getFormAtTabbedPane(2).getSelectedPage();
    }

    /** The field at the dotted path (made when absent). */
    static DataField at(DataSet ds, String path) {
        // The last segment is made with add and every earlier one is reached with seg. For
        // example, "IDE.CUO.COD" walks seg("IDE") and then seg("CUO"), and then adds "COD".
        String[] p = path.split("\\.");
        for (int i = 0; i < p.length - 1; i++) ds = ds.seg(p[i]);
        return ds.add(p[p.length - 1]);
    }

    private DataField at(String path) {
        return at(doc, path);
    }

    private String text(String path) {
        // An empty field reads as "", so assertions can compare with "" instead of checking for
        // null.
        return at(path).getString("");
    }

    private KNumberedSubDataSet list(String name) {
        // The cast lets tests use countDocuments and the 1-based at(n) row access on repeating
        // lists such as ITM, AVA_BOLS and SEL_BOLS.
        return (KNumberedSubDataSet) doc.ds(name);
    }

    private static void click(JPopupMenu menu, int item) {
        ((JMenuItem) menu.getComponent(item)).doClick();
    }

    /**
     * Sends a single BUTTON1 click at x = 5 and the given y straight to the component, without a
     * real mouse. The items test uses y = 5 on the table's grandparent and y = 30 on the table
     * itself.
     */
    private static void leftClick(Component c, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, y, 1, false, MouseEvent.BUTTON1));
    }

    private static void assertNumber(String expected, DataField field) {
        // Compares with BigDecimal.compareTo, so scale is ignored and "8.800" equals "8.8". An
        // empty field reads as "0".
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(field.getString("0"))), field.toString());
    }

    /** Stores an authorisation as the authorisation's submit leaves it (D_expressAuthorization paths). */
    static void storeAuthorisation(String id, String status, String declarant, String office, int year, String number,
            Date beg, Date end) {
        // Builds the document in memory and saves it with the given status, so New-mode prefilling
        // sees it as a stored authorisation. The account is "ACC-" plus the id, which lets an
        // assertion trace a table row back to the authorisation it came from.
        D_expressAuthorization a = new D_expressAuthorization();
        a.getKeys().de("INSTANCE_ID").tryToSetContent(id);
        at(a, "IDE.CUO.COD").tryToSetContent(office);
        at(a, "IDE.REG.YER").tryToSetContent(year);
        at(a, "IDE.REG.NBR").tryToSetContent(number);
        at(a, "IDE.REG.DAT").tryToSetContent(beg);
        at(a, "IDE.TYP.COD").tryToSetContent("T1");
        at(a, "IDE.ACC.NBR").tryToSetContent("ACC-" + id);
        // An account type of 1 is what later shows as "P" in the AUTS list and in AUT.ACC_TYP.
        at(a, "IDE.ACC.TYP").tryToSetContent(1);
        at(a, "DAT.BEG").tryToSetContent(beg);
        at(a, "DAT.END").tryToSetContent(end);
        at(a, "DEC.COD").tryToSetContent(declarant);
        at(a, "CONTACT.EMAIL").tryToSetContent("broker@example.org");
        StoredDocument s = new StoredDocument("expressAuthorization", id);
        // The status decides visibility. The tests store "Draft" next to "Submitted" to show that
        // only submitted authorisations are listed.
        s.status = status;
        s.date = new Date();
        s.data = a;
        ServerStandIn.getInstance().getStore().save(s);
    }

    private static String day(Date d) {
        // Gives the dd/MM/yyyy text that the form shows for dates, so stored Date values can be
        // compared with field strings.
        return new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    /**
     * Types office, voyage and date in that order. The manifest assertions that follow check the
     * state after the date, the last of the three, has been typed.
     */
    private void loadManifest(String office, String voyage, String date) {
        type(vp, at("IDE.CUO.COD"), office);
        type(vp, at("MAN.VOY"), voyage);
        type(vp, at("MAN.DAT"), date);
    }

    @Test
    void newDeclarationIsPrefilledWithTheDeclarantsValidAuthorisations() {
        // Of the five authorisations, only 1 (30 days old, ending in 300 days) and 2 (open-ended)
        // are counted. Authorisation 3 ended yesterday, 4 is a Draft and 5 belongs to DEC002,
        // which leaves the two rows asserted below.
        storeAuthorisation("1", "Submitted", "DEC001", "CUO01", 2026, "A-1", new Date(NOW.getTime() - 30 * DAY), new Date(NOW.getTime() + 300 * DAY));
        storeAuthorisation("2", "Submitted", "DEC001", "CUO02", 2025, "A-7", new Date(NOW.getTime() - 400 * DAY), null);
        storeAuthorisation("3", "Submitted", "DEC001", "CUO01", 2024, "A-3", new Date(NOW.getTime() - 800 * DAY), new Date(NOW.getTime() - DAY));
        storeAuthorisation("4", "Draft", "DEC001", "CUO01", 0, "", new Date(NOW.getTime() - DAY), null);
        storeAuthorisation("5", "Submitted", "DEC002", "CUO01", 2026, "B-1", new Date(NOW.getTime() - DAY), null);
        openNew();

        assertEquals("DEC001", text("DEC.COD"));
        assertFalse(at("DEC.COD").isEnabled());
        // The representative name filled in from the declarant.
        assertEquals("Amina Diallo", text("DEC.REP"));
        assertEquals(2, list("AUTS").countDocuments(), "valid submitted ones of the declarant");
        assertEquals(2, vp.getTableAuthorisations().getRowCount());
        // Row 1 is authorisation 1, which shows that its office, year, number, account type (P),
        // type and account are copied into the list.
        DataSet first = list("AUTS").at(1);
        assertEquals("CUO01*2026*A-1*P*T1*ACC-1", first.de("CUO_COD").getString("") + "*" + first.de("REG_YER").getString("") + "*"
                + first.de("REG_NBR").getString("") + "*" + first.de("ACC_TYP").getString("") + "*"
                + first.de("TYP").getString("") + "*" + first.de("ACC").getString(""));
        assertEquals(day(new Date(NOW.getTime() + 300 * DAY)), first.de("END").getString(""));
        // With more than one valid authorisation, none is copied into AUT until the user picks
        // one.
        assertEquals("", text("AUT.CUO_COD"), "two authorisations: none chosen");
    }

    @Test
    void authorisationIsChosenFromTheTableOrByItsReference() {
        storeAuthorisation("1", "Submitted", "DEC001", "CUO01", 2026, "A-1", new Date(NOW.getTime() - 30 * DAY), new Date(NOW.getTime() + 300 * DAY));
        storeAuthorisation("2", "Submitted", "DEC001", "CUO02", 2025, "A-7", new Date(NOW.getTime() - 400 * DAY), null);
        // Authorisations 2 and 3 share office CUO02, year 2025 and number A-7, so that reference
        // matches two documents.
        storeAuthorisation("3", "Submitted", "DEC001", "CUO02", 2025, "A-7", new Date(NOW.getTime() - 400 * DAY), null);
        openNew();

        // With no table row selected, popup item 0 only reports a message.
        click(vp.popupMenuAut, 0);
        assertEquals("No authorisation is selected", lastMessage());
        vp.getTableAuthorisations().setRowSelectionInterval(0, 0);
        click(vp.popupMenuAut, 0);
        assertEquals("CUO01", text("AUT.CUO_COD"));
        assertEquals(2026, at("AUT.REG_YER").getContent());
        assertEquals("ACC-1", text("AUT.ACC"));

        // An unknown number shows an error and also clears the office already filled in from the
        // table.
        type(vp, at("AUT.REG_NBR"), "A-404");
        assertEquals("Cannot find express authorisation", lastMessage());
        assertEquals("", text("AUT.CUO_COD"));

        // The three reference parts are typed one at a time. After the last one, the dates, type
        // and account type of authorisation 1 appear.
        type(vp, at("AUT.CUO_COD"), "CUO01");
        type(vp, at("AUT.REG_NBR"), "A-1");
        type(vp, at("AUT.REG_YER"), "2026");
        assertEquals(day(new Date(NOW.getTime() - 30 * DAY)), text("AUT.REG_DAT"));
        assertEquals(day(new Date(NOW.getTime() + 300 * DAY)), text("AUT.END"));
        assertEquals("T1", text("AUT.TYP"));
        assertEquals("P", text("AUT.ACC_TYP"));

        // The office and number are set directly, without typing, so only the typed year starts
        // the lookup, which then finds the duplicate reference and leaves AUT.BEG empty.
        at("AUT.CUO_COD").tryToSetContent("CUO02");
        at("AUT.REG_NBR").tryToSetContent("A-7");
        type(vp, at("AUT.REG_YER"), "2025");
        assertEquals("Express authorisation reference is not unique, contact customs administrator", lastMessage());
        assertNull(at("AUT.BEG").getContent());
    }

    @Test
    void officeOutsideTheUsersOfficesIsWarned() {
        openNew();
        // CUO03 brings a warning and also marks the field with an error.
        type(vp, at("IDE.CUO.COD"), "CUO03");
        assertEquals("Warning - You are not authorized to process declarations in this office ", lastMessage());
        assertNotNull(at("IDE.CUO.COD").getError());
        // Messages are cleared first, so the emptiness check below covers only the typing of
        // CUO02.
        KOptionPane.clearMessages();
        type(vp, at("IDE.CUO.COD"), "CUO02");
        assertTrue(KOptionPane.messages().isEmpty());
        assertEquals("Express Courier Clearance Centre", text("IDE.CUO.NAM"));
    }

    @Test
    void manifestIsFoundByOfficeVoyageAndDate() {
        openNew();
        // Voyage XA101 on 10/03/2026 lists three category 3 waybills as available, and none is
        // selected yet, so no items exist.
        loadManifest("CUO01", "XA101", "10/03/2026");
        assertEquals("09/03/2026", text("MAN.REG"));
        assertEquals("Shenzhen", text("MAN.LOD.NAM"));
        assertEquals(3, list("AVA_BOLS").countDocuments(), "the category 3 waybills");
        assertEquals(3, waybills.getTableWaybillsTmp().getRowCount());
        assertEquals("AWB1002", list("AVA_BOLS").at(2).de("REF").getString(""));
        assertEquals("Laptops and phones ", list("AVA_BOLS").at(1).ds("TAR").de("DSC3").getString(""));
        assertEquals(0, list("SEL_BOLS").countDocuments());
        assertEquals(0, list("ITM").countDocuments());

        // Changing only the date to 11/03/2026 finds no manifest, empties the available list and
        // marks the voyage field.
        type(vp, at("MAN.DAT"), "11/03/2026");
        assertEquals("Manifest not found", lastMessage());
        assertEquals(0, list("AVA_BOLS").countDocuments());
        assertNotNull(at("MAN.VOY").getError());

        // XA303 is still loaded (its registration date appears) even though it has no category 3
        // waybill.
        loadManifest("CUO01", "XA303", "12/03/2026");
        assertEquals("No waybills with cathegory 3 were found linked to this manifest", lastMessage());
        assertEquals("11/03/2026", text("MAN.REG"));
    }

    @Test
    void manifestByBarcodeWithOneWaybillSelectsItAndMakesItsItems() {
        openNew();
        type(vp, at("MAN.BAR"), "MAN404");
        assertEquals("Manifest not found", lastMessage());

        // A barcode match fills the office and voyage. Because that manifest has one waybill, the
        // waybill is moved straight to the selected list as base, and its consignee and item are
        // copied in.
        type(vp, at("MAN.BAR"), "MAN26000002");
        assertEquals("CUO02", text("IDE.CUO.COD"));
        assertEquals("XB202", text("MAN.VOY"));
        assertEquals(0, list("AVA_BOLS").countDocuments());
        DataSet bol = list("SEL_BOLS").at(1);
        assertTrue(bol.de("SELECTED").getBoolean(false) && bol.de("BASE").getBoolean(false));
        assertEquals("CON002", text("CMP.CON.COD"));
        assertFalse(at("CMP.CON.NAM").isEnabled());
        assertEquals(1, list("ITM").countDocuments());
        DataSet itm = list("ITM").at(1);
        assertEquals("AWB2001 64039900 00 FR Leather shoes CT", itm.de("WAYBILL").getString("") + " "
                + at(itm, "TAR.HSC.NB1").getString("") + " " + at(itm, "TAR.HSC.NB2").getString("") + " "
                + at(itm, "TAR.ORG").getString("") + " " + at(itm, "TAR.DSC3").getString("") + " " + at(itm, "PCK.COD").getString(""));
        // Read with assertNumber, so "8.800" matches however many decimals the weight field keeps.
        assertNumber("8.800", at(itm, "TAR.WGT"));
        assertEquals(1, items.getTableItems().getRowCount());
        assertNumber("1", at("TOT.BOL.NBR"));
        assertNumber("8.8", at("TOT.BOL.WGT"));
        assertNumber("4", at("TOT.BOL.PCK"));
        assertNumber("787148.4", at("TOT.BOL.CUS"));
        assertNumber("1", at("TOT.ITM.NBR"));
        assertEquals("CUO02", text("TPT.LOC"));
    }

    @Test
    void waybillsAreSelectedUnselectedAndTheTotalsFollow() {
        openNew();
        loadManifest("CUO01", "XA101", "10/03/2026");
        click(waybills.popupMenuAvailableBol, 0);
        assertEquals("No waybill is selected", lastMessage());

        ((KNumberedSubDataSet) list("AVA_BOLS").at(1).de("RATING").getContent()).at(2).de("INF").tryToSetContent("Description: ");
        waybills.getTableWaybillsTmp().setRowSelectionInterval(0, 0);
        click(waybills.popupMenuAvailableBol, 0);
        assertEquals("", at(list("ITM").at(2), "TAR.DSC3").getString(""), "a rating label with nothing after it");
        // The first move shifts the list, so row 0 now holds the next available waybill.
        waybills.getTableWaybillsTmp().setRowSelectionInterval(0, 0);
        click(waybills.popupMenuAvailableBol, 0);
        assertEquals(1, list("AVA_BOLS").countDocuments());
        assertEquals(2, waybills.getTableWaybills().getRowCount());
        assertEquals(3, list("ITM").countDocuments(), "two rating lines and one HS line");
        assertEquals("Box", at(list("ITM").at(3), "PCK.NAM").getString(""));
        assertEquals("61091000", at(list("ITM").at(3), "TAR.HSC.NB1").getString(""));
        assertNumber("2", at("TOT.BOL.NBR"));
        // The two selected waybills together weigh 16.5. Removing the second one later leaves
        // 12.5, so it weighed 4.
        assertNumber("16.5", at("TOT.BOL.WGT"));
        assertNumber("1527978.5", at("TOT.BOL.CUS"));
        assertEquals("", text("CMP.CON.COD"), "several waybills: traders left free");

        // Popup item 1 on the second selected row makes that waybill the base. Its consignee and
        // exporter are copied in, and BASE is cleared on the first one.
        waybills.getTableWaybills().setRowSelectionInterval(1, 1);
        click(waybills.popupMenuSelectedBol, 1);
        assertEquals("CON002", text("CMP.CON.COD"));
        assertEquals("EXP002", text("CMP.EXP.COD"));
        assertTrue(list("SEL_BOLS").at(2).de("BASE").getBoolean(false));
        assertFalse(list("SEL_BOLS").at(1).de("BASE").getBoolean(true));

        waybills.getTableWaybills().setRowSelectionInterval(1, 1);
        // Popup item 2 sends the waybill back to the available list and drops its items. With one
        // waybill left, the traders are not taken from it.
        click(waybills.popupMenuSelectedBol, 2);
        assertEquals(2, list("AVA_BOLS").countDocuments());
        assertEquals(2, list("ITM").countDocuments());
        assertNumber("1", at("TOT.BOL.NBR"));
        assertNumber("12.5", at("TOT.BOL.WGT"));
        assertNumber("3", at("TOT.BOL.PCK"));
        assertNumber("1200000", at("TOT.BOL.CUS"));
        assertEquals("", text("CMP.CON.COD"));

        // Clear all returns every waybill and removes every item.
        press(waybills, "Clear all");
        assertEquals(3, list("AVA_BOLS").countDocuments());
        assertEquals(0, list("SEL_BOLS").countDocuments());
        assertEquals(0, list("ITM").countDocuments());
        // Select all moves all three waybills and makes four items: two from rating lines, one
        // from an HS line and one default item for the third waybill. Its totals, 17 and
        // 1551978.5, set the third waybill at 0.5 weight and 24000 value.
        press(waybills, "Select all Waybills");
        assertEquals(0, list("AVA_BOLS").countDocuments());
        assertEquals(3, list("SEL_BOLS").countDocuments());
        assertEquals(4, list("ITM").countDocuments(), "rating, HS and a default item");
        assertEquals("Printed books", at(list("ITM").at(4), "TAR.DSC3").getString(""));
        assertNumber("3", at("TOT.BOL.NBR"));
        assertNumber("17", at("TOT.BOL.WGT"));
        assertNumber("6", at("TOT.BOL.PCK"));
        assertNumber("1551978.5", at("TOT.BOL.CUS"));
        assertNumber("4", at("TOT.ITM.NBR"));

        waybills.getTableWaybills().setRowSelectionInterval(0, 0);
        // Unselecting the first waybill removes only its two items, so "Printed books" moves from
        // row 4 to row 2.
        click(waybills.popupMenuSelectedBol, 2);
        assertEquals(2, list("ITM").countDocuments(), "only the unselected waybill's two items go");
        assertEquals("Printed books", at(list("ITM").at(2), "TAR.DSC3").getString(""));

        // Selecting all again keeps the two waybills still selected and brings the totals back to
        // 17 and 6, with no duplicated items.
        press(waybills, "Select all Waybills");
        assertEquals(0, list("AVA_BOLS").countDocuments());
        assertEquals(3, list("SEL_BOLS").countDocuments(), "the waybills selected before are kept");
        assertEquals(4, list("ITM").countDocuments());
        assertNumber("17", at("TOT.BOL.WGT"));
        assertNumber("6", at("TOT.BOL.PCK"));
    }

    @Test
    void itemIsCheckedAddedUpdatedAndDeleted() {
        openNew();
        type(vp, at("MAN.BAR"), "MAN26000002");
        w.visual.setSelectedForm(1);
        // Each row gives the field to type, its value and the message expected after pressing Add
        // Item. An optional fourth and fifth element set a second field first; for example,
        // supplementary unit NAR makes the quantity required.
        String[][] steps = {
            {null, null, "Waybill reference is required"},
            {"TMP.WAYBILL", "AWB9999", "Waybill reference cannot be used. Waybill does not exist or should be selected first"},
            {"TMP.WAYBILL", "AWB2001", "Commodity code is required"},
            {"TMP.TAR.HSC.NB1", "84713000", "National precision 2 is required"},
            {"TMP.TAR.HSC.NB2", "00", "Country of origin is required"},
            {"TMP.TAR.ORG", "CN", "Weight is required"},
            {"TMP.TAR.WGT", "3", "Supplementary units quantity is required", "TMP.TAR.SUP.COD", "NAR"},
            {"TMP.TAR.SUP.QTY", "5", "Package / Pieces code is required"},
            {"TMP.PCK.COD", "BX", "Package / Pieces number is required"},
            {"TMP.PCK.NBR", "2", "Customs value is required"},
            {"TMP.CUS.VAL", "300", "Currency for customs value is required"},
            {"TMP.CUS.CUR", "EUR", "Marks are required"},
            {"TMP.TAR.MRK", "M1", "Commercial description is required"}};
        for (String[] step : steps) {
            // A null field in the first row means Add Item is pressed on an empty form.
            if (step[0] != null) type(items, at(step[0]), step[1]);
            if (step.length > 3) type(items, at(step[3]), step[4]);
            press(items, "Add Item");
            assertEquals(step[2], lastMessage());
        }
        // The package and supplementary unit names follow their codes. No item is added yet,
        // because the last press still lacked a description.
        assertEquals("Box", text("TMP.PCK.NAM"));
        assertEquals("Number of articles", text("TMP.TAR.SUP.NAM"));
        assertEquals(1, list("ITM").countDocuments());

        // With the description typed, every check passes and the item is added as row 2 after the
        // barcode waybill's item.
        type(items, at("TMP.TAR.DSC3"), "Laptop");
        press(items, "Add Item");
        assertEquals(2, list("ITM").countDocuments());
        DataSet added = list("ITM").at(2);
        assertEquals("AWB2001 84713000 Box Number of articles Laptop", added.de("WAYBILL").getString("") + " "
                + at(added, "TAR.HSC.NB1").getString("") + " " + at(added, "PCK.NAM").getString("") + " "
                + at(added, "TAR.SUP.NAM").getString("") + " " + at(added, "TAR.DSC3").getString(""));
        assertEquals("84713000", items.getTableItems().getValueAt(1, 2));
        // A successful add clears the entry fields.
        assertNull(at("TMP.WAYBILL").getContent());

        // A click below the table rows keeps Update disabled, while a click on the second row
        // enables it and loads that item into the entry fields.
        leftClick(items.getTableItems().getParent().getParent(), 5);
        assertFalse(items.updateItem.isEnabled(), "a click below the rows");
        leftClick(items.getTableItems(), 30);
        assertTrue(items.updateItem.isEnabled(), "a click on the second row");
        items.updateItem.doClick();
        assertEquals("Laptop", text("TMP.TAR.DSC3"));
        type(items, at("TMP.TAR.DSC3"), "Notebook");
        press(items, "Update Item");
        assertEquals("Notebook", at(list("ITM").at(2), "TAR.DSC3").getString(""));
        assertEquals(2, list("ITM").countDocuments());

        items.getTableItems().setRowSelectionInterval(0, 0);
        // With answer 1 queued, the first delete leaves the count at 2. The repeated delete then
        // removes row 1, so the edited item becomes row 1.
        KOptionPane.answer(1);
        items.deleteItem.doClick();
        assertEquals(2, list("ITM").countDocuments());
        items.getTableItems().setRowSelectionInterval(0, 0);
        items.deleteItem.doClick();
        assertEquals(1, list("ITM").countDocuments());
        assertEquals("Notebook", at(list("ITM").at(1), "TAR.DSC3").getString(""));
    }

    @Test
    void itemMadeFromRatingLinesCarriesTheWaybillsMarks() {
        openNew();
        type(vp, at("MAN.BAR"), "MAN26000002");
        w.visual.setSelectedForm(1);
        // The first item was made from the barcode waybill's rating lines. Loading it shows the
        // waybill's marks, so updating it raises no "Marks are required" message.
        items.getTableItems().setRowSelectionInterval(0, 0);
        items.updateItem.doClick();
        assertEquals("TERANGA SHOES", text("TMP.TAR.MRK"));
        KOptionPane.clearMessages();
        press(items, "Update Item");
        assertEquals(List.of(), KOptionPane.messages());
    }

    @Test
    void itemsTableNumbersTheItemsAlsoAfterADelete() {
        openNew();
        loadManifest("CUO01", "XA101", "10/03/2026");
        press(waybills, "Select all Waybills");
        w.visual.setSelectedForm(1);
        // Select all makes four items, and deleting the second leaves three rows. Column 0 must
        // read 1 to 3 in order, with no gap left by the delete.
        items.getTableItems().setRowSelectionInterval(1, 1);
        items.deleteItem.doClick();
        assertEquals(3, items.getTableItems().getRowCount());
        for (int row = 0; row < 3; row++) assertEquals(String.valueOf(row + 1), String.valueOf(items.getTableItems().getValueAt(row, 0)));
    }

    @Test
    void commodityCodeIsPickedFromTheTariffAndNamesFollowTheirCodes() {
        openNew();
        // The queued answer 1 picks the tariff entry that fills both commodity code parts.
        KOptionPane.answer(1);
        lookup(items, at("TMP.TAR.HSC.NB1"));
        assertEquals("85171300", text("TMP.TAR.HSC.NB1"));
        assertEquals("00", text("TMP.TAR.HSC.NB2"));

        type(items, at("TMP.PCK.COD"), "CT");
        assertEquals("Carton", text("TMP.PCK.NAM"));
        // An unknown package code empties the name instead of keeping the last one.
        type(items, at("TMP.PCK.COD"), "ZZ");
        assertNull(at("TMP.PCK.NAM").getContent());
        type(items, at("TMP.TAR.SUP.COD"), "PR");
        assertEquals("Pair", text("TMP.TAR.SUP.NAM"));
    }

    @Test
    void tradersAreFoundUnknownOrSuspended() {
        // The property is set only while the window opens and is removed in finally, so later
        // tests open with the default declarant list.
        System.setProperty("standin.declarants", "DEC001,DEC002");
        try {
            openNew();
        } finally {
            System.clearProperty("standin.declarants");
        }
        assertTrue(at("DEC.COD").isEnabled(), "two declarants: the user chooses");
        // Each row gives the field prefix, a suspended code, the message shown, a valid code and
        // the name expected for it.
        String[][] traders = {
            {"DEC", "DEC002", "Declarant is suspended", "DEC001", "Sahel Express Brokers\n12 Avenue de la Gare, Capital City"},
            {"CMP.CON", "CON003", "Company is suspended", "CON001", "Baobab Electronics"},
            {"CMP.EXP", "DEC002", "Company is suspended", "EXP002", "Rhone Textile Export"}};
        for (String[] t : traders) {
            // An unknown code and a suspended one must give the same message.
            for (String code : new String[] {"XYZ999", t[1]}) {
                KOptionPane.clearMessages();
                type(vp, at(t[0] + ".COD"), code);
                assertEquals(t[2], lastMessage(), code + ": unknown and suspended alike");
            }
            type(vp, at(t[0] + ".COD"), t[3]);
            assertEquals(t[4], text(t[0] + ".NAM"));
            assertNull(at(t[0] + ".COD").getError());
        }
        assertEquals("77 Rue du Marche, Capital City", text("CMP.CON.ADD"));
        // Clearing the consignee code also empties its name and address.
        type(vp, at("CMP.CON.COD"), "");
        assertEquals("", text("CMP.CON.NAM") + text("CMP.CON.ADD"));
    }

    @Test
    void storedDeclarationIsViewedReadOnly() {
        // A minimal submitted declaration with one item is saved under id 7, and then opened in
        // View mode.
        D_expressDeclaration stored = new D_expressDeclaration();
        at(stored, "MAN.VOY").tryToSetContent("XA101");
        ((KNumberedSubDataSet) stored.ds("ITM")).at(1).de("WAYBILL").tryToSetContent("AWB1001");
        stored.getKeys().de("INSTANCE_ID").tryToSetContent("7");
        StoredDocument s = new StoredDocument("expressDeclaration", "7");
        s.status = "Submitted";
        s.date = new Date();
        s.data = stored;
        ServerStandIn.getInstance().getStore().save(s);

        w = open("expressDeclaration", "View", "7");
        doc = (D_expressDeclaration) w.doc;
        items = (VP_Itm) w.visual.getFormAtTabbedPane(1).getSelectedPage();
        assertEquals("XA101", text("MAN.VOY"));
        assertEquals(1, items.getTableItems().getRowCount());
        // In View mode the items table and the Update button are disabled.
        assertFalse(items.getTableItems().isEnabled());
        assertFalse(items.updateItem.isEnabled());
        assertEquals("", text("DEC.COD"), "not prefilled outside New");
        w.visual.setSelectedForm(1);
        // The release order print is offered because the stored status is "Submitted".
        assertTrue(doc.isVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE), "submitted: release order");
    }
}
