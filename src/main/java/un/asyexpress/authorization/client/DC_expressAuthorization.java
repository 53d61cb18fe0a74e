/*
 * Wires the express authorisation document's rules to kernel events and command codes. The
 * one-argument overload registers rules that need no screen: user-property setup at document init,
 * server checks of the declarant and beneficiary codes, and fills for the authority and type
 * choices. The overload taking a VD_expressAuthorization registers rules that act on the screen:
 * transaction end, final action, document verification, the list-add and regime-update commands,
 * the payment account check, and XML import and export. Each rule only runs when its event or
 * command is fired on the document.
 */
package un.asyexpress.authorization.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;

import un.asyexpress.authorization.C_expressAuthorization;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.X_expressAuthorization;
import un.asyexpress.authorization.client.rules.R_AddHsc;
import un.asyexpress.authorization.client.rules.R_AddRegime;
import un.asyexpress.authorization.client.rules.R_AddSci;
import un.asyexpress.authorization.client.rules.R_ChkCmp;
import un.asyexpress.authorization.client.rules.R_ChkDec;
import un.asyexpress.authorization.client.rules.R_ChkPaymentAcc;
import un.asyexpress.authorization.client.rules.R_DocumentVerify;
import un.asyexpress.authorization.client.rules.R_EndOfTransaction;
import un.asyexpress.authorization.client.rules.R_FillAuthority;
import un.asyexpress.authorization.client.rules.R_FillType;
import un.asyexpress.authorization.client.rules.R_Final_Action;
import un.asyexpress.authorization.client.rules.R_InitUserProperties;
import un.asyexpress.authorization.client.rules.R_UpdateRegime;

public class DC_expressAuthorization extends ClientDocument {

	/**
	 *  ====> ALWAYS EXECUTED <=====
	 *  => these rules are applied regardless the visual context
	 */
	void initRules(D_expressAuthorization doc) {
		doc.addRule( new R_InitUserProperties(doc),KernelEventConstants.DOCUMENT_INIT);
		R_ChkDec dec=new R_ChkDec(doc);
		doc.ds("DEC").de("COD").addRule(dec, KernelEventConstants.DATA_VERIFY);
		R_ChkCmp cmp=new R_ChkCmp(doc);
		doc.ds("CMP").de("COD").addRule(cmp, KernelEventConstants.DATA_VERIFY);
		// The R_ChkDec instance already bound to DEC.COD is registered again here, so the
		// declarant check also runs when the whole document is verified, not only when the code
		// field is left.
		doc.addRule(dec, KernelEventConstants.DOCUMENT_VERIFY);
		
		
		// A change to either choice field triggers its fill rule at once, before any verify step.
		doc.ds("IDE").ds("ADM").de("CHOICE").addRule( new R_FillAuthority(doc),KernelEventConstants.DATA_CHANGED);
		doc.ds("IDE").ds("TYP").de("CHOICE").addRule( new R_FillType(doc),KernelEventConstants.DATA_CHANGED);
	}
	
	/**
	 *  ====> EXECUTED ONLY with a VisualDocument <=====
	 *  <=== these rules ARE aware of the visual context ===>
	 */
	void initRules(D_expressAuthorization doc, VD_expressAuthorization vd) {
		doc.addRule( new R_EndOfTransaction(doc, vd),KernelEventConstants.OPERATION_DONE);
		doc.addRule( new R_Final_Action(doc, vd),KernelEventConstants.FINAL_ACTION_REQUESTED);
		// Both this rule and the declarant check above hang on DOCUMENT_VERIFY, so a document
		// verify runs both of them.
		R_DocumentVerify docVer=new R_DocumentVerify(doc,vd);
		doc.addRule(docVer, KernelEventConstants.DOCUMENT_VERIFY);
		
		// These command codes come from C_expressAuthorization; each rule reads values staged
		// under TMP and adds or updates rows in the matching list.
		doc.addRule( new R_AddHsc(doc, vd), C_expressAuthorization.ADD_HSC);
		doc.addRule( new R_AddRegime(doc, vd), C_expressAuthorization.ADD_REGIME);
		doc.addRule( new R_UpdateRegime(doc, vd), C_expressAuthorization.UPD_REGIME);
		doc.addRule( new R_AddSci(doc, vd), C_expressAuthorization.ADD_SCI);
		
		// The account reference is checked, and cleared and locked for account type none, when
		// either account field is left.
		R_ChkPaymentAcc acc=new R_ChkPaymentAcc(doc, vd);
		doc.ds("IDE").ds("ACC").de("TYP").addRule(acc, KernelEventConstants.DATA_VERIFY);
		doc.ds("IDE").ds("ACC").de("NBR").addRule(acc, KernelEventConstants.DATA_VERIFY);
		
		// Import and export are built from the same XML mapping spec, so both read and write the
		// same layout.
		doc.addRule(new KR_Import(doc, C_expressAuthorization.IMP_XML,X_expressAuthorization.getDocumentToXMLSpec()),C_expressAuthorization.IMP_XML);
		doc.addRule(new KR_Export(doc, C_expressAuthorization.EXP_XML,X_expressAuthorization.getDocumentToXMLSpec()),C_expressAuthorization.EXP_XML);
	}

}
