/*
 * Drives the express configurator page through its UI helpers to check list editing, field checks,
 * verification and the final actions against the server store. Each test starts from a reset
 * server and a fresh "New" window. Helpers type into the TMP entry fields and press the page's
 * buttons, and the tests then read the document's numbered lists and the last message shown.
 * KOptionPane.answer is called before a final action or lookup to give the replies its dialogs
 * receive. Stored configurations are read back from the server store to check what Create and
 * Update wrote.
 */
package un.asyexpress.configurator.client;

import static org.junit.jupiter.api.Assertions.*;
import static so.kernel.PageDriver.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DocumentWindow;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import so.swing.KOptionPane;
import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.ExpressConfig;

class ConfiguratorJobsTest {

    /**
     * Window, document and page of the latest open call; each open replaces all three, so every
     * helper acts on the most recently opened window.
     */
    private DocumentWindow w;
    private D_expressConfigurator doc;
    private VP_expressConfigurator vp;

    @BeforeEach
    void openNew() throws Exception {
        // The server is reset before opening; later tests rely on this when they expect the store
        // to hold no configuration.
        reset();
        open("New");
    }

    private void open(String operation) {
        open(operation, null);
    }

    private void open(String operation, String id) {
        // Written in full because an unqualified open here would resolve to this class's own
        // overloads.
        w = so.kernel.PageDriver.open("expressConfigurator", operation, id);
        doc = (D_expressConfigurator) w.doc;
        vp = (VP_expressConfigurator) page(w);
    }

    private KNumberedSubDataSet list(String name) {
        // Cast so countDocuments and at are available; positions are 1-based, so at(1) is the row
        // shown as table row 0.
        return (KNumberedSubDataSet) doc.ds(name);
    }

    private DataSet tmp(String name) {
        // The TMP entry fields are what the Add buttons read; the tests expect them emptied after
        // a successful add.
        return doc.ds("TMP").ds(name);
    }

    private void click(JMenuItem item) {
        item.doClick();
    }

    /**
     * With an empty or duplicate code the press adds nothing and only leaves a message, as the
     * first office test checks.
     */
    private void addOffice(String code) {
        type(vp, tmp("OFFICES").de("COD"), code);
        press(vp, "Add Office");
    }

    private void addModel(String model) {
        type(vp, tmp("REGIMES").de("TYP"), model);
        press(vp, "Add Declaration Model");
    }

    private void addType(String code, String description) {
        type(vp, tmp("TYPES").de("COD"), code);
        type(vp, tmp("TYPES").de("DSC"), description);
        press(vp, "Add Authorization Type");
    }

    private void addAuthority(String code, String name, String email) {
        type(vp, tmp("AUTHORITIES").de("COD"), code);
        type(vp, tmp("AUTHORITIES").de("NAM"), name);
        type(vp, tmp("AUTHORITIES").de("EMAIL"), email);
        press(vp, "Add Authority");
    }

    /** A configuration that passes verification, stored by Create. */
    private String createConfiguration() {
        // One entry in each of the four lists, because verification refuses Create without a
        // model, a type and an authority.
        addOffice("CUO01");
        addModel("IM");
        addType("T1", "Courier");
        addAuthority("A1", "Customs HQ", "hq@customs.example");
        // Replies for the dialogs shown by the final action below, given before it runs.
        KOptionPane.answer(0, 1);
        // 257 is the final action the test expects to verify and store the configuration; it
        // returns false when refused.
        assertTrue(w.runFinalAction(257));
        // The instance id read here is what open("Update", id) and open("View", id) later use.
        return doc.getKeys().de("INSTANCE_ID").getString("");
    }

    @Test
    void officeIsAddedWithItsNameAndChecked() {
        addOffice("CUO01");
        assertEquals(1, list("OFFICES").countDocuments());
        assertEquals("CUO01", list("OFFICES").at(1).de("COD").getString(""));
        // The name is filled in from the code alone, since only COD was typed.
        assertFalse(list("OFFICES").at(1).de("NAM").getString("").isEmpty());
        // The entry field is cleared after the add, ready for the next code.
        assertEquals("", tmp("OFFICES").de("COD").getString(""));

        // A second add of the same code is refused, and a press with the emptied field gives the
        // required-code message; the count stays 1.
        addOffice("CUO01");
        assertEquals("This code already exists in the list", lastMessage());
        press(vp, "Add Office");
        assertEquals("Office code is required", lastMessage());
        assertEquals(1, list("OFFICES").countDocuments());
    }

