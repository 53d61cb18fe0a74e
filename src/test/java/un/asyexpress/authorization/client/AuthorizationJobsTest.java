/*
 * JUnit tests that drive a new or stored Express Authorisation through its page the way a user
 * does. Before each test a fresh store receives a configuration with two authorisation types, two
 * authorities and two declaration models, and then a New authorisation is opened against it.
 * Helpers address data fields by dotted path, type through the page so its field rules run, and
 * run final actions with the confirmation answers queued in KOptionPane. The standin.declarants
 * system property that some tests set is cleared after each test so it cannot leak into the next
 * one.
 */
package un.asyexpress.authorization.client;

import static org.junit.jupiter.api.Assertions.*;
import static so.kernel.PageDriver.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.ems.convertor.BigInt2BytesConvertor;
import so.kernel.client.DocumentWindow;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import so.swing.KOptionPane;
import so.swing.filelist.KFileList;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.configurator.D_expressConfigurator;

class AuthorizationJobsTest {

    private DocumentWindow w;
    private D_expressAuthorization doc;
    private VP_expressAuthorization vp;

    @BeforeEach
    void openNew() throws Exception {
        reset();
        D_expressConfigurator c = new D_expressConfigurator();
        // T1 is a closed type with renewal and T2 an open type without; the type choice test later
        // expects exactly these flags to be copied.
        row(c.ds("TYPES"), "COD", "T1", "DSC", "Courier", "OPEN", false, "RENEWAL", true);
        row(c.ds("TYPES"), "COD", "T2", "DSC", "Open courier", "OPEN", true, "RENEWAL", false);
        row(c.ds("AUTHORITIES"), "COD", "A1", "NAM", "Customs HQ", "EMAIL", "hq@customs.example", "SMS", "100");
        row(c.ds("AUTHORITIES"), "COD", "A2", "NAM", "Regional office", "EMAIL", "ro@customs.example", "SMS", "");
        // The inner row appends an empty model row and the outer call sets TYP in its SAD segment,
        // giving the two models IM and EX.
        row(row(c.ds("REGIMES")).ds("SAD"), "TYP", "IM");
        row(row(c.ds("REGIMES")).ds("SAD"), "TYP", "EX");
        // The configuration is saved before the page is opened, so the new authorisation is built
        // with these types, authorities and models.
        StoredDocument config = new StoredDocument("expressConfigurator", "1");
        config.date = new Date();
        config.data = c;
        ServerStandIn.getInstance().getStore().save(config);
        open("New", null);
    }

    @AfterEach
    void userSettings() {
        System.clearProperty("standin.declarants");
    }

    /** Appends a row to the list (or sets the fields of a segment) from name, value pairs. */
    private static DataSet row(DataSet list, Object... values) {
        // A numbered list gets a new row at rank count + 1; any other data set is filled in place.
        // Values come as name, value pairs, so ("COD", "T1", "DSC", "Courier") sets two fields.
        DataSet r = list instanceof KNumberedSubDataSet ? ((KNumberedSubDataSet) list).at(((KNumberedSubDataSet) list).countDocuments() + 1) : list;
        for (int i = 0; i < values.length; i += 2) r.add((String) values[i]).tryToSetContent(values[i + 1]);
        return r;
    }

    private void open(String operation, String id) {
        w = so.kernel.PageDriver.open("expressAuthorization", operation, id);
        doc = (D_expressAuthorization) w.doc;
        // The cast assumes the selected page is the authorisation page.
        vp = (VP_expressAuthorization) page(w);
    }

    private DataField f(String path) {
        // The dot is escaped because split takes a regular expression; "IDE.CUO.COD" walks IDE,
        // then CUO, and returns the COD field.
        String[] p = path.split("\\.");
        DataSet s = doc;
        for (int i = 0; i < p.length - 1; i++) s = s.ds(p[i]);
        return s.de(p[p.length - 1]);
    }

    private String s(String path) {
        return f(path).getString("");
    }

