/*
 * Writes the edited authority from TMP.AUTHORITIES back over the row selected in the authorities
 * table, for "New" or "Update" operations. checkAut requires a code, a name and an email, in that
 * order, and returns the first missing one as a translated message shown in a dialog. On success,
 * the selected form and page give the row, updateLine copies the four fields, the entry is cleared
 * and the page's authority buttons are updated. Nothing is written when the selected form is not a
 * VF_expressConfigurator or the page is null.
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

public class R_UpdateAuthority extends Rule{

	private D_expressConfigurator doc;
	/**
	 * Kept to reach the form and page selected on screen.
	 */
	private VD_expressConfigurator vd;
	
	public R_UpdateAuthority(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
		this.vd = vd;
	}
	
	
	protected void apply(KernelEvent e){
		
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") && !doc.getOperationClassName().equals("Update")) return;
		
		//mise a jour de l'autorité sélectionnée dans la liste
		DataSet auts_tmp = doc.ds("TMP").ds("AUTHORITIES");
		KNumberedSubDataSet auts_sds = (KNumberedSubDataSet)doc.ds("AUTHORITIES");
		String message = checkAut(auts_sds,auts_tmp);
		
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
		}else{
			VisualForm vForm = vd.getSelectedForm();
			if(vForm instanceof VF_expressConfigurator){
				// The page is cast without a type check, so every page of this form must be a
				// VP_expressConfigurator.
				VP_expressConfigurator vp = (VP_expressConfigurator)vForm.getSelectedPage();
				if(vp!=null) {
					// Adding one to the table's selected row index gives the rank in the
					// sub-dataset, whose rows this code counts from 1; the first table row updates
					// rank 1.
					updateLine(vp.getTableAuthorities().getSelectedRow()+1);
					this.clearFields(auts_tmp);
					vp.updVisibleAutsButton(true);
				}
			}
		}

		
	}
	
	private String checkAut(KNumberedSubDataSet authority_sds, DataSet authority_tmp) {
		String message = "";
		String code = authority_tmp.de("COD").getString("");
		if("".equals(code)) 
		{
			message = lng("Authority code is required");
			return message;
		}
		String name = authority_tmp.de("NAM").getString("");
		if("".equals(name)) 
		{
			message = lng("Authority name is required");
			return message;
		}
		// The email text is only tested for being non-empty, not parsed, and SMS is not checked at
		// all.
		String emails = authority_tmp.de("EMAIL").getString("");
		if("".equals(emails)) 
		{
			message = lng("At least one email address is required for notification");
			return message;
		}
		
		
		
		return message;
	}
	
	
	public void updateLine(int rank){
		KNumberedSubDataSet auts_sds = (KNumberedSubDataSet)doc.ds("AUTHORITIES");
		SubDocument sub_doc = auts_sds.getDocument(rank);
		sub_doc.de("COD").tryToSetContent(doc.ds("TMP").ds("AUTHORITIES").de("COD").getString(""));
		sub_doc.de("NAM").tryToSetContent(doc.ds("TMP").ds("AUTHORITIES").de("NAM").getString(""));
		sub_doc.de("EMAIL").tryToSetContent(doc.ds("TMP").ds("AUTHORITIES").de("EMAIL").getString(""));
		sub_doc.de("SMS").tryToSetContent(doc.ds("TMP").ds("AUTHORITIES").de("SMS").getString(""));
	}	
	
	private void clearFields(DataSet tmp){
		tmp.de("COD").setString("");
		tmp.de("NAM").setString("");
		tmp.de("EMAIL").setString("");
		tmp.de("SMS").setString("");
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
	
	
}
