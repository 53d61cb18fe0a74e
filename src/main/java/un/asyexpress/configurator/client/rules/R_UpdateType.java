/*
 * Replaces the authorisation type selected in the configurator page's table with the values typed
 * into TMP.TYPES. apply acts only on a document opened as New or Update, requires a code and a
 * description, and only when the selected form is the configurator form writes into the row
 * selected in the page's types table, clears the entry fields and calls the page's types button
 * method. updateLine reads TMP.TYPES itself, so those fields must be filled before it is called.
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
 * Overwrites the row selected in the authorisation types table with the TMP.TYPES entry fields.
 */
public class R_UpdateType extends Rule {

	private D_expressConfigurator doc;
	private VD_expressConfigurator vd;

	public R_UpdateType(D_expressConfigurator doc, VD_expressConfigurator vd) {
		super();
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		// The null checks guard the equals calls below; documents opened for any other operation
		// are left unchanged.
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") && !doc.getOperationClassName().equals("Update")) return;

		DataSet type_tmp = doc.ds("TMP").ds("TYPES");
		String message = checkType(type_tmp);

		// A non-empty message means the check failed; it is shown and neither the row nor the
		// entry fields change.
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
		}else{
			VisualForm vForm = vd.getSelectedForm();
			if(vForm instanceof VF_expressConfigurator){
				VP_expressConfigurator vp = (VP_expressConfigurator)vForm.getSelectedPage();
				if(vp!=null) {
					// The selected table row is 0-based and the list rank 1-based, so row 2 in the
					// table is rank 3 in TYPES.
					updateLine(vp.getTableTypes().getSelectedRow()+1);
					clearFields(type_tmp);
					vp.updVisibleTypesButton(true);
				}
			}
		}
	}

	/**
	 * Code and description are required; as for authorities, duplicates are not checked.
	 */
	private String checkType(DataSet type_tmp) {
		// Unset and empty both read as an empty string here; the code is checked first, so with
		// both missing only the code message appears.
		if("".equals(type_tmp.de("COD").getString(""))) return lng("Authorization code is required");
		if("".equals(type_tmp.de("DSC").getString(""))) return lng("Authorization description is required");
		return "";
	}

	/**
	 * Copies the entry fields into the row at the given 1-based rank.
	 */
	public void updateLine(int rank){
		KNumberedSubDataSet type_sds = (KNumberedSubDataSet)doc.ds("TYPES");
		SubDocument sub_doc = type_sds.getDocument(rank);
		DataSet type_tmp = doc.ds("TMP").ds("TYPES");
		// Code and description are copied as strings, OPEN and RENEWAL as booleans, with false
		// standing in for an unset flag.
		sub_doc.de("COD").tryToSetContent(type_tmp.de("COD").getString(""));
		sub_doc.de("DSC").tryToSetContent(type_tmp.de("DSC").getString(""));
		sub_doc.de("OPEN").tryToSetContent(type_tmp.de("OPEN").getBoolean(false));
		sub_doc.de("RENEWAL").tryToSetContent(type_tmp.de("RENEWAL").getBoolean(false));
	}

	private void clearFields(DataSet tmp){
		tmp.de("COD").setString("");
		tmp.de("DSC").setString("");
		// The two flags are reset to Boolean.FALSE rather than an empty string, matching the
		// boolean content that updateLine reads from them.
		tmp.de("OPEN").tryToSetContent(Boolean.FALSE);
		tmp.de("RENEWAL").tryToSetContent(Boolean.FALSE);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