    private void set(String path, String text) {
        // Typing goes through the page's bound field so that the page's checks and fills on that
        // field run, unlike f(path).setString, which the tests use to change data without them.
        type(vp, f(path), text);
    }

    private KNumberedSubDataSet list(String name) {
        return (KNumberedSubDataSet) doc.ds(name);
    }

    private StoredDocument stored(String id) {
        return ServerStandIn.getInstance().getStore().get("expressAuthorization", id);
    }

    /** Office, authority, type T1, end date and one declaration model: what verification needs. */
    private void fill() {
        set("IDE.CUO.COD", "CUO01");
        set("IDE.ADM.CHOICE", "A1");
        set("IDE.TYP.CHOICE", "T1");
        set("DAT.END", "31/12/2030");
        set("TMP.REGIMES.TYP", "IM");
        // Verification refuses an authorisation without a declaration model, so fill adds one.
        press(vp, "Add Declaration Model");
    }

    /** Runs the final action, confirmed and then continued; returns the stored id. */
    private String run(int action) {
        // Queues answer 0 for the confirmation and answer 0 for the following question, before the
        // action asks them.
        KOptionPane.answer(0, 0);
        assertTrue(w.runFinalAction(action));
        // The stored id is read from the document's INSTANCE_ID key once the action has stored it.
        return doc.getKeys().de("INSTANCE_ID").getString("");
    }

    @Test
    void newAuthorisationIsPrefilledFromTheUser() {
        // Without the declarants property, the declarant code comes prefilled and locked.
        assertEquals("DEC001", s("DEC.COD"));
        assertFalse(field(vp, f("DEC.COD")).isEditable());
        assertEquals("Amina Diallo", s("DEC.REP"));
        assertEquals(2, choices(vp, f("IDE.CUO.COD")), "the user's offices CUO01 and CUO02");
        set("IDE.CUO.COD", "CUO02");
        assertEquals("Express Courier Clearance Centre", s("IDE.CUO.NAM"));
        assertEquals(5, choices(vp, f("TMP.REGIMES.TYP")), "the rows of the configured models IM and EX");

        // With the property set, the declarant is left empty and editable after reopening.
        System.setProperty("standin.declarants", "DEC001,DEC002");
        open("New", null);
        assertEquals("", s("DEC.COD"));
        assertTrue(field(vp, f("DEC.COD")).isEditable());
    }

    @Test
    void declarantAndBeneficiaryAreCheckedInTheTradersRegister() {
        System.setProperty("standin.declarants", "DEC001,DEC002");
        open("New", null);
        set("DEC.COD", "CON001");
        // The name field also carries the address on a second line.
        assertEquals("Baobab Electronics\n77 Rue du Marche, Capital City", s("DEC.NAM"));
        set("DEC.COD", "DEC999");
        assertEquals("Declarant code incorrect", lastMessage());
        // A rejected code keeps an error on the field besides showing the message.
        assertNotNull(f("DEC.COD").getError());
        set("DEC.COD", "DEC002");
        assertEquals("Declarant is suspended", lastMessage());
        set("DEC.COD", "");
        // Emptying the code empties the name it had filled.
        assertEquals("", s("DEC.NAM"));

        set("CMP.COD", "IMP100");
        assertEquals("Orchard Row Traders", s("CMP.NAM"));
        set("CMP.COD", "IMP999");
        assertEquals("Beneficiary code incorrect", lastMessage());
        assertNotNull(f("CMP.COD").getError());
    }

