/*
 * Runs the same manifest lookup as the office, voyage and date rule, but keyed only by the barcode
 * in MAN/BAR through CHK_BARCODE. The manifest comes back under BARCODE and the waybills under
 * BOLS. The rule acts only for "New" or "Retrieve" and only when a barcode is present. On success
 * it fills the manifest details, activates the trader fields, enables the item page's update
 * controls and loads the available waybills.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.util.ArrayList;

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

public class R_ChkManifestFromBarcode extends Rule {

	D_expressDeclaration doc = null;
	VD_expressDeclaration vd = null;

	public R_ChkManifestFromBarcode(D_expressDeclaration doc, VD_expressDeclaration vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {

		if ((doc != null) && (doc.getOperationClassName() != null)
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
						
					String barCode = doc.ds("MAN").de("BAR").getString("");	
					
					// An empty barcode leaves the lookup to R_ChkManifest, which works only in
					// that case.
					if ("".equals(barCode)) {
						return;
					}			
					
					// Old manifest details are cleared before the call, so any failure below
					// leaves them empty.
					WaybillUtils.resetExpressManifestDetails(doc);
		
					DataSet source = new DataSet();
					source.seg("IDE").add("BAR").tryToSetContent(barCode);
					
					// Errors go to the office, voyage and date fields rather than to MAN/BAR, so
					// the barcode field itself never carries a message from this rule.
					MessageDestination md = getList(new MessageDestination[] { doc.ds("IDE").ds("CUO").de("COD"),
							doc.ds("MAN").de("VOY"), doc.ds("MAN").de("DAT") });
					
					TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_BARCODE, source);
					if ((te.getException() != null) || (te.getResult() == null)) {
						setError(md,
								lng("System error: Server exception in rule un.asyexpress.expressDeclaration.client.rules.R_ChkManifestFromBarcode"),
								md, KernelEventConstants.DATA_VERIFY);
					} else {
		
						DataSet result = te.getResult();
						// A missing BARCODE entry and a null content both give "Manifest not
						// found".
						if ((result.de("BARCODE") == null) || (result.de("BARCODE").getContent() == null)) {
							setError(md, lng("Manifest not found"), md, KernelEventConstants.DATA_VERIFY);
							return;
						}
		
						DataSet manifest = ((DataSet) result.de("BARCODE").getContent());
		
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
		
						// An empty waybill list gets the same message as a missing one, while the
						// manifest details already filled above stay in place.
						if ((waybills == null) || (waybills.size() <= 0)) {
							setError(md, lng("No waybills with cathegory 3 were found linked to this manifest"), md,
									KernelEventConstants.DATA_VERIFY);
							return;
						}
						
						// Writes the waybill count to standard output on each lookup that reaches
						// this point.
						System.out.println("*** WAYBILLS OF CAT3 were found: "+waybills.size()); 
						
						// The update controls are enabled only when tab index 1 holds the item
						// form and a page is selected; the waybills are filled either way.
						VisualForm vForm = vd.getFormAtTabbedPane(1);
		
						if (vForm instanceof VF_Itm) {
		
							VP_Itm vp = (VP_Itm) ((VF_Itm) vForm).getSelectedPage();
		
							if (vp != null) {
								vp.updVisibleButton(true);
								vp.updateItem.setEnabled(true);
		
							}
						}
		
						WaybillUtils.fillAvailableWaybills(waybills, doc);
		
					}		
				}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

}
