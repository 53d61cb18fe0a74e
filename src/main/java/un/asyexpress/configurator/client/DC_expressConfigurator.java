/*
 * Wires the express configurator document to its rules: each addRule call binds a rule object to
 * the event constant that triggers it, so the document dispatches that event to the matching rule.
 * The overload taking only the document attaches the office-code check to the COD field of the
 * TMP.OFFICES work area for data verification. The overload also taking the visual document
 * registers the end-of-transaction, final-action and verification rules, the add and update
 * actions for offices, commodity codes, regimes, types and authorities, and XML import and export.
 * Rules built with the visual document are registered only through this second overload.
 */
package un.asyexpress.configurator.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;

import un.asyexpress.configurator.C_expressConfigurator;
import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.X_expressConfigurator;
import un.asyexpress.configurator.client.rules.R_AddAllOffices;
import un.asyexpress.configurator.client.rules.R_AddAuthority;
import un.asyexpress.configurator.client.rules.R_AddHsc;
import un.asyexpress.configurator.client.rules.R_AddOffice;
import un.asyexpress.configurator.client.rules.R_AddType;
import un.asyexpress.configurator.client.rules.R_ChkAuthorisedOffice;
import un.asyexpress.configurator.client.rules.R_Document_Verify;
import un.asyexpress.configurator.client.rules.R_EndOfTransaction;
import un.asyexpress.configurator.client.rules.R_Final_Action;
import un.asyexpress.configurator.client.rules.R_UpdateAuthority;
import un.asyexpress.configurator.client.rules.R_UpdateRegime;
import un.asyexpress.configurator.client.rules.R_UpdateType;
import un.asyexpress.configurator.client.rules.R_addRegime;

/*
 * This just gets things started by setting up all the
 * rules tied to the document.
 *
 */
public class DC_expressConfigurator extends ClientDocument {

    /**
     * Field-level rule: it fires on DATA_VERIFY for the office code typed in the TMP.OFFICES work
     * area, not for the stored OFFICES rows.
     */
    void initRules(D_expressConfigurator doc) {
        // Rule to check the offices authorized for the user
        doc.ds("TMP").ds("OFFICES").de("COD").addRule(
                new R_ChkAuthorisedOffice(doc),
                KernelEventConstants.DATA_VERIFY
        );
    }

    /**
     * Each add or update rule is triggered by its own C_expressConfigurator constant, so a new
     * action needs both a constant and an addRule call here. The XML import and export rules
     * receive the same constant they are registered under, together with the shared
     * document-to-XML spec.
     */
    void initRules(D_expressConfigurator doc, VD_expressConfigurator vd) {
        // Rule to check when transaction is done
        doc.addRule(
                new R_EndOfTransaction(doc, vd),
                KernelEventConstants.OPERATION_DONE
        );
        // Rule to make sure final action is being handled
        doc.addRule(
                new R_Final_Action(doc, vd),
                KernelEventConstants.FINAL_ACTION_REQUESTED
        );
        // Rule to check the document before verification takes place
        doc.addRule(
                new R_Document_Verify(doc, vd),
                KernelEventConstants.DOCUMENT_VERIFY
        );
        //Add CUO
        doc.addRule(
                new R_AddOffice(doc, vd),
                C_expressConfigurator.ADD_CUO
        );
        //Add All CUOs
        doc.addRule(
                new R_AddAllOffices(doc, vd),
                C_expressConfigurator.ADD_ALL_CUO
        );
        // Add HSC
        doc.addRule(
                new R_AddHsc(doc, vd),
                C_expressConfigurator.ADD_HSC
        );
        // Add Regime
        doc.addRule(
                new R_addRegime(doc, vd),
                C_expressConfigurator.ADD_REGIME
        );
        // Update Regime
        doc.addRule(
                new R_UpdateRegime(doc, vd),
                C_expressConfigurator.UPD_REGIME
        );
        // Add Type
        doc.addRule(
                new R_AddType(doc, vd),
                C_expressConfigurator.ADD_TYPE
        );
        // Update Type
        doc.addRule(
                new R_UpdateType(doc, vd),
                C_expressConfigurator.UPD_TYPE
        );
        // Add AUT
        doc.addRule(
                new R_AddAuthority(doc, vd),
                C_expressConfigurator.ADD_AUT
        );
        // Update AUT
        doc.addRule(
                new R_UpdateAuthority(doc, vd),
                C_expressConfigurator.UPD_AUT
        );
        //Import XML
        doc.addRule(
                new KR_Import(doc, C_expressConfigurator.IMP_XML, X_expressConfigurator.getDocumentToXMLSpec()),
                C_expressConfigurator.IMP_XML
        );
        //Export XML
        doc.addRule(
                new KR_Export(doc, C_expressConfigurator.EXP_XML, X_expressConfigurator.getDocumentToXMLSpec()),
                C_expressConfigurator.EXP_XML
        );
    }
}
