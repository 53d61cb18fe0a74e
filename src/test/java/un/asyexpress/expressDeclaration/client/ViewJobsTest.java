/*
 * Tests that the express declaration's view actions for the authorisation, the manifest, the
 * waybills and the SAD refuse with a message while their key fields are incomplete or match
 * nothing, and otherwise open the matching document or read-only viewer. Each test opens a
 * declaration through PageDriver and fills key fields on its document. It then judges what
 * happened by the object DesktopMain reports as last started. The helper refused walks (field,
 * value, message) triples, and because each field stays set, every step moves the check on to the
 * next key.
 */
package un.asyexpress.expressDeclaration.client;

import static org.junit.jupiter.api.Assertions.*;
import static so.kernel.PageDriver.*;
import static un.asyexpress.expressDeclaration.client.DeclarationJobsTest.at;
import static un.asyexpress.expressDeclaration.client.DeclarationJobsTest.storeAuthorisation;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DataViewer;
import so.kernel.client.DesktopMain;
import so.kernel.client.DocumentWindow;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import un.asyexpress.expressDeclaration.D_expressDeclaration;

class ViewJobsTest {

    private DocumentWindow w;
    private D_expressDeclaration doc;

    @BeforeEach
    void resetServer() throws Exception {
        reset();
    }

    private void open(String operation, String id) {
        // The qualifier is needed because this class's own open(String, String) shadows the
        // statically imported PageDriver.open, so an unqualified three-argument call would not
        // compile.
        w = so.kernel.PageDriver.open("expressDeclaration", operation, id);
        doc = (D_expressDeclaration) w.doc;
    }

    private static Object started() {
        return DesktopMain.sharedInstance().lastStarted();
    }

    private static void click(JPopupMenu menu, int item) {
        ((JMenuItem) menu.getComponent(item)).doClick();
    }

    private DataField f(String path) {
        return at(doc, path);
    }

    /** For each (field, value, message): sets the field, views and expects the message with nothing opened. */
    private static void refused(Runnable view, Object... steps) {
        // Taken once before the loop and compared by identity after every step, so any step that
        // opens something fails the test.
        Object before = started();
        // Fields are not reset between steps: in the authorisation test, office null gives the
        // office message, CUO02 gives the number message, A-7 gives the year message, and 2026
        // matches neither stored authorisation ("2" is 2025, "1" is CUO01/A-1).
        for (int i = 0; i < steps.length; i += 3) {
            ((DataField) steps[i]).tryToSetContent(steps[i + 1]);
            view.run();
            // The assertion text names the field and value so a failure shows which step broke.
            assertEquals(steps[i + 2], lastMessage(), steps[i] + " = " + steps[i + 1]);
            assertSame(before, started());
        }
    }

    /** The viewer of another module's document opened last, checked for its binder. */
    private static DataSet viewed(String binder) {
        // Throws ClassCastException if a DocumentWindow was started instead of a viewer.
        DataViewer v = (DataViewer) started();
        assertEquals(binder, v.binder);
        // A disabled viewer is how read-only is checked here.
        assertFalse(v.isEnabled());
        return v.data;
    }

    @Test
    void viewAuthorisationOpensTheStoredOneReadOnly() {
        storeAuthorisation("1", "Submitted", "DEC001", "CUO01", 2026, "A-1", new Date(), null);
        storeAuthorisation("2", "Submitted", "DEC001", "CUO02", 2025, "A-7", new Date(), null);
        open("New", null);
        VP_expressDeclaration vp = (VP_expressDeclaration) page(w);
        Runnable view = () -> press(vp, "View authorisation");
        refused(view, f("AUT.CUO_COD"), null, "Authorisation office code is required",
                f("AUT.CUO_COD"), "CUO02", "Authorisation submission number is required",
                f("AUT.REG_NBR"), "A-7", "Authorisation submission year  is required",
                f("AUT.REG_YER"), 2026, "Express authorisation does not exist");

        // Row 1 is the CUO02/A-7 authorisation, as the next assertions show, and popup item 1 is
        // the one that views it.
        vp.getTableAuthorisations().setRowSelectionInterval(1, 1);
        click(vp.popupMenuAut, 1);
        DocumentWindow aut = (DocumentWindow) started();
        assertEquals("expressAuthorization View 2 A-7", aut.binder.name + " " + aut.operation + " "
                + aut.doc.getKeys().de("INSTANCE_ID").getString("") + " " + aut.doc.ds("IDE").ds("REG").de("NBR").getString(""));
        // Selecting the row copies its office into the declaration's AUT fields before the
        // authorisation is opened.
        assertEquals("CUO02", doc.ds("AUT").de("CUO_COD").getString(""), "the row is chosen first");
        // The View opens read-only: its fields are disabled and it offers no final actions.
        assertFalse(field(page(aut), aut.doc.ds("IDE").ds("REG").de("NBR")).isEnabled());
        assertTrue(aut.getFinalActions().isEmpty());

        f("AUT.CUO_COD").tryToSetContent("CUO01");
        f("AUT.REG_NBR").tryToSetContent("A-1");
        f("AUT.REG_YER").tryToSetContent(2026);
        // The button path must find stored authorisation "1" from keys typed by hand, not only
        // from a table row.
        view.run();
        assertEquals("1", ((DocumentWindow) started()).doc.getKeys().de("INSTANCE_ID").getString(""));
    }