    @Test
    void officeOutsideTheUsersOfficesIsWarned() {
        // Typing alone, without pressing Add, already checks the code and marks the field with an
        // error.
        type(vp, tmp("OFFICES").de("COD"), "CUO03");
        assertEquals("Warning - You are not authorized to process declarations in this office ", lastMessage());
        assertNotNull(tmp("OFFICES").de("COD").getError());

        KOptionPane.clearMessages();
        // The lower-case code passes with no message at all, so the check does not reject lower
        // case.
        type(vp, tmp("OFFICES").de("COD"), "cuo02");
        assertTrue(KOptionPane.messages().isEmpty());
    }

    @Test
    void leavingTheEmptiedOfficeFieldChecksNothing() {
        addOffice("CUO01");
        KOptionPane.clearMessages();
        // Leaving the field empty must raise neither the warning nor any other message.
        type(vp, tmp("OFFICES").de("COD"), "");
        assertEquals(List.of(), KOptionPane.messages());
    }

    @Test
    void allOfficesAreAddedAndOneDeleted() {
        // CUO02 is added first, yet after Add All the test expects four rows with CUO01 in
        // position 1.
        addOffice("CUO02");
        press(vp, "Add All Offices");
        assertEquals(4, list("OFFICES").countDocuments());
        assertEquals("CUO01", list("OFFICES").at(1).de("COD").getString(""));
        assertFalse(list("OFFICES").at(4).de("NAM").getString("").isEmpty());

        // Table row 0 is list position 1; popup item 0 deletes it, leaving CUO02 first and the
        // table shrunk to 3 rows.
        vp.getTableOffices().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuCuo.getComponent(0));
        assertEquals(3, list("OFFICES").countDocuments());
        assertEquals("CUO02", list("OFFICES").at(1).de("COD").getString(""));
        assertEquals(3, vp.getTableOffices().getRowCount());

