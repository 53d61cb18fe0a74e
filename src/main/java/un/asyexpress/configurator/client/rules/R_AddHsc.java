/*
 * For a New or Update operation, appends the commodity code typed in TMP.CLASSIFICATIONS.HSC as a
 * new CLASSIFICATIONS row, unless checkHsc returns a message, which is then shown in a dialog. The
 * work-area code is cleared afterwards whether or not the row was added.
 */
package un.asyexpress.configurator.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.kernel.core.Rule;

public class R_AddHsc extends Rule {
	private D_expressConfigurator doc;
	
    public R_AddHsc(D_expressConfigurator _doc, VD_expressConfigurator vd) {
        this.doc = _doc;
    }

	protected void apply(KernelEvent e) {
		if (doc != null && doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
				|| doc.getOperationClassName().equals("Update")) ) {
			String hsc_code = doc.ds("TMP").ds("CLASSIFICATIONS").de("HSC").getString("");
			KNumberedSubDataSet hsc_sds = (KNumberedSubDataSet) doc.ds("CLASSIFICATIONS");
			String message = checkHsc(hsc_sds, hsc_code);
			if(message != null && !"".equals(message)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			}else {
				int item_count =  hsc_sds.countDocuments();	
				DataSet hsc = hsc_sds.at(item_count + 1);
				fillHsc(doc.ds("TMP").ds("CLASSIFICATIONS"), hsc);
			}
			// Runs on both branches, so a rejected code must be typed again.
			doc.ds("TMP").ds("CLASSIFICATIONS").de("HSC").setString("");
	    }
	}
	
	/**
	 * An empty code sets the required message but does not return, so the scan still runs. If a
	 * stored row also has an empty HSC, the duplicate message replaces it; otherwise the required
	 * message is returned.
	 */
	private String checkHsc(KNumberedSubDataSet hsc_sds, String hsc_code) {
		String message = "";
		if("".equals(hsc_code)) {
			message = lng("Commodity code is required");
		}
		DataSet hsc = null;
		if(hsc_sds != null) {
			int hscCount = getItemsCount(hsc_sds);
			if(hscCount>0) {
				for(int i = 1; i <= hscCount; i++) {
					hsc = getSegment(hsc_sds, i);
					if(hsc != null) {
						if(hsc_code.equals(hsc.de("HSC").getString(""))) {
							message = lng("This code already exists in the list");
							return message;
						}
					}
				}
			}
		}
		return message;
	}
	
	
	/**
	 * Static and copies only HSC, so it works with any pair of data sets that have that field.
	 */
	public static void fillHsc(DataSet from, DataSet to) {
		to.de("HSC").tryToSetContent(from.de("HSC").getString(""));
	}
	
	private int getItemsCount(KNumberedSubDataSet subDataSet) {
		int count = 0;
		try {
			count = subDataSet.countDocuments();
		}catch(Exception exp) {
			DataSet itm_all = subDataSet.getDataSetAt(0);
			count = itm_all.sizePos();
		}
		return count;
	}
	
	/**
	 * Walks the positional elements of the data set at index 0 when at(i) throws, returning the
	 * last element if fewer than i exist and null when there are none.
	 */
	private DataSet getSegment(KNumberedSubDataSet sds,int i) {
		DataSet dataset = null;
		try {
			dataset = sds.at(i);	
		}catch(Exception exp) {
			int itemsCount = 0;
			DataSet hsc_all = sds.getDataSetAt(0);
			for (Enumeration elem = hsc_all.elementsPos() ; elem.hasMoreElements() ;){
				dataset = (DataSet) elem.nextElement();
				itemsCount++;
				if (itemsCount == i) break;
			}
		}
		return dataset;
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
