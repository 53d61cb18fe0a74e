/*
 * Handles the add-indicator command. It reads the code and description staged in TMP.SCI. An empty
 * code, or one equal to any SCI row's SCI_COD, shows a message dialog. Otherwise a DS_sci row is
 * created, filled and added to the list. Both staging fields are cleared in every case, and the
 * command runs only for New or Retrieve.
 */
package un.asyexpress.authorization.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.asyexpress.authorization.DS_sci;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.kernel.core.Rule;

public class R_AddSci extends Rule {

	private D_expressAuthorization doc;
	
	public R_AddSci(D_expressAuthorization doc, VD_expressAuthorization vd) {
		this.doc=doc;
	}

	protected void apply(KernelEvent e) {
		if(doc==null || doc.getOperationClassName()==null ||  
		 !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
			return;
		
		String sci_cod = doc.ds("TMP").ds("SCI").de("COD").getString("");
		
		SubDataSet sds_sci = (SubDataSet)doc.ds("SCI");
		
		String message = checkSci(sds_sci, sci_cod);
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
		}else{
			// The row is created detached, filled, and only then added. This differs from the
			// numbered lists, which create the row in place.
			DS_sci newSci = (DS_sci)sds_sci.createDocument();
			fillSci(doc.ds("TMP").ds("SCI"),newSci);
			sds_sci.addDocument(newSci);
		}
		doc.ds("TMP").ds("SCI").de("COD").setString("");	
		doc.ds("TMP").ds("SCI").de("DSC").setString("");
	}
	
	private String checkSci(SubDataSet sds_sci, String sci_code){
		String message = "";
		// No early return here: the scan still runs and may replace this message.
		if("".equals(sci_code))
			message = lng("Specific circumstance indicator code is required");
			
		Enumeration enume = sds_sci.getAllElements();
		DataSet sec_sci = null;
		while(enume.hasMoreElements()){
			sec_sci = (DataSet)enume.nextElement();
			if(sec_sci!=null && sci_code.equals(sec_sci.de("SCI_COD").getString(""))){
				message = lng("This code already exists in the list");
				break;
			}
		}
			
		return message;
	}
	
	public static void fillSci(DataSet from, DataSet to) {
		// The staging names COD and DSC map to SCI_COD and SCI_DSC on the row.
		to.de("SCI_COD").tryToSetContent(from.de("COD").getString(""));
		to.de("SCI_DSC").tryToSetContent(from.de("DSC").getString(""));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
