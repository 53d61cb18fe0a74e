package un.asyexpress.authorization.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.swing.KOptionPane;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.kernel.core.Rule;

/*
 *<p>Description: Rule to verify the faulty of a document</p>
 */
public class R_DocumentVerify extends Rule {
    /**
     * Only the document is kept; the view passed to the constructor is not stored.
     */
    private D_expressAuthorization doc;

    public R_DocumentVerify(D_expressAuthorization doc, VD_expressAuthorization vd) {
        this.doc = doc;
    }

    /**
     * Runs only for the New and Retrieve operations; for any other operation, or a null document,
     * nothing is checked and the event passes through.
     */
    protected void apply(KernelEvent e) {
        if (doc != null && doc.getOperationClassName() != null &&
                (doc.getOperationClassName().equals("New") || //NOI18N
                doc.getOperationClassName().equals("Retrieve"))) { //NOI18N

            //Before we apply the rule, let's clear fields that are considered as temporary
            clearFields(doc.ds("TMP"));
            String message = "";
            //Let's begin to test each kind of verification

            //Administration
            Integer authorityIndex = doc.ds("IDE").ds("ADM").de("CHOICE").getInt(0);
            // An index of 0 or less means no authority was picked; this marks the field in error
            // but does not consume the event.
            if (authorityIndex.intValue() <= 0) {
                setError(doc.ds("IDE").ds("ADM").de("CHOICE"),lng("You are requested to select an authority"), //NOI18N
                         doc.ds("IDE").ds("ADM").de("CHOICE"),
                         KernelEventConstants.DATA_CHANGED);
            }

            //Management of Types
            Integer typeIndex = doc.ds("IDE").ds("TYP").de("CHOICE").getInt(0);
            if (typeIndex.intValue() <= 0) {
                setError(doc.ds("IDE").ds("TYP").de("CHOICE"),lng("You are requested to select an authorisation type"), //NOI18N
                         doc.ds("IDE").ds("TYP").de("CHOICE"),
                         KernelEventConstants.DATA_CHANGED);
            }

            //Management of the validity date: in case it's not an opened type then at this place
                //we need to verify that the validity end is defined
            boolean openAuthorisation = doc.ds("IDE").ds("TYP").de("OPEN").getBoolean(false);
            // Open types may leave the end date blank; every other type needs one, and an absent
            // value counts as blank.
            if (!openAuthorisation) {
                if ("".equals(doc.ds("DAT").de("END").getString(""))) { //NOI18N
                    setError(doc.ds("DAT").de("END"),lng("Validity end date is required"), //NOI18N
                             doc.ds("DAT").de("END"),
                             KernelEventConstants.DATA_CHANGED);
                }
            }
                
            //Management of accounts
            Integer accountType = doc.ds("IDE").ds("ACC").de("TYP").getInt(0);
            // The account number is needed only once an account type above 0 has been chosen.
            if (accountType.intValue() > 0) {
                if ("".equals(doc.ds("IDE").ds("ACC").de("NBR").getString(""))) { //NOI18N
                    setError(doc.ds("IDE").ds("ACC").de("NBR"),lng("You are requested provide the account reference number"), //NOI18N
                             doc.ds("IDE").ds("ACC").de("NBR"),
                             KernelEventConstants.DATA_CHANGED);
                }
            }

            //Management of declaration shapes
            KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet) doc.ds("REGIMES"); //NOI18N
            int regimes_count = getItemsCount(regimes_sds);
            // Only this check adds to the message, so it alone opens the dialog and stops the
            // event; the field checks above only flag their fields.
            if (regimes_count <= 0) {
                if ("".equals(message)) {
                    message = lng("You need to define at least one declaration model");

                } else {
                    message += "\n" + lng("You need to define at least one declaration model");
                }
            }

            //Finally let's control the global error
            if (message != null && !"".equals(message)) {
                // Consuming the event stops the operation from going on after the user has seen
                // the message.
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
                e.consume();
                return;
            }
        }
    }

    /**
     * Tries countDocuments first; if that throws, it counts the positional entries of the first
     * inner data set instead.
     */
    private int getItemsCount(KNumberedSubDataSet subDataSet) {
        int count = 0;
        try {
            count = subDataSet.countDocuments();
        }
        catch (Exception exp) {
            DataSet allItems = subDataSet.getDataSetAt(0);
            count = allItems.sizePos();
        }

        return count;
    }

     //Remove values from temporary fields
    private void clearFields(DataSet tmp) {
        // Temporary fields are emptied before any check so that leftovers from picking lists are
        // not taken as document data.
        tmp.ds("TAR").de("HSC").setString(""); //NOI18N

        //Special case of available types lists
        tmp.ds("REGIMES").de("TYP").setString(""); //NOI18N
        tmp.ds("REGIMES").de("PRC").setString(""); //NOI18N
        tmp.ds("REGIMES").de("EXT").setString(""); //NOI18N
        tmp.ds("REGIMES").de("NAT").setString(""); //NOI18N

        //Special case of available commodito/items
        tmp.ds("SCI").de("COD").setString(""); //NOI18N
        tmp.ds("SCI").de("DSC").setString(""); //NOI18N
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property); //NOI18N
    }
}