    @Test
    void authorityAndTypeChoicesFillFromTheConfiguration() {
        // Three entries for two configured authorities; an empty choice is also accepted and
        // clears the copied fields.
        assertEquals(3, choices(vp, f("IDE.ADM.CHOICE")));
        set("IDE.ADM.CHOICE", "A2");
        assertEquals("A2|Regional office|ro@customs.example|", s("IDE.ADM.COD") + "|" + s("IDE.ADM.NAM") + "|"
                + s("IDE.ADM.EMAIL") + "|" + s("IDE.ADM.SMS"));
        set("IDE.ADM.CHOICE", "A1");
        assertEquals("100", s("IDE.ADM.SMS"));
        set("IDE.ADM.CHOICE", "");
        assertEquals("", s("IDE.ADM.COD") + s("IDE.ADM.NAM") + s("IDE.ADM.EMAIL"));

        assertEquals(3, choices(vp, f("IDE.TYP.CHOICE")));
        set("IDE.TYP.CHOICE", "T2");
        assertEquals("T2|Open courier", s("IDE.TYP.COD") + "|" + s("IDE.TYP.DSC"));
        assertTrue(f("IDE.TYP.OPEN").getBoolean(false));
        // Each flag is read with the opposite default, so an unset field fails the assertion
        // instead of passing by accident.
        assertFalse(f("IDE.TYP.RENEWAL").getBoolean(true));
        set("IDE.TYP.CHOICE", "T1");
        assertFalse(f("IDE.TYP.OPEN").getBoolean(true));
        assertTrue(f("IDE.TYP.RENEWAL").getBoolean(false));
    }

    @Test
    void accountReferenceIsCheckedAndLockedForNoAccount() {
        set("IDE.ACC.TYP", "Credit");
        set("IDE.ACC.NBR", "CR-2003");
        assertEquals("Invalid deferred payment reference", lastMessage());
        assertNotNull(f("IDE.ACC.NBR").getError());
        set("IDE.ACC.NBR", "XX-0000");
        assertEquals("Invalid deferred payment reference", lastMessage(), "not in the register");
        // The log is cleared so that an empty log afterwards proves CR-2002 drew no message at
        // all.
        KOptionPane.clearMessages();
        set("IDE.ACC.NBR", "CR-2002");
        assertTrue(KOptionPane.messages().isEmpty());

        set("IDE.ACC.TYP", "");
        // Emptying the account type clears the reference and makes it read-only; choosing a type
        // unlocks it again.
        assertEquals("", s("IDE.ACC.NBR"));
        assertFalse(field(vp, f("IDE.ACC.NBR")).isEditable());
        set("IDE.ACC.TYP", "Prepayment");
        assertTrue(field(vp, f("IDE.ACC.NBR")).isEditable());
    }

    @Test
    void sciRowsAreAddedCheckedAndDeleted() {
        press(vp, "Add Sci");
        // Pressing Add with an empty code only shows the required-code message.
        assertEquals("Specific circumstance indicator code is required", lastMessage());
        set("TMP.SCI.COD", "A");
        set("TMP.SCI.DSC", "Postal and express consignments");
        press(vp, "Add Sci");
        assertEquals("A|Postal and express consignments", list("SCI").at(1).de("SCI_COD").getString("") + "|"
                + list("SCI").at(1).de("SCI_DSC").getString(""));
        assertEquals(1, vp.getTableSci().getRowCount());
        set("TMP.SCI.COD", "A");
        press(vp, "Add Sci");
        assertEquals("This code already exists in the list", lastMessage());
        // After a duplicate code is rejected, the code entry field is found empty.
        assertEquals("", s("TMP.SCI.COD"));

        ((JMenuItem) vp.popupMenuSci.getComponent(0)).doClick();
        // Deleting with no row selected only shows a message and removes nothing.
        assertEquals("No office is selected", lastMessage());
        vp.getTableSci().setRowSelectionInterval(0, 0);
        ((JMenuItem) vp.popupMenuSci.getComponent(0)).doClick();
        assertEquals(0, list("SCI").countDocuments());
    }

