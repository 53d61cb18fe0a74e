/*
 * Wires the express-declaration document's checks and actions to kernel events and to the
 * declaration's own action codes. The work is split across two overloads. The one taking only the
 * document registers rules that need no visual document. The one also taking the visual document
 * registers rules built with it, including the hidden-table lookups marked as needing a GUI build.
 * Several rule instances are shared across fields, so one check runs whichever of its inputs is
 * edited.
 */
package un.asyexpress.expressDeclaration.client;

import so.kernel.client.ClientDocument;
import so.kernel.client.Zoomable;
import so.kernel.core.Data;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.rules.R_CalculateItemTaxes;
import un.asyexpress.expressDeclaration.client.rules.R_ChkAuthorisation;
import un.asyexpress.expressDeclaration.client.rules.R_ChkAuthorisedOffice;
import un.asyexpress.expressDeclaration.client.rules.R_ChkDec;
import un.asyexpress.expressDeclaration.client.rules.R_ChkManifest;
import un.asyexpress.expressDeclaration.client.rules.R_ChkManifestFromBarcode;
import un.asyexpress.expressDeclaration.client.rules.R_Document_Verify;
import un.asyexpress.expressDeclaration.client.rules.R_EndOfTransaction;
import un.asyexpress.expressDeclaration.client.rules.R_FinalAction;
import un.asyexpress.expressDeclaration.client.rules.R_FinalAuthorizationCheck;
import un.asyexpress.expressDeclaration.client.rules.R_FinalWaybillsCheck;
import un.asyexpress.expressDeclaration.client.rules.R_InitUserProperties;
import un.asyexpress.expressDeclaration.client.rules.R_ManageDirectReleaseVisualEvent;
import un.asyexpress.expressDeclaration.client.rules.R_ViewAuthorisation;
import un.asyexpress.expressDeclaration.client.rules.R_ViewManifest;
import un.asyexpress.expressDeclaration.client.rules.R_ViewSAD;
import un.asyexpress.expressDeclaration.client.rules.R_ViewWaybill;
import un.asyexpress.expressDeclaration.client.rules.R_addItem;
import un.asyexpress.expressDeclaration.client.rules.R_updateItem;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_expressDeclaration extends ClientDocument implements Zoomable {

    /**
     * Registers the rules that need only the document: user-property setup at document init, the
     * authorised-office check, and the shared authorisation and code checks.
     */
    void initRules(D_expressDeclaration doc) {

        // Indipendent Rule ********************************************************
        doc.addRule(new R_InitUserProperties(doc), KernelEventConstants.DOCUMENT_INIT);

        // Verifying IDE/CUO/COD runs the authorised-office check; the other overload also attaches
        // the manifest check to this same element.
        doc.ds("IDE").
                ds("CUO").
                de("COD").addRule(new R_ChkAuthorisedOffice(doc), KernelEventConstants.DATA_VERIFY);

        // One instance serves all three AUT fields, so editing CUO_COD, REG_NBR or REG_YER re-runs
        // the same authorisation check.
        R_ChkAuthorisation ruleChkAuthorisation = new R_ChkAuthorisation(doc);
        doc.ds("AUT").de("CUO_COD").
        addRule(ruleChkAuthorisation, KernelEventConstants.DATA_VERIFY);
        doc.ds("AUT").de("REG_NBR").
        addRule(ruleChkAuthorisation, KernelEventConstants.DATA_VERIFY);
        doc.ds("AUT").de("REG_YER").
        addRule(ruleChkAuthorisation, KernelEventConstants.DATA_VERIFY);

        // The same instance is attached to the DEC, CMP/CON and CMP/EXP codes for both DATA_VERIFY
        // and DOCUMENT_VERIFY, so each code is checked when edited and again when the whole
        // document is verified.
        R_ChkDec rdec = new R_ChkDec();
        // Indipendent Rule ******************************************************
        doc.ds("DEC").de("COD").
        addRule(rdec, KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").de("COD").
        addRule(rdec, KernelEventConstants.DOCUMENT_VERIFY);
        doc.ds("CMP").ds("CON").de("COD").
        addRule(rdec, KernelEventConstants.DATA_VERIFY);
        doc.ds("CMP").ds("CON").de("COD").
        addRule(rdec, KernelEventConstants.DOCUMENT_VERIFY);
        doc.ds("CMP").ds("EXP").de("COD").
        addRule(rdec, KernelEventConstants.DATA_VERIFY);
        doc.ds("CMP").ds("EXP").de("COD").
        addRule(rdec, KernelEventConstants.DOCUMENT_VERIFY);
    }

    void initRules(D_expressDeclaration doc, VD_expressDeclaration vd) {

        // Indipendent Rule *******************************************************
        doc.addRule(new R_ManageDirectReleaseVisualEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_EndOfTransaction(doc, vd), KernelEventConstants.OPERATION_DONE);
        // FINAL_ACTION_REQUESTED has three rules registered here, so a change to one of them must
        // be read with the other two.
        doc.addRule(new R_FinalAction(doc, vd), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_FinalWaybillsCheck(doc, vd), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_FinalAuthorizationCheck(doc, vd), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_ViewManifest(doc, vd), C_expressDeclaration.VIEW_MAN);
        doc.addRule(new R_ViewWaybill(doc, vd), C_expressDeclaration.VIEW_BOL);
        doc.addRule(new R_ViewSAD(doc, vd), C_expressDeclaration.VIEW_SAD);
        doc.addRule(new R_ViewAuthorisation(doc, vd), C_expressDeclaration.VIEW_AUTHORIZATION);
        doc.addRule(new R_CalculateItemTaxes(doc, vd), C_expressDeclaration.FIRE_TAXATION_SIMULATION);
        doc.addRule(new R_Document_Verify(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);

        // One manifest-check instance covers IDE/CUO/COD, MAN/VOY and MAN/DAT, so changing any of
        // them re-runs it.
        R_ChkManifest ruleManifest = new R_ChkManifest(doc, vd);
        doc.ds("IDE").
                ds("CUO").
                de("COD").addRule(ruleManifest, KernelEventConstants.DATA_VERIFY);
        doc.ds("MAN").de("VOY").
                addRule(ruleManifest, KernelEventConstants.DATA_VERIFY);
        doc.ds("MAN").de("DAT").
                addRule(ruleManifest, KernelEventConstants.DATA_VERIFY);

        // Unlike its neighbours, this rule fires on DATA_CHANGED, so it reacts to every change of
        // MAN/BAR, not only on verify.
        R_ChkManifestFromBarcode ruleBarcode = new R_ChkManifestFromBarcode(doc, vd);
        doc.ds("MAN").de("BAR").
                addRule(ruleBarcode, KernelEventConstants.DATA_CHANGED);

        // Conditional HiddenTable Connectors  (require GUI build)
        Data[] packageTargets = {
                doc.ds("TMP").ds("PCK").de("NAM")
        };
        String[] pkgHtCodes = {"PKG_DSC"};
        // Connects the UN_PKG_TAB hidden table keyed by PKG_COD; the single target and single
        // column code are matched by position, so verifying the package code fills TMP/PCK/NAM
        // from PKG_DSC.
        Rule packageRule = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_PKG_TAB", 0, "PKG_COD", packageTargets, pkgHtCodes);
        doc.ds("TMP").ds("PCK").de("COD").
        addRule(packageRule, KernelEventConstants.DATA_VERIFY);

        // Conditional HiddenTable Connectors for unit of measure (require GUI build)
        Data[] uomTargets = {
                doc.ds("TMP").ds("TAR").ds("SUP").de("NAM")
        };
        String[] uomHtCodes = {"UOM_DSC"};
        // Same pattern for units: verifying TMP/TAR/SUP/COD fills TMP/TAR/SUP/NAM from UOM_DSC;
        // keep both arrays the same length.
        Rule uomRule = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_UOM_TAB", 0, "UOM_COD", uomTargets, uomHtCodes);
        doc.ds("TMP").ds("TAR").ds("SUP").de("COD").
        addRule(uomRule, KernelEventConstants.DATA_VERIFY);

        // Item add and update are driven by action codes rather than field events.
        doc.addRule(new R_addItem(doc, vd), C_expressDeclaration.ADD_ITEM);
        doc.addRule(new R_updateItem(doc, vd), C_expressDeclaration.UPD_ITEM);
    }
}
