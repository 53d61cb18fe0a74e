/*
 * Validates the item values staged in the TMP data set and writes them into the item row selected
 * in the table, but only while the document's operation is New or Retrieve. apply first calls
 * checkMandatory, which shows one dialog for the first missing field and fails. On success, and
 * only when the item form is showing, apply calls updateLine for the selected row's rank, then
 * clearFields, then refreshes the page. TMP is shared staging state: updateLine reads it and
 * clearFields empties it, so copying must come before clearing.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDocument;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VF_Itm;
import un.asyexpress.expressDeclaration.client.VP_Itm;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.kernel.core.Rule;

public class R_updateItem extends Rule {

    /**
     * The document that holds the TMP, SEL_BOLS and ITM data sets; vd supplies the form and page
     * currently selected.
     */
    D_expressDeclaration doc;
    VD_expressDeclaration vd;

    public R_updateItem(D_expressDeclaration doc, VD_expressDeclaration vd) {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {

        // A null document, a null operation name or any operation other than exactly "New" or
        // "Retrieve" ends the rule without consuming the event or touching any data.
        if (doc == null || doc.getOperationClassName() == null || !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
            return;
        }

        final KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");

        // A false result means a message dialog has already been shown, so the only thing left to
        // do here is stop.
        boolean check = checkMandatory(doc.ds("TMP"), selectedBols_sds);
        if (!check) {
            // The event is consumed before returning, and the item row and TMP keep their current
            // values.
            e.consume();
            return;
        }

        VisualForm vForm = vd.getSelectedForm();
        // If validation passed but another form is selected, nothing is copied and TMP is not
        // cleared.
        if (vForm instanceof VF_Itm) {
            VP_Itm vp = (VP_Itm) vForm.getSelectedPage();
            if (vp != null) {
                // The table row index starts at 0 and item ranks start at 1, so a selected row
                // index of 2 becomes rank 3; a row index of -1 would give rank 0.
                updateLine(vp.getTableItems().getSelectedRow() + 1);
                // Clearing must follow the copy, because clearing first would write empty values
                // into the item.
                clearFields(doc.ds("TMP"));
                vp.updVisibleButton(true);
                vp.setTableProperties(true);
            }
        }

    }

    /**
     * Overwrites the item at the 1-based rank in ITM with the TMP values. Text fields go through
     * getString(""), so an absent value is stored as an empty string. WGT, QTY, NBR and the three
     * VAL fields use getContent, which passes the raw content through. SLN is not copied here,
     * although clearFields resets it.
     */
    public void updateLine(int rank) {
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // No check is made that an item exists at this rank before its fields are written.
        SubDocument sub_doc = items.getDocument(rank);

        sub_doc.de("WAYBILL").tryToSetContent(doc.ds("TMP").de("WAYBILL").getString(""));

        //TAR
        sub_doc.ds("TAR").ds("HSC").de("NB1").tryToSetContent(doc.ds("TMP").ds("TAR").ds("HSC").de("NB1").getString(""));
        sub_doc.ds("TAR").ds("HSC").de("NB2").tryToSetContent(doc.ds("TMP").ds("TAR").ds("HSC").de("NB2").getString(""));
        sub_doc.ds("TAR").de("ORG").tryToSetContent(doc.ds("TMP").ds("TAR").de("ORG").getString(""));
        sub_doc.ds("TAR").de("WGT").tryToSetContent(doc.ds("TMP").ds("TAR").de("WGT").getContent());
        sub_doc.ds("TAR").ds("SUP").de("COD").tryToSetContent(doc.ds("TMP").ds("TAR").ds("SUP").de("COD").getString(""));
        sub_doc.ds("TAR").ds("SUP").de("NAM").tryToSetContent(doc.ds("TMP").ds("TAR").ds("SUP").de("NAM").getString(""));
        sub_doc.ds("TAR").ds("SUP").de("QTY").tryToSetContent(doc.ds("TMP").ds("TAR").ds("SUP").de("QTY").getContent());

        //PCK
        sub_doc.ds("PCK").de("COD").tryToSetContent(doc.ds("TMP").ds("PCK").de("COD").getString(""));
        sub_doc.ds("PCK").de("NAM").tryToSetContent(doc.ds("TMP").ds("PCK").de("NAM").getString(""));
        sub_doc.ds("PCK").de("NBR").tryToSetContent(doc.ds("TMP").ds("PCK").de("NBR").getContent());

        sub_doc.ds("TAR").de("PRF").tryToSetContent(doc.ds("TMP").ds("TAR").de("PRF").getString(""));
        sub_doc.ds("TAR").de("DSC3").tryToSetContent(doc.ds("TMP").ds("TAR").de("DSC3").getString(""));

        //CUS
        sub_doc.ds("CUS").de("CUR").tryToSetContent(doc.ds("TMP").ds("CUS").de("CUR").getString(""));
        sub_doc.ds("CUS").de("VAL").tryToSetContent(doc.ds("TMP").ds("CUS").de("VAL").getContent());

        //INS
        sub_doc.ds("INS").de("CUR").tryToSetContent(doc.ds("TMP").ds("INS").de("CUR").getString(""));
        sub_doc.ds("INS").de("VAL").tryToSetContent(doc.ds("TMP").ds("INS").de("VAL").getContent());

        //FRG
        sub_doc.ds("FRG").de("CUR").tryToSetContent(doc.ds("TMP").ds("FRG").de("CUR").getString(""));
        sub_doc.ds("FRG").de("VAL").tryToSetContent(doc.ds("TMP").ds("FRG").de("VAL").getContent());

        //TAR
        sub_doc.ds("TAR").de("DSC").tryToSetContent(doc.ds("TMP").ds("TAR").de("DSC").getString(""));
        sub_doc.ds("TAR").de("MRK").tryToSetContent(doc.ds("TMP").ds("TAR").de("MRK").getString(""));
        sub_doc.ds("TAR").de("MK2").tryToSetContent(doc.ds("TMP").ds("TAR").de("MK2").getString(""));
    }

    /**
     * Sets each field that updateLine copies, and SLN as well, to null, so the next entry starts
     * from an empty TMP.
     */
    private void clearFields(DataSet tmp) {

        tmp.de("WAYBILL").tryToSetContentNull();
        tmp.de("SLN").tryToSetContentNull();
        tmp.ds("TAR").ds("HSC").de("NB1").tryToSetContentNull();
        tmp.ds("TAR").ds("HSC").de("NB2").tryToSetContentNull();
        tmp.ds("TAR").de("ORG").tryToSetContentNull();
        tmp.ds("TAR").de("WGT").tryToSetContentNull();
        tmp.ds("TAR").ds("SUP").de("COD").tryToSetContentNull();
        tmp.ds("TAR").ds("SUP").de("NAM").tryToSetContentNull();
        tmp.ds("TAR").ds("SUP").de("QTY").tryToSetContentNull();
        tmp.ds("PCK").de("COD").tryToSetContentNull();
        tmp.ds("PCK").de("NAM").tryToSetContentNull();
        tmp.ds("PCK").de("NBR").tryToSetContentNull();
        tmp.ds("TAR").de("PRF").tryToSetContentNull();
        tmp.ds("TAR").de("DSC3").tryToSetContentNull();
        tmp.ds("CUS").de("CUR").tryToSetContentNull();
        tmp.ds("CUS").de("VAL").tryToSetContentNull();
        tmp.ds("INS").de("CUR").tryToSetContentNull();
        tmp.ds("INS").de("VAL").tryToSetContentNull();
        tmp.ds("FRG").de("CUR").tryToSetContentNull();
        tmp.ds("FRG").de("VAL").tryToSetContentNull();
        tmp.ds("TAR").de("DSC").tryToSetContentNull();
        tmp.ds("TAR").de("MRK").tryToSetContentNull();
        tmp.ds("TAR").de("MK2").tryToSetContentNull();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so the user sees a single
     * dialog. For example, an empty commodity code reports only that field, even if weight is also
     * missing.
     */
    private boolean checkMandatory(DataSet tmp_itm, final KNumberedSubDataSet selectedBols_sds) {

        // The reference is trimmed, so a value made only of spaces counts as missing. The trimmed
        // value is then compared with REF exactly as stored.
        String waybillRef = tmp_itm.de("WAYBILL").getString("").trim();
        if ("".equals(waybillRef)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Waybill reference is required"));
            return false;
        }

        //check if waybill reference exists among selected Bols
        boolean found = false;
        Integer selectedBolsCount = WaybillUtils.getItemsCount(selectedBols_sds);
        // Ranks run from 1 to the count, and the loop stops at the first segment whose REF
        // matches. An empty SEL_BOLS means no reference can be accepted.
        for (int i = 1; i <= selectedBolsCount && !found; i++) {
            DataSet bol = WaybillUtils.getSegment(selectedBols_sds, i);
            // Null segments are skipped rather than treated as a mismatch.
            if (bol != null) {
                String reference = bol.de("REF").getString("");
                if (waybillRef.equals(reference)) {
                    found = true;
                }
            }
        }

        if (!found) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Waybill reference cannot be used. Waybill does not exist or should be selected first"));
            return false;
        }

        // Unlike the waybill, this and the other text checks are not trimmed, so a single space
        // passes.
        String code = tmp_itm.ds("TAR").ds("HSC").de("NB1").getString("");
        if ("".equals(code)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Commodity code is required"));
            return false;
        }

        String precision = tmp_itm.ds("TAR").ds("HSC").de("NB2").getString("");
        if ("".equals(precision)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("National precision 2 is required"));
            return false;
        }

        String origin = tmp_itm.ds("TAR").de("ORG").getString("");
        if ("".equals(origin)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Country of origin is required"));
            return false;
        }

        // An absent weight yields the default -1 and fails, while 0 passes. For example, a blank
        // weight gives -1 < 0 and shows the message, and 0.0 is accepted.
        Double weight = tmp_itm.ds("TAR").de("WGT").getDouble(-1d);
        if (weight < 0) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Weight is required"));
            return false;
        }

        String supCode = tmp_itm.ds("TAR").ds("SUP").de("COD").getString("");
        // The quantity is required only when a supplementary code is entered; without a code, any
        // quantity or none is accepted.
        if (!"".equals(supCode)) {
            Double quantity = tmp_itm.ds("TAR").ds("SUP").de("QTY").getDouble(-1d);
            if (quantity < 0) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Supplementary units quantity is required"));
                return false;
            }
        }

        String pck = tmp_itm.ds("PCK").de("COD").getString("");
        if ("".equals(pck)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Package / Pieces code is required"));
            return false;
        }

        // The package count is checked only for non-empty text, not for a number or for being
        // positive.
        String nbr = tmp_itm.ds("PCK").de("NBR").getString("");
        if ("".equals(nbr)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Package / Pieces number is required"));
            return false;
        }

        // Like weight, a missing customs value defaults to -1 and fails, and zero is allowed.
        // Insurance and freight values are not checked at all.
        Double cusVal = tmp_itm.ds("CUS").de("VAL").getDouble(-1d);
        if (cusVal < 0) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Customs value is required"));
            return false;
        }

        String cusCur = tmp_itm.ds("CUS").de("CUR").getString("");
        if ("".equals(cusCur)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Currency for customs value is required"));
            return false;
        }

        String mrk = tmp_itm.ds("TAR").de("MRK").getString("");
        if ("".equals(mrk)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Marks are required"));
            return false;
        }

        String dsc3 = tmp_itm.ds("TAR").de("DSC3").getString("");
        if ("".equals(dsc3)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Commercial description is required"));
            return false;
        }

        // Reached only when every check above has passed.
        return true;
    }

    /**
     * Builds the localized text for the given message key from the "un.asyexpress" resources
     * through IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }

}