    @Test
    void commodityCodesArePickedFromTheTariffAddedAndDeleted() {
        press(vp, "Add Classification");
        assertEquals("Commodity code is required", lastMessage());
        // Queues answer 1 for the input dialog that the lookup opens, so a code is picked without
        // a user.
        KOptionPane.answer(1);
        lookup(vp, f("TMP.TAR.HSC"));
        String picked = s("TMP.TAR.HSC");
        // The picked commodity code is expected to have 10 characters.
        assertEquals(10, picked.length());
        press(vp, "Add Classification");
        assertEquals(picked, list("TAR").at(1).de("HSC").getString(""));
        set("TMP.TAR.HSC", picked);
        press(vp, "Add Classification");
        assertEquals("This code already exists in the list", lastMessage());
        // The duplicate is refused and the list keeps its single code.
        assertEquals(1, list("TAR").countDocuments());

        ((JMenuItem) vp.popupMenuHsc.getComponent(0)).doClick();
        assertEquals("No commodity code is selected", lastMessage());
        vp.getTableClassifications().setRowSelectionInterval(0, 0);
        ((JMenuItem) vp.popupMenuHsc.getComponent(0)).doClick();
        assertEquals(0, list("TAR").countDocuments());
    }

    @Test
    void declarationModelsAreAddedUpdatedAndDeleted() {
        press(vp, "Add Declaration Model");
        assertEquals("Declaration model is required", lastMessage());
        // setString bypasses the page, so PRC stays empty and the second check fires.
        f("TMP.REGIMES.TYP").setString("IM");
        press(vp, "Add Declaration Model");
        assertEquals("Declaration general procedure is required", lastMessage());

        f("TMP.REGIMES.TYP").setString("");
        set("TMP.REGIMES.TYP", "IM");
        // Typing the model through the page fills the general procedure with "4".
        assertEquals("4", s("TMP.REGIMES.PRC"));
        set("TMP.REGIMES.EXT", "4000");
        set("TMP.REGIMES.NAT", "100");
        press(vp, "Add Declaration Model");
        DataSet sad = list("REGIMES").at(1).ds("SAD");
        assertEquals("IM|4|4000|100", sad.de("TYP").getString("") + "|" + sad.de("PRC").getString("") + "|"
                + sad.de("EXT").getString("") + "|" + sad.de("NAT").getString(""));
        assertEquals("", s("TMP.REGIMES.TYP"));
        set("TMP.REGIMES.TYP", "IM");
        set("TMP.REGIMES.EXT", "4000");
        set("TMP.REGIMES.NAT", "100");
        press(vp, "Add Declaration Model");
        // The same four codes are refused, and the list stays at one row.
        assertEquals("This combination already exists in the list", lastMessage());
        assertEquals(1, list("REGIMES").countDocuments());

        vp.getTableRegimes().setRowSelectionInterval(0, 0);
        ((JMenuItem) vp.popupMenuRegime.getComponent(0)).doClick();
        assertEquals("100", s("TMP.REGIMES.NAT"));
        set("TMP.REGIMES.NAT", "000");
        press(vp, "Update Declaration Model");
        // sad is the row's own segment, so it shows the update without being read again.
        assertEquals("000", sad.de("NAT").getString(""));
        assertEquals("", s("TMP.REGIMES.TYP"));

        vp.getTableRegimes().clearSelection();
        ((JMenuItem) vp.popupMenuRegime.getComponent(1)).doClick();
        assertEquals("No declaration model is selected", lastMessage());
        vp.getTableRegimes().setRowSelectionInterval(0, 0);
        ((JMenuItem) vp.popupMenuRegime.getComponent(1)).doClick();
        assertEquals(0, list("REGIMES").countDocuments());
    }