        // With no row selected the delete item changes nothing and reports the missing selection.
        vp.getTableOffices().clearSelection();
        click((JMenuItem) vp.popupMenuCuo.getComponent(0));
        assertEquals("No office is selected", lastMessage());
    }

    @Test
    void classificationIsPickedFromTheTariffAddedAndDeleted() {
        press(vp, "Add Classification");
        assertEquals("Commodity code is required", lastMessage());

        // The reply is given before the lookup so its dialog picks an entry; the picked code must
        // be 10 characters long.
        KOptionPane.answer(1);
        lookup(vp, tmp("CLASSIFICATIONS").de("HSC"));
        String picked = tmp("CLASSIFICATIONS").de("HSC").getString("");
        assertEquals(10, picked.length());
        press(vp, "Add Classification");
        assertEquals(picked, list("CLASSIFICATIONS").at(1).de("HSC").getString(""));

        // Typing the picked code again makes the next add a duplicate, so the list keeps one row.
        type(vp, tmp("CLASSIFICATIONS").de("HSC"), picked);
        press(vp, "Add Classification");
        assertEquals("This code already exists in the list", lastMessage());
        assertEquals(1, list("CLASSIFICATIONS").countDocuments());

        vp.getTableClassifications().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuHsc.getComponent(0));
        assertEquals(0, list("CLASSIFICATIONS").countDocuments());
    }

    @Test
    void declarationModelIsAddedUpdatedAndDeleted() {
        assertEquals(5, choices(vp, tmp("REGIMES").de("TYP")), "the IM and EX rows, not the TR one");
        type(vp, tmp("REGIMES").de("TYP"), "IM");
        // Choosing model IM fills the general procedure with 4, which in turn narrows the EXT
        // choices.
        assertEquals("4", tmp("REGIMES").de("PRC").getString(""));
        assertEquals(2, choices(vp, tmp("REGIMES").de("EXT")), "procedures of the general procedure 4");
        type(vp, tmp("REGIMES").de("EXT"), "4000");
        assertEquals(2, choices(vp, tmp("REGIMES").de("NAT")), "national procedures of 4000");
        type(vp, tmp("REGIMES").de("NAT"), "100");
        press(vp, "Add Declaration Model");
        DataSet sad = list("REGIMES").at(1).ds("SAD");
        // The four SAD fields are joined with "***" so one assertion checks the stored
        // combination.
        assertEquals("IM***4***4000***100", sad.de("TYP").getString("") + "***" + sad.de("PRC").getString("")
                + "***" + sad.de("EXT").getString("") + "***" + sad.de("NAT").getString(""));
        assertEquals("", tmp("REGIMES").de("TYP").getString(""));

        type(vp, tmp("REGIMES").de("TYP"), "IM");
        type(vp, tmp("REGIMES").de("EXT"), "4000");
        type(vp, tmp("REGIMES").de("NAT"), "100");
        press(vp, "Add Declaration Model");
        assertEquals("This combination already exists in the list", lastMessage());

        // Popup item 0 loads the selected row back into the entry fields, shown by NAT reading 100
        // again.
        vp.getTableRegimes().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuRegime.getComponent(0));
        assertEquals("100", tmp("REGIMES").de("NAT").getString(""));
        type(vp, tmp("REGIMES").de("NAT"), "000");
        // Update replaces the row in place: NAT becomes 000 and the count stays 1.
        press(vp, "Update Declaration Model");
        assertEquals("000", list("REGIMES").at(1).ds("SAD").de("NAT").getString(""));
        assertEquals(1, list("REGIMES").countDocuments());

        vp.getTableRegimes().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuRegime.getComponent(1));
        assertEquals(0, list("REGIMES").countDocuments());
    }

    @Test
    void declarationModelNeedsModelAndProcedure() {
        press(vp, "Add Declaration Model");
        assertEquals("Declaration model is required", lastMessage());
        // Set directly instead of typed, so PRC stays empty and the next press reports the missing
        // procedure.
        tmp("REGIMES").de("TYP").setString("IM");
        press(vp, "Add Declaration Model");
        assertEquals("Declaration general procedure is required", lastMessage());
        assertEquals(0, list("REGIMES").countDocuments());
    }

    @Test
    void authorisationTypeIsAddedUpdatedAndDeleted() {
        press(vp, "Add Authorization Type");
        assertEquals("Authorization code is required", lastMessage());
        type(vp, tmp("TYPES").de("COD"), "T1");
        press(vp, "Add Authorization Type");
        assertEquals("Authorization description is required", lastMessage());
        // OPEN is set before the add so the test can see it copied to the new row and then reset
        // to false in the entry fields.
        tmp("TYPES").de("OPEN").tryToSetContent(Boolean.TRUE);
        addType("T1", "Courier");
        assertTrue(list("TYPES").at(1).de("OPEN").getBoolean(false));
        assertFalse(tmp("TYPES").de("OPEN").getBoolean(true));
        // Only the code decides a duplicate: T1 with another description is still refused.
        addType("T1", "Other");
        assertEquals("This authorization type exists in the list", lastMessage());

        vp.getTableTypes().setRowSelectionInterval(0, 0);
        // Loading the row for editing brings its OPEN flag back as true.
        click((JMenuItem) vp.popupMenuType.getComponent(0));
        assertTrue(tmp("TYPES").de("OPEN").getBoolean(false));
        type(vp, tmp("TYPES").de("DSC"), "Express courier");
        press(vp, "Update Authorization Type");
        assertEquals("Express courier", list("TYPES").at(1).de("DSC").getString(""));
        assertEquals("", tmp("TYPES").de("COD").getString(""));

        vp.getTableTypes().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuType.getComponent(1));
        assertEquals(0, list("TYPES").countDocuments());
    }

    @Test
    void authorityIsAddedUpdatedAndDeleted() {
        // An empty email stops the add; typing one and pressing again adds the authority.
        addAuthority("A1", "Customs HQ", "");
        assertEquals("At least one email address is required for notification", lastMessage());
        type(vp, tmp("AUTHORITIES").de("EMAIL"), "hq@customs.example");
        press(vp, "Add Authority");
        assertEquals(1, list("AUTHORITIES").countDocuments());
        addAuthority("A1", "Again", "a@customs.example");
        assertEquals("This authority already exists in the list", lastMessage());

        vp.getTableAuthorities().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuAuthority.getComponent(0));
        // Clearing the name makes Update refuse, so the row keeps its name until a valid one is
        // typed.
        type(vp, tmp("AUTHORITIES").de("NAM"), "");
        press(vp, "Update Authority");
        assertEquals("Authority name is required", lastMessage());
        type(vp, tmp("AUTHORITIES").de("NAM"), "Head office");
        press(vp, "Update Authority");
        assertEquals("Head office", list("AUTHORITIES").at(1).de("NAM").getString(""));

        vp.getTableAuthorities().setRowSelectionInterval(0, 0);
        click((JMenuItem) vp.popupMenuAuthority.getComponent(1));
        assertEquals(0, list("AUTHORITIES").countDocuments());
    }

    @Test
    void verifyListsEveryMissingList() {
        addOffice("CUO01");
        // All three missing lists are reported in one message, joined by newlines, and nothing is
        // stored.
        assertFalse(w.runFinalAction(257));
        assertEquals("You need to define at least one declaration model\nYou need to define at least one authorization type\n"
                + "You need to define at least one authority", lastMessage());
        assertTrue(ServerStandIn.getInstance().getStore().list("expressConfigurator").isEmpty());
    }

    @Test
    void createAsksThenStoresAndCloses() {
        addOffice("CUO01");
        addModel("IM");
        addType("T1", "Courier");
        addAuthority("A1", "Customs HQ", "hq@customs.example");
        // A single refusing reply makes Create return false without storing anything.
        KOptionPane.answer(1);
        assertFalse(w.runFinalAction(257), "refused confirmation");
        assertTrue(ServerStandIn.getInstance().getStore().list("expressConfigurator").isEmpty());

        type(vp, doc.ds("CHECKS").de("MAXIMUM_AWB_NBR"), "12");
        doc.ds("CHECKS").de("USE_SD_TEMPLATE").tryToSetContent(Boolean.TRUE);
        // The status is typed as a label; the stored CHECKS value is expected as the number 2.
        type(vp, doc.ds("CHECKS").de("SAD_STATUS"), "Assessed");
        KOptionPane.answer(0, 1);
        assertTrue(w.runFinalAction(257));
        // A successful Create closes the window and shows the done message.
        assertTrue(w.isClosed());
        assertTrue(KOptionPane.messages().contains("Create is done."));

        StoredDocument stored = ServerStandIn.getInstance().getStore().latest("expressConfigurator");
        assertEquals(12, stored.data.ds("CHECKS").de("MAXIMUM_AWB_NBR").getInt(0));
        assertTrue(stored.data.ds("CHECKS").de("USE_SD_TEMPLATE").getBoolean(false));
        assertEquals(2, stored.data.ds("CHECKS").de("SAD_STATUS").getInt(0));
        // ExpressConfig is built from the stored data to check each list came through in order.
        ExpressConfig config = new ExpressConfig(stored.data);
        assertEquals("IM", config.getRegimes().get(0).ds("SAD").de("TYP").getString(""));
        assertEquals("T1", config.getTypes().get(0).de("COD").getString(""));
        assertEquals("A1", config.getAuthorities().get(0).de("COD").getString(""));
    }

    @Test
    void storedConfigurationIsUpdatedAndViewedReadOnly() {
        String id = createConfiguration();

        open("Update", id);
        assertEquals(1, list("OFFICES").countDocuments());
        assertTrue(vp.getTableRegimes().isEnabled());
        addOffice("CUO02");
        // Update, 258, runs with these replies and leaves the window open.
        KOptionPane.answer(0, 0);
        assertTrue(w.runFinalAction(258));
        assertFalse(w.isClosed());
        // Still one stored configuration, now with two offices, so Update overwrote the stored
        // entry instead of adding one.
        assertEquals(1, ServerStandIn.getInstance().getStore().list("expressConfigurator").size());
        assertEquals(2, ((KNumberedSubDataSet) ServerStandIn.getInstance().getStore().get("expressConfigurator", id)
                .data.ds("OFFICES")).countDocuments());

        // In View mode the tables and the popup items are disabled and there are no final actions.
        open("View", id);
        assertEquals(2, list("OFFICES").countDocuments());
        assertFalse(vp.getTableRegimes().isEnabled());
        assertFalse(vp.getTableTypes().isEnabled());
        assertFalse(vp.getTableAuthorities().isEnabled());
        assertFalse(((JMenuItem) vp.popupMenuRegime.getComponent(1)).isEnabled());
        assertTrue(w.getFinalActions().isEmpty());
    }

    @Test
    void exportedXmlImportsIntoANewConfiguration() throws Exception {
        addOffice("CUO01");
        addModel("IM");
        addType("T1", "Courier");
        // A CHECKS value is set so the round trip also covers that part, not only the lists.
        doc.ds("CHECKS").de("LEGAL_DELAY").tryToSetContent(30);
        File xml = Files.createTempFile("config", ".xml").toFile();
        KOptionPane.nextFile(xml);
        w.runCommand("EXP_XML");
        // The document is cloned after export, as the reference for what the import must rebuild.
        DataSet exported = doc.clone();

        open("New");
        KOptionPane.nextFile(xml);
        w.runCommand("IMP_XML");
        // Only the four parts this test filled are compared, each by its text form, with the part
        // name as the failure message.
        for (String part : new String[] {"OFFICES", "REGIMES", "TYPES", "CHECKS"}) {
            assertEquals(exported.ds(part).toString(), doc.ds(part).toString(), part);
        }
    }
}
