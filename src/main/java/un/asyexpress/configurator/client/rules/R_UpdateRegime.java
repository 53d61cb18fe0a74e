/*
 * Replaces the declaration model selected in the configurator page's table with the values typed
 * into TMP.REGIMES. apply acts only on a document opened as New or Update and validates the entry
 * fields first. Only when the selected form is the configurator form does it write into the row
 * selected in the page's regimes table, clear the entry fields and call the page's regimes button
 * method. updateLine reads TMP.REGIMES itself, so the entry fields must be filled before it is
 * called.
 */
package un.asyexpress.configurator.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDocument;
import so.swing.KOptionPane;

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.asyexpress.configurator.client.VF_expressConfigurator;
import un.asyexpress.configurator.client.VP_expressConfigurator;
import un.kernel.core.Rule;

/**
 * Overwrites the row selected in the declaration models table with the TMP.REGIMES entry fields.
 */
public class R_UpdateRegime extends Rule {

	private D_expressConfigurator doc;
	private VD_expressConfigurator vd;

	public R_UpdateRegime(D_expressConfigurator doc, VD_expressConfigurator vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		// The null checks come first so that the equals calls below never run on a missing
		// document or operation name; any other operation leaves the document untouched.
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") && !doc.getOperationClassName().equals("Update")) return;

		DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
		String message = checkRegime(regime_tmp);

		// checkRegime returns an empty string when the entry passes; a message is shown instead of
		// updating, and the typed values stay in the entry fields for correction.
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
		}else{
			VisualForm vForm = vd.getSelectedForm();
			if(vForm instanceof VF_expressConfigurator){
				VP_expressConfigurator vp = (VP_expressConfigurator)vForm.getSelectedPage();
				if(vp!=null) {
					// JTable rows count from 0 and list ranks from 1, so selected row 0 updates
					// rank 1.
					updateLine(vp.getTableRegimes().getSelectedRow()+1);
					clearFields(regime_tmp);
					vp.updVisibleRegimesButton(true);
				}
			}
		}
	}

	/**
	 * Model and general procedure are required; as for authorities, duplicates are not checked.
	 */
	private String checkRegime(DataSet regime_tmp) {
		// getString("") turns an unset field into an empty string, so unset and empty are both
		// rejected; the model is checked before the procedure, so only the first missing one is
		// reported.
		if("".equals(regime_tmp.de("TYP").getString(""))) return lng("Declaration model is required");
		if("".equals(regime_tmp.de("PRC").getString(""))) return lng("Declaration general procedure is required");
		return "";
	}

	/**
	 * Copies the four entry fields into the SAD segment of the row at the given 1-based rank.
	 */
	public void updateLine(int rank){
		// The copy takes each value as a string, so an empty EXT or NAT in the entry fields
		// empties that code in the row too.
		KNumberedSubDataSet regime_sds = (KNumberedSubDataSet)doc.ds("REGIMES");
		SubDocument sub_doc = regime_sds.getDocument(rank);
		DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
		sub_doc.ds("SAD").de("TYP").tryToSetContent(regime_tmp.de("TYP").getString(""));
		sub_doc.ds("SAD").de("PRC").tryToSetContent(regime_tmp.de("PRC").getString(""));
		sub_doc.ds("SAD").de("EXT").tryToSetContent(regime_tmp.de("EXT").getString(""));
		sub_doc.ds("SAD").de("NAT").tryToSetContent(regime_tmp.de("NAT").getString(""));
	}

	/**
	 * Empties the four entry fields after a successful update so the next entry starts blank.
	 */
	private void clearFields(DataSet tmp){
		tmp.de("TYP").setString("");
		tmp.de("PRC").setString("");
		tmp.de("EXT").setString("");
		tmp.de("NAT").setString("");
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