    @Test
    void attachedFileWithItsTypeIsKeptWithTheStoredAuthorisation() throws Exception {
        File pdf = Files.createTempFile("invoice", ".pdf").toFile();
        // The bytes include a zero and a negative value, so the round trip through the store is
        // checked beyond plain text.
        byte[] bytes = {0, 7, -1, 37};
        Files.write(pdf.toPath(), bytes);
        KFileList files = find(vp, KFileList.class, l -> true);
        // Queues the file that the file chooser will return when Add file is pressed.
        KOptionPane.nextFile(pdf);
        find(files, JButton.class, b -> b.getText().equals("Add file")).doClick();
        JTable table = files.getTable();
        assertEquals(1, table.getRowCount());
        table.editCellAt(0, 0);
        ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("N380");
        assertEquals("N380", table.getValueAt(0, 0));

        fill();
        String id = run(257);
        // FLP holds a numbered list of files; the stored content is compared with what
        // BigInt2BytesConvertor makes of the same bytes.
        DataSet file = ((KNumberedSubDataSet) stored(id).data.de("FLP").getContent()).at(1);
        assertEquals(pdf.getName(), file.de("NAM").getString(""));
        assertEquals(BigInt2BytesConvertor.INSTANCE.toData(bytes), file.de("BYT").getContent());
        assertEquals("N380", file.de("Code").getString(""));
    }

    @Test
    void verifyBlocksWithoutModelAndFlagsMissingFields() {
        set("IDE.ACC.TYP", "Credit");
        // Action 257 fails without a model, shows the model message and flags each missing field
        // in the same pass.
        assertFalse(w.runFinalAction(257));
        assertEquals("You need to define at least one declaration model", lastMessage());
        for (String path : new String[] {"IDE.ADM.CHOICE", "IDE.TYP.CHOICE", "DAT.END", "IDE.ACC.NBR"}) {
            assertNotNull(f(path).getError(), path);
        }
        // A failed verification stores nothing.
        assertTrue(ServerStandIn.getInstance().getStore().list("expressAuthorization").isEmpty());

        set("IDE.TYP.CHOICE", "T2");
        set("IDE.ACC.TYP", "");
        // The error is cleared by hand so that the assertion below shows that verify did not set
        // it again.
        f("DAT.END").setError(null);
        assertFalse(w.verify());
        assertNull(f("DAT.END").getError(), "an open type needs no end date");
        assertNull(f("IDE.ACC.NBR").getError());

        System.setProperty("standin.declarants", "DEC002");
        open("New", null);
        w.verify();
        // A prefilled declarant is also checked by verify, not only one typed by the user.
        assertTrue(KOptionPane.messages().contains("Declarant is suspended"), "the prefilled declarant is checked too");
        assertNotNull(f("DEC.COD").getError());
    }

    @Test
    void draftIsStoredRetrievedSavedAndSubmitted() {
        fill();
        // Answer 1 refuses the confirmation, so the action returns false and stores nothing.
        KOptionPane.answer(1);
        assertFalse(w.runFinalAction(257), "refused confirmation");
        String id = run(257);
        assertTrue(KOptionPane.messages().contains("Draft is saved"));
        // Action 257 stores the authorisation with the Draft status and the declarant's name and
        // address.
        assertEquals("Draft", stored(id).status);
        assertEquals("Sahel Express Brokers\n12 Avenue de la Gare, Capital City", stored(id).data.ds("DEC").de("NAM").getString(""));

        open("Retrieve", id);
        assertEquals("CUO01", s("IDE.CUO.COD"));
        assertEquals("T1", s("IDE.TYP.COD"));
        set("CONTACT.EMAIL", "ops@example.org");
        run(258);
        assertEquals("Modifications saved", lastMessage());
        // Action 258 saves the changes and keeps the Draft status.
        assertEquals("Draft", stored(id).status);
        assertEquals("ops@example.org", stored(id).data.ds("CONTACT").de("EMAIL").getString(""));

        run(282);
        assertEquals("Authorisation submitted", lastMessage());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The first submission of the year gets number 1, and the bar code joins office, year and
        // the number padded to six digits, such as CUO01 + year + 000001.
        assertEquals(year + "/1", s("IDE.REG.YER") + "/" + s("IDE.REG.NBR"));
        assertNotNull(f("IDE.REG.DAT").getContent());
        assertEquals("CUO01" + year + "000001", vp.Lbl_BarCode.getCode());
        assertEquals("Submitted", stored(id).status);
        assertEquals("1", stored(id).data.ds("IDE").ds("REG").de("NBR").getString(""));

        open("New", null);
        fill();
        // Confirms with answer 0 and gives answer 1 to the next question; the window then closes
        // after the action.
        KOptionPane.answer(0, 1);
        assertTrue(w.runFinalAction(260));
        assertTrue(w.isClosed());
        // The second submission gets number 2.
        assertEquals("2", s("IDE.REG.NBR"));
        assertEquals(2, ((KNumberedSubDataSet) so.kernel.PageDriver.open("expressDeclaration", "New", null).doc.ds("AUTS"))
                .countDocuments(), "both submitted authorisations are offered to the declarant's declarations");
    }

