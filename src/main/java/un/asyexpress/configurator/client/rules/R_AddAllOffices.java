/*
 * For a New or Update operation, replaces every stored OFFICES row with one row per distinct
 * office code found in the UN_CUO_TAB reference table. apply deletes the existing rows first, then
 * gets the codes valid at the working date from the verifier. It appends each code as a new row
 * and fills that row's NAM with the office name looked up by code. If no codes come back, the list
 * stays empty and a dialog tells the user to contact an administrator.
 */
package un.asyexpress.configurator.client.rules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;
import so.util.calendar.DateValue;

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.Rule;
import un.kernel.core.VerifierDelegator;

public class R_AddAllOffices extends Rule {
    
	private D_expressConfigurator doc;
	
	public R_AddAllOffices(D_expressConfigurator _doc, VD_expressConfigurator vd) {
		doc =_doc;
	}
	
	@Override
	protected void apply(KernelEvent e) {		
		if (doc != null && doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
				|| doc.getOperationClassName().equals("Update")) ) {
			KNumberedSubDataSet office_sds = (KNumberedSubDataSet) doc.ds("OFFICES");
			deleteOffices(office_sds);
			ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
			ArrayList<String> offices = getOfficesList(doc, verifier);
			if(offices != null && offices.size() > 0) {
				for (String office_code : offices) {	
					int item_count =  office_sds.countDocuments();	
					// Rows are appended at countDocuments() + 1, the next free one-based rank, so
					// with 3 rows the new office goes to rank 4.
					DataSet office = office_sds.at(item_count + 1);
					office.de("COD").tryToSetContent(office_code);
					lookup("UN_CUO_TAB", "CUO_NAM", "CUO_COD", office_code, office.de("NAM"), verifier);
				}
			}else {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("There are no defined offices, contact your administrator"));
			}
		}
	}	
	
	/**
	 * The working date falls back from PTY.WDE to the server date and then to the local clock.
	 * Blank codes are skipped, and each code is kept once, in the order the iterator returns them.
	 */
	private ArrayList<String> getOfficesList(D_expressConfigurator doc , ArefHTCompatible verifier) {
		ArrayList<String> offices = new ArrayList<String> ();
		Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
		if (wde == null) {
            wde = AWTimeUtil.getServerDate();
        }
        if (wde == null) {
            wde = (Calendar.getInstance()).getTime();
        }
        Iterator<?> it = verifier.find("UN_CUO_TAB", wde, "CUO_COD");
        while(it.hasNext()) {
        	String office_code = (String) it.next();
        	if(office_code != null && ! "".equals(office_code)) {
        		if(!offices.contains(office_code)) {
        			offices.add(office_code);
        		}
        	}
        }
        if(it != null) {
        	verifier.closeIterator(it);
        }
		return offices;
	}
	
    /**
     * Puts the first value of the target column, whose criteria column equals value and which is
     * valid at the current time, into df. It leaves df unchanged when nothing matches.
     */
    public static void lookup(String table, String target, String criteria, String value, DataField df, ArefHTCompatible verifier) {
    	Date now = new DateValue(new java.util.Date().getTime());
        Iterator it = verifier.find(table, now, target, criteria, value);
        String s = "";
        if (it.hasNext()) {
            s = (String)it.next();
            df.tryToSetContent(s);
        }   
        if (it != null) {
          verifier.closeIterator(it);
        }
    }	

    private void deleteOffices(KNumberedSubDataSet offices) {
		if(offices != null) {
			// index stays at 1: the first document is removed until none remain
			for(int i = 1; i<=offices.countDocuments(); i--, i++) {
				offices.deleteDocument(i);
			}
		}
	}
    
    private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
