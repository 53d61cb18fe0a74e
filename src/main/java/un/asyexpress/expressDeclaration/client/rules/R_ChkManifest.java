/*
 * Looks up a manifest by office, voyage and departure date through CHK_MAN when no barcode has
 * been entered. It then fills the declaration's manifest details and the list of waybills that
 * items can be taken from. Old manifest details are cleared before the call, so a failed lookup
 * leaves them empty. On success, the exporter and consignee name and address fields are activated,
 * the item page's update controls are enabled, and the BOLS list becomes the available waybills.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.util.ArrayList;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VF_Itm;
import un.asyexpress.expressDeclaration.client.VP_Itm;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.kernel.core.Rule;

public class R_ChkManifest extends Rule {

	/**
	 * doc supplies the lookup keys and receives the results. vd is used only to reach the item
	 * form on the second tab.
	 */
	D_expressDeclaration doc = null;
	VD_expressDeclaration vd = null;

	public R_ChkManifest(D_expressDeclaration doc, VD_expressDeclaration vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {

		if ((doc != null) && (doc.getOperationClassName() != null)
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
						
					String barCode = doc.ds("MAN").de("BAR").getString("");	
					
					// A filled MAN/BAR leaves the lookup to R_ChkManifestFromBarcode, so the two
					// rules split on whether the barcode is empty.
					if (!"".equals(barCode)) {
						return;
					}			
					
					String office = doc.ds("IDE").ds("CUO").de("COD").getString("");
					String voyage = doc.ds("MAN").de("VOY").getString("");
					Date departure = (Date) doc.ds("MAN").de("DAT").getContent();
		
					// All three keys must be present; a missing departure date, for instance,
					// skips the lookup and leaves the current details untouched.
					if ("".equals(office) || "".equals(voyage) || departure == null) {
						return;
					}
					
					// Clearing happens only after the keys are known to be complete, so an
					// incomplete entry never wipes details filled earlier.
					WaybillUtils.resetExpressManifestDetails(doc);
		
					DataSet source = new DataSet();
					source.seg("IDE").add("VOY").tryToSetContent(voyage);
					source.ds("IDE").add("DAT").tryToSetContent(departure);
					source.ds("IDE").seg("CUO").add("COD").tryToSetContent(office);
					
					// Errors go to the office, voyage and date fields together.
					MessageDestination md = getList(new MessageDestination[] { doc.ds("IDE").ds("CUO").de("COD"),
							doc.ds("MAN").de("VOY"), doc.ds("MAN").de("DAT") });
					
					TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_MAN, source);
					if ((te.getException() != null) || (te.getResult() == null)) {
						setError(md,
								lng("System error: Server exception in rule un.asyexpress.expressDeclaration.client.rules.R_ChkManifest"),
								md, KernelEventConstants.DATA_VERIFY);
					} else {
		
						DataSet result = te.getResult();
						// A missing MANIFEST entry and a null content both give "Manifest not
						// found"; the null check after the cast repeats the second case.
						if ((result.de("MANIFEST") == null) || (result.de("MANIFEST").getContent() == null)) {
							setError(md, lng("Manifest not found"), md, KernelEventConstants.DATA_VERIFY);
							return;
						}
		
						DataSet manifest = ((DataSet) result.de("MANIFEST").getContent());
		
						if (manifest == null) {
							setError(md, lng("Manifest not found"), md, KernelEventConstants.DATA_VERIFY);
							return;
						}
		
						// fill manifest details
		
						WaybillUtils.fillManifestInfo(doc, manifest);
		
						// activate exporter and representative/consignee details
		
						WaybillUtils.activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
						WaybillUtils.activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
		
						WaybillUtils.activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
						WaybillUtils.activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
		
						// fill bols
						// refresh bols table
		
						if ((result.de("BOLS") == null) || (result.de("BOLS").getContent() == null)) {
							setError(md, lng("No waybills with cathegory 3 were found linked to this manifest"), md,
									KernelEventConstants.DATA_VERIFY);
							return;
						}
		
						@SuppressWarnings("unchecked")
						ArrayList<DataSet> waybills = (ArrayList<DataSet>) result.de("BOLS").getContent();
		
						// An empty list gets the same message as a missing one. By this point the
						// manifest details and trader fields are already filled and stay so.
						if ((waybills == null) || (waybills.size() <= 0)) {
							setError(md, lng("No waybills with cathegory 3 were found linked to this manifest"), md,
									KernelEventConstants.DATA_VERIFY);
							return;
						}
		
						// The item form is expected at tab index 1. If another form is there or no
						// page is selected, the buttons are left as they are, but the waybills are
						// still filled.
						VisualForm vForm = vd.getFormAtTabbedPane(1);
		
						if (vForm instanceof VF_Itm) {
		
							VP_Itm vp = (VP_Itm) ((VF_Itm) vForm).getSelectedPage();
		
							if (vp != null) {
								vp.updVisibleButton(true);
								vp.updateItem.setEnabled(true);
		
							}
						}
		
						// Runs last, after every check has passed, so the waybill list is
						// refreshed only for a manifest that has at least one waybill.
						WaybillUtils.fillAvailableWaybills(waybills, doc);
		
					}		
				}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

}
