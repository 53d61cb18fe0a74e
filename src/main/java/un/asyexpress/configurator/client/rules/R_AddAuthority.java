/*
 * For a New or Update operation, appends the authority typed in the TMP.AUTHORITIES work area as a
 * new AUTHORITIES row. checkAut requires a code, a name and an email, and rejects a code that is
 * already stored. Any message is shown in a dialog and nothing is added, so the entry stays in the
 * work area for correction. On success fillAut copies code, name, email and SMS into the new row
 * and then clears all four work-area fields.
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

public class R_AddAuthority extends Rule {
    
    private D_expressConfigurator doc;
    
    public R_AddAuthority(D_expressConfigurator _doc, VD_expressConfigurator vd) {
    	doc=_doc;
    }
    
    protected void apply(KernelEvent e) {
		if (doc != null && doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
				|| doc.getOperationClassName().equals("Update")) ) {
			DataSet authority_tmp = doc.ds("TMP").ds("AUTHORITIES");
			KNumberedSubDataSet authority_sds = (KNumberedSubDataSet) doc.ds("AUTHORITIES");
			String message = checkAut(authority_sds, authority_tmp);
			if(message != null && !"".equals(message)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			}else {
				// The new row goes at the next one-based rank, countDocuments() + 1.
				int item_count =  authority_sds.countDocuments();	
				DataSet authority = authority_sds.at(item_count + 1);
				fillAut(doc.ds("TMP").ds("AUTHORITIES"), authority);
			}
	    }
    }
	
    /**
     * Checks run in the order code, name, email and stop at the first failure; SMS is optional.
     * Duplicates are found by code alone, so an entry with a stored code but a different name is
     * still rejected.
     */
    private String checkAut(KNumberedSubDataSet authority_sds, DataSet authority_tmp) {
		String message = "";		
		String code = authority_tmp.de("COD").getString("");
		if("".equals(code)) {
			message = lng("Authority code is required");
			return message;
		}
		String name = authority_tmp.de("NAM").getString("");
		if("".equals(name)) {
			message = lng("Authority name is required");
			return message;
		}
		String emails = authority_tmp.de("EMAIL").getString("");
		if("".equals(emails)) {
			message = lng("At least one email address is required for notification");
			return message;
		}
		DataSet aut = null;
		if(authority_sds != null) {
			int authorityCount = getItemsCount(authority_sds);
			if(authorityCount>0) {
				for(int i = 1; i <= authorityCount; i++) {
					aut = getSegment(authority_sds, i);
					if(aut != null) {
						String aut_code = aut.de("COD").getString("");
						if(aut_code.equals(code)) {
							message = lng("This authority already exists in the list");
							return message;
						}
					}
				}
			}
		}
		return message;
	}
	
	/**
	 * Copying must come before clearing, because from is normally the TMP.AUTHORITIES data set
	 * that is cleared afterwards. The clearing always targets that work area, whatever from is
	 * passed.
	 */
	public void fillAut(DataSet from, DataSet to) {
		to.de("COD").tryToSetContent(from.de("COD").getString(""));
		to.de("NAM").tryToSetContent(from.de("NAM").getString(""));
		to.de("EMAIL").tryToSetContent(from.de("EMAIL").getString(""));
		to.de("SMS").tryToSetContent(from.de("SMS").getString(""));
		doc.ds("TMP").ds("AUTHORITIES").de("COD").setString("");
		doc.ds("TMP").ds("AUTHORITIES").de("NAM").setString("");
		doc.ds("TMP").ds("AUTHORITIES").de("EMAIL").setString("");
		doc.ds("TMP").ds("AUTHORITIES").de("SMS").setString("");
	}
	
	/**
	 * Uses the positional size of the data set at index 0 when countDocuments throws.
	 */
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
	 * One-based lookup through at(i). If that throws, it walks the positional elements of the data
	 * set at index 0 instead, returning the last element when fewer than i exist and null when
	 * there are none.
	 */
	private DataSet getSegment(KNumberedSubDataSet sds,int i) {
		DataSet dataset = null;
		try {
			dataset = sds.at(i);	
		}catch(Exception exp) {
			int itemsCount = 0;
			DataSet aut_all = sds.getDataSetAt(0);
			for (Enumeration elem = aut_all.elementsPos() ; elem.hasMoreElements() ;){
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
