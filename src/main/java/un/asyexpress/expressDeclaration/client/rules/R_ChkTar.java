/*
 * Checks the tariff code entered on an express declaration and fills the dependent description and
 * supplementary-unit fields from a server lookup. The rule acts only for the New and Retrieve
 * operations, and only when NB1 or NB2 holds non-blank text. It reads the NP setting, splits NB1
 * into parts and sends them with the WDE value through the CHK_TAR middle event. A result without
 * DSC is reported as an incorrect code; otherwise the result sets the DSC and SUP fields.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.Rule;

public class R_ChkTar extends Rule {

    /**
     * Declaration whose data sets are read and written; apply returns at once if it is null.
     */
    private D_expressDeclaration doc;

    public R_ChkTar(D_expressDeclaration doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (doc == null || doc.getOperationClassName() == null) {
            return;
        }
        // Any other operation leaves the declaration untouched.
        if ((!doc.getOperationClassName().equals("New")) && (!doc.getOperationClassName().equals("Retrieve"))) {
            return;
        }
        // Returns without an error when both NB1 and NB2 are null or blank, so NB1 "  " with NB2
        // null is not checked.
        if (!((doc.ds("TAR").ds("HSC").de("NB1").getContent() != null
                && !doc.ds("TAR").ds("HSC").de("NB1").getString("").trim().equals(""))
                || (doc.ds("TAR").ds("HSC").de("NB2").getContent() != null
                && !doc.ds("TAR").ds("HSC").de("NB2").getString("").trim().equals("")))) {
            return;
        }
        MessageDestination md1 = doc.ds("TAR").ds("HSC").de("NB1");
        MessageDestination md2 = getList(new MessageDestination[]{
                doc.ds("TAR").ds("HSC").de("NB2"),
                doc.ds("TAR").ds("HSC").de("NB1")
        });
        // Errors are attached to NB1 when NB2 is disabled, otherwise to the destination getList
        // returns from NB2 and NB1.
        MessageDestination md = !doc.ds("TAR").ds("HSC").de("NB2").isEnabled() ? md1 : md2;
        String np = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
        // A missing NP property stops the rule before the code itself is checked.
        if (np == null) {
            setError(md,
                    lng("Configuration is not set correctly, please contact your administrator"),
                    md,
                    e
            );
            return;
        }
        String tar_nb1 = doc.ds("TAR").ds("HSC").de("NB1").getString("");
        String tar_nb2 = doc.ds("TAR").ds("HSC").de("NB2").getString("");
        // Only the length is checked, not the characters; for example, "12345678" becomes HS6_COD
        // "123456" and TAR_PR1 "78".
        if (tar_nb1.length() != 8) {
            setError(md,
                    lng("HS code incorrect"),
                    md,
                    e
            );
            return;
        }
        // The 8-digit code is split into the HS6 code and the first precision
        DataSet source = new DataSet();
        source.add("HS6_COD");
        source.add("TAR_PR1");
        source.de("HS6_COD").tryToSetContent(tar_nb1.substring(0, 6));
        source.de("TAR_PR1").tryToSetContent(tar_nb1.substring(6, 8));
        source.add("DAT");
        source.de("DAT").tryToSetContent(doc.de("WDE").getContent());
        source.add("TAR_PR2");
        // NP "0" sends no second precision; any other value sends the NB2 text as is, even when it
        // is empty.
        if ("0".equals(np)) {
            source.de("TAR_PR2").tryToSetContent(null);
        } else {
            source.de("TAR_PR2").tryToSetContent(tar_nb2);
        }
        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_TAR,
                source);
        // A server exception or an absent result is reported as a system error rather than as a
        // wrong code.
        if (te.getException() != null
                || te.getResult() == null) {
            setError(md,
                    lng("System error: Server exception in rule R_ChkTar"),
                    md,
                    e
            );
            return;
        }
        DataSet result = te.getResult();
        if (result.de("DSC") == null) {
            setError(md,
                    lng("HS code incorrect"),
                    md,
                    e
            );
            return;
        } else {
            // A disabled DSC is cleared when ItmGdsDsc is "P" and is otherwise filled from the
            // lookup; an enabled DSC is always overwritten, then locked when HSDesc is "Y".
            if (!doc.ds("TAR").de("DSC").isEnabled()) {
                if ("P".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.ItmGdsDsc"))) {
                    doc.ds("TAR").de("DSC").tryToSetContent("");
                } else {
                    doc.ds("TAR").de("DSC").tryToSetContent(result.de("DSC").getString(""));
                }
            } else {
                doc.ds("TAR").de("DSC").tryToSetContent(result.de("DSC").getString(""));
                if ("Y".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.DecStd.HSDesc"))) {
                    doc.ds("TAR").de("DSC").setEnabled(false);
                }
            }
            // A non-blank UM1 becomes the locked unit code and opens QTY for input; a blank one
            // clears both fields and disables both.
            if (!"".equals(result.de("UM1").getString("").trim())) {
                doc.ds("TAR").ds("SUP").de("COD").setEnabled(false);
                doc.ds("TAR").ds("SUP").de("QTY").setEnabled(true);
                doc.ds("TAR").ds("SUP").de("COD").tryToSetContent(result.de("UM1").getString("").trim());
            } else {
                doc.ds("TAR").ds("SUP").de("COD").tryToSetContent("");
                doc.ds("TAR").ds("SUP").de("QTY").tryToSetContentNull();
                doc.ds("TAR").ds("SUP").de("COD").setEnabled(false);
                doc.ds("TAR").ds("SUP").de("QTY").setEnabled(false);
            }
        }
        return;
    }

    /**
     * Resolves the message text against the un.asyexpress resource group.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }
}