    @Test
    void viewManifestAndWaybillsOpenTheirRegisterData() {
        open("New", null);
        VP_expressDeclaration vp = (VP_expressDeclaration) page(w);
        // The waybills page is the selected page of the form at tab index 2.
        VP_Waybills bols = (VP_Waybills) w.visual.getFormAtTabbedPane(2).getSelectedPage();
        Runnable view = () -> w.runCommand("VIEW_MAN");
        refused(view, f("IDE.CUO.COD"), null, "Office code is required",
                f("IDE.CUO.COD"), "CUO01", "Voyage number is required",
                f("MAN.VOY"), "XA101", "Departure date is required",
                f("MAN.DAT"), new GregorianCalendar(2026, 2, 11).getTime(), "Manifest does not exist");

        type(vp, f("MAN.DAT"), "10/03/2026");
        view.run();
        DataSet man = viewed("un.asyman B_Manifest");
        assertEquals("MAN26000001 Shenzhen", man.ds("IDE").de("BAR").getString("") + " " + man.ds("GEN").ds("LOD").de("NAM").getString(""));

        bols.getTableWaybillsTmp().setRowSelectionInterval(1, 1);
        click(bols.popupMenuAvailableBol, 1);
        DataSet bol = viewed("un.asyman B_Bol");
        assertEquals("AWB1002 Teranga Fashion", bol.ds("IDE").de("REF").getString("") + " " + bol.ds("BOL").ds("CON").de("NAM").getString(""));
        // Item 0 on available row 0 is clicked first, and after it row 0 of the selected table
        // views AWB1001.
        bols.getTableWaybillsTmp().setRowSelectionInterval(0, 0);
        click(bols.popupMenuAvailableBol, 0);
        bols.getTableWaybills().setRowSelectionInterval(0, 0);
        click(bols.popupMenuSelectedBol, 0);
        assertEquals("AWB1001", viewed("un.asyman B_Bol").ds("IDE").de("REF").getString(""));

        // AVA_BOLS rows are numbered from 1, so this is the first row, which table row 0 shows.
        DataSet row = ((KNumberedSubDataSet) doc.ds("AVA_BOLS")).at(1);
        Runnable viewRow = () -> {
            bols.getTableWaybillsTmp().setRowSelectionInterval(0, 0);
            click(bols.popupMenuAvailableBol, 1);
        };
        // At the last step REF is still empty, yet the date message wins, so the departure date is
        // checked before the waybill reference.
        refused(viewRow, row.de("REF"), "AWB2001", "Waybill does not exist",
                row.de("REF"), "", "Waybill reference is required",
                f("MAN.DAT"), null, "Departure date is required");
    }

    @Test
    void viewSadOpensTheStoredDeclaration() {
        // The declaration is saved straight into the server store as id 7 so it can be opened in
        // View.
        D_expressDeclaration d = new D_expressDeclaration();
        d.getKeys().de("INSTANCE_ID").tryToSetContent("7");
        Object[] fields = {"IDE.CUO.COD", "CUO01", "IDE.REG.YER", 2026, "IDE.REG.SER", "E", "IDE.REG.NBR", "12",
            "SAD.TYP", "EX", "SAD.PRC", "1", "MAN.VOY", "XA101"};
        // fields holds (path, value) pairs, hence the step of 2.
        for (int i = 0; i < fields.length; i += 2) at(d, (String) fields[i]).tryToSetContent(fields[i + 1]);
        StoredDocument s = new StoredDocument("expressDeclaration", "7");
        s.status = "Submitted";
        s.date = new Date();
        s.data = d;
        ServerStandIn.getInstance().getStore().save(s);

        open("View", "7");
        Runnable view = () -> w.runCommand("VIEW_SAD");
        view.run();
        DataSet sad = viewed("un.asybrk B_asysad");
        assertEquals("E 12 XA101", sad.ds("IDE").ds("REG").de("SER").getString("") + " "
                + sad.ds("IDE").ds("REG").de("NBR").getString("") + " " + sad.ds("MAN").de("VOY").getString(""));

        // Each step blanks one more key while the earlier blanks remain, so the order of messages
        // shows the order of checks: office, then year (0 counts as missing), then serial, then
        // number.
        refused(view, f("IDE.REG.YER"), 2025, "Declaration does not exist",
                f("IDE.REG.NBR"), null, "SAD registration number is required",
                f("IDE.REG.SER"), "", "SAD registration serial number is required",
                f("IDE.REG.YER"), 0, "SAD registration year is required",
                f("IDE.CUO.COD"), null, "Office code is required");
    }
}
