/*
 * Checks the waybills selected on an express declaration just before it is sent, and only for two
 * operations. Every selected waybill must have the nature required by the declaration flow and
 * must not be of a master type. If those checks pass, the server is asked whether any of the
 * waybills is already reserved. Any failure puts errors on the document and consumes the event.
 * The errorsFound field is shared between apply and the compatibility check.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.Rule;
import un.kernel.core.VerifierDelegator;

public class R_FinalWaybillsCheck extends Rule {

    D_expressDeclaration doc;
    VD_expressDeclaration vd;
    /**
     * Reset on each apply that reaches the checks, so a result left over from an earlier event
     * does not block this one; checkWaybillsCompatibleWithDeclarationModel sets it.
     */
    boolean errorsFound;

    public R_FinalWaybillsCheck(D_expressDeclaration doc, VD_expressDeclaration vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        if (doc == null || doc.getOperationClassName() == null) {
            return;
        }

        // The cast assumes the rule is registered only for prepare-to-send events; any other event
        // type would throw ClassCastException here.
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        Operation op = ev.getOperation();
        // Only operations 259 and 269 are checked
        if ((op.getID() != 259 && op.getID() != 269)) {
            return;
        }

        KNumberedSubDataSet selected_bols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");
        Integer selectedWaybills = WaybillUtils.getItemsCount(selected_bols_sds);

        // With nothing selected there is nothing to check, and the event passes through untouched.
        if (selectedWaybills <= 0) {
            return;
        }

        errorsFound = false;

        ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
        // Reference date for the tariff lookup: the document's WDE date first, then the server
        // date, then the local clock, so find always gets a non-null date.
        Date wde = (Date) doc.de("WDE").getContent();
        if (wde == null) {
            wde = AWTimeUtil.getServerDate();
        }
        if (wde == null) {
            wde = Calendar.getInstance().getTime();
        }

        String flow = doc.ds("SAD").de("FLW").getString("");
        // The flow code picks the one waybill nature every selected waybill must have; see
        // getRequiredBolNatureFromSadFlow.
        String requiredNatureForWaybills = getRequiredBolNatureFromSadFlow(flow);

        System.out.println("*** Express declaration, total selectedWaybills to be checked: " + selectedWaybills);
        checkWaybillsCompatibleWithDeclarationModel(selected_bols_sds, selectedWaybills, requiredNatureForWaybills, wde, verifier);
        // The reservation query runs only when every waybill passed the local checks, so no server
        // call is made for a declaration already in error.
        if (errorsFound) {
            e.consume();
            return;
        }

        // Builds one criteria set per waybill, each with the declaration's office code, the
        // manifest voyage and date, and the waybill reference. The array is 0-based and the
        // segments are 1-based: with 3 selected waybills, segments 1..3 fill slots 0..2.
        DataSet[] waybillsCriteria = new DataSet[selectedWaybills];
        for (int i = 0; i < selectedWaybills; i++) {
            DataSet criteria = new DataSet("normal");
            criteria.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
            criteria.ds("IDE").add("VOY").copyFrom(doc.ds("MAN").de("VOY"));
            criteria.ds("IDE").add("DAT").copyFrom(doc.ds("MAN").de("DAT"));
            DataSet selBol = WaybillUtils.getSegment(selected_bols_sds, i + 1);
            if (selBol != null) {
                System.out.println("*** Express declaration, Waybill to be checked: " + selBol.de("REF").getString(""));
                criteria.ds("IDE").add("REF").tryToSetContent(selBol.de("REF").getString(""));
            }
            waybillsCriteria[i] = criteria;
        }

        DataSet source = new DataSet();
        source.add("CRIT").tryToSetContent(waybillsCriteria);

        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_RESERVATION, source);

        // Groups the manifest voyage, date and office fields so the reservation errors below point
        // at them.
        MessageDestination manifestMd = this.getList(new MessageDestination[]{doc.ds("MAN").de("VOY"), doc.ds("MAN").de("DAT"), doc.ds("IDE").ds("CUO").de("COD")});
        // A server exception or an empty result is reported as a system error on the manifest
        // fields, and the event is consumed as on the other error paths.
        if (te.getException() != null || te.getResult() == null) {
            setError(manifestMd, lng("System error: Server exception in rule un.asyexpress.expressDeclaration.client.rules.R_FinalWaybillReservationCheck"), manifestMd, KernelEventConstants.DATA_VERIFY);
            errorsFound = true;
            e.consume();
            return;
        }

        DataSet result = te.getResult();
        // A missing or empty RESERVATION element means no selected waybill is reserved, and the
        // event goes on.
        if (result.de("RESERVATION") == null || result.de("RESERVATION").getContent() == null) {
            return;
        }

        // Each entry maps a waybill reference to the reservation holding it, and each entry gives
        // one error.
        HashMap<String, String> reservedList = (HashMap<String, String>) result.de("RESERVATION").getContent();
        if (reservedList == null || reservedList.size() <= 0 ) {
            return;
        }

        for (Iterator m = reservedList.entrySet().iterator(); m.hasNext();) {
            Map.Entry entry = (Map.Entry) m.next();
            String waybill = (String) entry.getKey();
            String reservation = (String) entry.getValue();
            this.setError(manifestMd, lng("Selected waybill") + ": " + waybill + " " + lng("is reserved by SAD") + ": " + reservation, manifestMd, KernelEventConstants.DATA_VERIFY);
            errorsFound = true;
        }

        // The map is non-empty at this point and errorsFound was false before the loop, so
        // reaching this test means at least one error was set.
        if (errorsFound) {
            e.consume();
        }
    }

    /**
     * Runs two independent checks on each selected segment from 1 to selectedWaybills, so one
     * waybill can raise both errors. Empty segments are skipped. Errors go on the SAD type field,
     * with the total-waybills field in the destination list.
     */
    private void checkWaybillsCompatibleWithDeclarationModel(KNumberedSubDataSet selected_bols_sds, Integer selectedWaybills, String requiredNatureForWaybills, Date wde, ArefHTCompatible verifier) {
        MessageDestination md = this.getList(new MessageDestination[]{doc.ds("SAD").de("TYP"), doc.ds("TOT").ds("BOL").de("NBR")});

        for (int i = 1; i <= selectedWaybills; i++) {
            DataSet selBol = WaybillUtils.getSegment(selected_bols_sds, i);
            if (selBol != null) {
                String waybill = selBol.de("REF").getString("");

                String bolNat = selBol.ds("BOL").de("NAT").getString("");
                if (!bolNat.equals(requiredNatureForWaybills)) {
                    setError(doc.ds("SAD").de("TYP"), lng("Nature") + " " + bolNat + " " + lng("for selected waybill") + " " + waybill + " " + lng("is incompatible with SAD Model. Nature") + " " + requiredNatureForWaybills + " " + lng("is required."), md, KernelEventConstants.DATA_VERIFY);
                    errorsFound = true;
                }

                String bolTypCod = selBol.ds("BOL").ds("TYP").de("COD").getString("");
                // Looks up the waybill type code in the UN_TRD_TAB table as of wde. When the first
                // TRD_GRP value found is anything but "0", the waybill counts as a master. When no
                // row is found, it does not.
                Iterator it = verifier.find("UN_TRD_TAB", wde, "TRD_GRP", "TRD_COD", bolTypCod);
                boolean isMaster = false;
                if (it.hasNext()) {
                    isMaster = !"0".equals(it.next());
                }
                if (isMaster) {
                    setError(doc.ds("SAD").de("TYP"), lng("Selected waybill") + ": " + waybill + " " + lng("is a master and cannot be used."), md, KernelEventConstants.DATA_VERIFY);
                    errorsFound = true;
                }
            }
        }
    }

    /**
     * Maps the flow code to the required nature: "I" gives "23", "E" gives "22", "T" gives "24".
     * Any other value, including the empty string used when FLW is unset, gives "28". The
     * comparison is case-sensitive.
     */
    private String getRequiredBolNatureFromSadFlow(String flow) {
        String nature = "";
        if (flow.equals("I")) {
            nature = "23";
        } else if (flow.equals("E")) {
            nature = "22";
        } else if (flow.equals("T")) {
            nature = "24";
        } else {
            nature = "28";
        }
        return nature;
    }

    /**
     * Resolves a message key through IntlObj under the "un.asyexpress" name, used for every
     * user-facing error text here.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }
}
