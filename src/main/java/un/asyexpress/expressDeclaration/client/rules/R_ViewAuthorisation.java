/*
 * Opens the express authorisation referenced by the declaration's AUT header, during New or
 * Retrieve only. It checks that office, submission number and year are set, stopping at the first
 * missing one with an error dialog. It then asks the server to read the authorisation. If the
 * reply carries its keys, it fires a "View" start-operation event for the authorisation document.
 */
package un.asyexpress.expressDeclaration.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.kernel.core.Rule;

public class R_ViewAuthorisation extends Rule {

    private D_expressDeclaration doc;

    public R_ViewAuthorisation(D_expressDeclaration doc, VD_expressDeclaration vd) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (doc == null || doc.getOperationClassName() == null || !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
            return;
        }

        String office = doc.ds("AUT").de("CUO_COD").getString("");
        String number = doc.ds("AUT").de("REG_NBR").getString("");
        // A missing year reads as 0 and is caught by the year check below.
        Integer year = doc.ds("AUT").de("REG_YER").getInt(0);

        if ("".equals(office)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Authorisation office code is required"), lng("ERROR"),JOptionPane.ERROR_MESSAGE);
            return;
        }
        if ("".equals(number)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Authorisation submission number is required"), lng("ERROR"),JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (year <= 0) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Authorisation submission year  is required"), lng("ERROR"),JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The request uses the same IDE/CUO/COD and IDE/REG/YER and NBR paths as the authorisation
        // records, so the server can match it as a key.
        DataSet source = new DataSet();
        source.seg("IDE").seg("CUO").add("COD").tryToSetContent(office);
        source.ds("IDE").seg("REG").add("YER").tryToSetContent(year);
        source.ds("IDE").ds("REG").add("NBR").tryToSetContent(number);

        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.VIEW_AUTHORIZATION, source);
        DataSet dest = te.getResult();
        if (dest == null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Express authorisation does not exist"));
            return;
        }

        // A null item, an item without a dataset, and a dataset without "keys" all mean the
        // authorisation could not be read. Each shows the same "does not exist" message.
        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
        DataSet keys;
        if (item != null && item.getDataSet() != null) {
            keys = item.getDataSet().ds("keys");
            if (keys == null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Express authorisation does not exist"));
                return;
            }
        } else {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Express authorisation does not exist"));
            return;
        }

        // The "keys" sub-dataset identifies the authorisation, so the new "View" operation opens
        // it directly rather than starting a search.
        KernelEvent evt = new StartOperationEvent("un.asyexpress B_expressAuthorization", doc, "View", keys);
        doc.fire(evt);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }
}
