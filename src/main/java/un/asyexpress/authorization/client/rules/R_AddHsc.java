/*
 * Handles the add-commodity command. It reads the code staged in TMP.TAR.HSC and checks it against
 * every row of the TAR list. An empty or duplicate code shows a message dialog. Otherwise a new
 * row is appended and the code is copied into it. The staging field is cleared in both cases, and
 * the command is ignored unless the operation is New or Retrieve.
 */
package un.asyexpress.authorization.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.kernel.core.Rule;

public class R_AddHsc extends Rule {

	private D_expressAuthorization doc;
	
	public R_AddHsc(D_expressAuthorization doc, VD_expressAuthorization vd) {
		this.doc=doc;
	}

	protected void apply(KernelEvent e) {
		// Any other operation, or none at all, leaves the list untouched.
		if(doc==null || doc.getOperationClassName()==null ||  
		  !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
			return;
		
		String hsc_code = doc.ds("TMP").ds("TAR").de("HSC").getString("");
		KNumberedSubDataSet hsc_sds = (KNumberedSubDataSet)doc.ds("TAR");
		
		String message = checkHsc(hsc_sds, hsc_code);
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
		}else{
			// Adding an empty DS to the Document
			DataSet hsc = hsc_sds.at(hsc_sds.countDocuments()+1);
			
			// Filling the created DS
			fillHsc(doc.ds("TMP").ds("TAR"), hsc);
			
		}
		// Cleared after the error branch as well, so a rejected code must be typed again.
		doc.ds("TMP").ds("TAR").de("HSC").setString("");
	}
	
	private String checkHsc(KNumberedSubDataSet hsc_sds, String hsc_code){
		String message = "";
		// There is no early return here, so the duplicate scan still runs. If some row has an
		// empty HSC, the duplicate message replaces this one.
		if("".equals(hsc_code))
			message = lng("Commodity code is required");
			
		DataSet hsc = null;
		if(hsc_sds!=null){
			int hscCount = this.getItemsCount(hsc_sds);
			if(hscCount>0){
				// Rows are numbered from 1 up to and including the count.
				for (int i=1; i<=hscCount; i++){
					hsc = getSegment(hsc_sds, i);
					if(hsc!=null && hsc_code.equals(hsc.de("HSC").getString(""))){
						message = lng("This code already exists in the list");
						break;
					}
				}
			}
		}
		
		return message;
	}
	
	public static void fillHsc(DataSet from, DataSet to) {
		to.de("HSC").tryToSetContent(from.de("HSC").getString(""));
	}
	
	private int getItemsCount(KNumberedSubDataSet subDataSet){
		int count=0;
		try{
			// If countDocuments throws, the count is taken from the positional elements of the
			// data set at index 0.
			count = subDataSet.countDocuments();
		}catch(Exception exp){
			// not a KNumbered DS
			DataSet itm_all = subDataSet.getDataSetAt(0);
			count = itm_all.sizePos();
		}
	
		return count;
	}
	
	private DataSet getSegment(KNumberedSubDataSet sds, int i){
		DataSet dataset = null;
		try{
			// On failure the fallback walks the positional elements to the i-th one. If there are
			// fewer than i, it returns the last one seen, or null if there are none.
			dataset = sds.at(i);
		}catch(Exception exp){
			// not a KNumbered DS
			int itemsCount = 0;
			DataSet hsc_all = sds.getDataSetAt(0);
			Enumeration enum_All = hsc_all.elementsPos();
			while (enum_All.hasMoreElements()) {
				dataset = (DataSet) enum_All.nextElement();
				itemsCount += 1;
				if(itemsCount==i){
					break;
				}					
			}
		}
		
		return dataset;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