    @Test
    void statusActionsAskForConfirmationAndChangeTheStoredStatus() {
        fill();
        String id = run(257);
        // Each row holds the action id, words of its confirmation question, the stored status it
        // sets and its final message; the last row submits again.
        Object[][] actions = {{261, "cancel", "Cancelled", "Cancellation is donne"}, {262, "accept", "Accepted", "Authorisation accepted"},
                {264, "submit this request of information", "Information requested", "Information submitted"},
                {265, "reject", "Rejected", "Authorisation rejected"}, {267, "extend", "Extended", "Extension is done"},
                {268, "suspend", "Suspended", "Suspension is done"}, {263, "submit this express", "Submitted", "Authorisation submitted"}};
        for (Object[] a : actions) {
            // Each action starts from a fresh Retrieve; a refused confirmation is checked first to
            // leave the stored status unchanged.
            open("Retrieve", id);
            KOptionPane.answer(1);
            assertFalse(w.runFinalAction((Integer) a[0]));
            assertTrue(lastMessage().startsWith("Do you really want to " + a[1]), lastMessage());
            assertNotEquals(a[2], stored(id).status);
            run((Integer) a[0]);
            assertEquals(a[2], stored(id).status);
            assertEquals(a[3], lastMessage());
        }
    }

    @Test
    void viewOpensReadOnly() {
        fill();
        String id = run(257);
        open("View", id);
        // A viewed authorisation offers no final actions.
        assertTrue(w.getFinalActions().isEmpty());
        assertTrue(field(vp, f("IDE.TYP.COD")).isVisible());
        // In View the type shows as its stored code, not as the choice list.
        assertFalse(field(vp, f("IDE.TYP.CHOICE")).isVisible());
        assertEquals("T1", s("IDE.TYP.COD"));
        set("CONTACT.EMAIL", "changed@example.org");
        // Typing into a field has no effect in View.
        assertEquals("", s("CONTACT.EMAIL"));
        f("TMP.SCI.COD").setString("A");
        press(vp, "Add Sci");
        // Add Sci leaves the list empty in View.
        assertEquals(0, list("SCI").countDocuments());
    }

    @Test
    void exportedXmlImportsIntoANewAuthorisation() throws Exception {
        fill();
        set("CMP.COD", "IMP100");
        set("TMP.SCI.COD", "B");
        press(vp, "Add Sci");
        set("TMP.TAR.HSC", "8471300000");
        press(vp, "Add Classification");
        set("INF1", "Weekly flights");
        File xml = Files.createTempFile("authorisation", ".xml").toFile();
        KOptionPane.nextFile(xml);
        // The export writes to the queued file; the exported document is kept to compare with the
        // import.
        w.runCommand("EXP_XML");
        D_expressAuthorization exported = doc;

        open("New", null);
        KOptionPane.nextFile(xml);
        w.runCommand("IMP_XML");
        // Each listed part is compared by its string form; INF1 and the authority code are checked
        // on their own below.
        for (String part : new String[] {"IDE", "DAT", "DEC", "CMP", "SCI", "TAR", "REGIMES"}) {
            assertEquals(exported.ds(part).toString(), doc.ds(part).toString(), part);
        }
        assertEquals("Weekly flights", s("INF1"));
        assertEquals("A1", s("IDE.ADM.COD"));
    }
}
