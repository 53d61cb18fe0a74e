/*
 * Adds one office to the document's OFFICES list from the entry fields under TMP.OFFICES, but only
 * while the operation class is "New" or "Update". apply reads the entered code and checkOffice
 * rejects it if it is empty or already listed. A rejection is shown in a dialog; an accepted entry
 * becomes a new row that fillOffice fills. The private helpers count and fetch rows, with a
 * fallback for sub-datasets whose document calls throw. The entry fields are cleared afterwards
 * whether or not the office was added.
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

public class R_AddOffice extends Rule{
	
	private D_expressConfigurator doc;
	
	public R_AddOffice(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
	}

	protected void apply(KernelEvent e){
		
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") &&
		   !doc.getOperationClassName().equals("Update")) return;
		
		String office_code = doc.ds("TMP").ds("OFFICES").de("COD").getString("");
		KNumberedSubDataSet office_sds = (KNumberedSubDataSet)doc.ds("OFFICES");
		
		String message = checkOffice(office_sds, office_code);
		
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
		}else{
			// Rows are numbered from 1, so asking for countDocuments()+1 gives a fresh row after
			// the last one; with 2 offices listed, row 3 is created.
			DataSet office = office_sds.at(office_sds.countDocuments()+1);
			fillOffice(doc.ds("TMP").ds("OFFICES"),office);
		}		
		//On cleare les champs d'ajout
		doc.ds("TMP").ds("OFFICES").de("COD").setString("");
		doc.ds("TMP").ds("OFFICES").de("NAM").setString("");
		
	}	
	
	private String checkOffice(KNumberedSubDataSet office_sds, String office_code){
		String message = "";
		
		// An empty code still goes on to the duplicate scan, so if a listed row also has an empty
		// code, the duplicate message replaces this one.
		if("".equals(office_code)) {
			message = lng("Office code is required");
		}
		
		DataSet office = null;
		if(office_sds!=null) {
			int officeCount = this.getItemsCount(office_sds);
			if(officeCount>0){
				for(int i=1;i<=officeCount;i++){
					office = this.getSegment(office_sds,i);
					if(office!=null)
						if(office_code.equals(office.de("COD").getString(""))){
							message = lng("This code already exists in the list");
							break;
						}
				}
			}
		}
		
		
		return message;
	}
	
	
	/**
	 * Copies the code and the name as strings, using an empty string as the default; it is static
	 * and uses no state of the rule.
	 */
	public static void fillOffice(DataSet from, DataSet to){
		to.de("COD").tryToSetContent(from.de("COD").getString(""));
		to.de("NAM").tryToSetContent(from.de("NAM").getString(""));
	}


	private int getItemsCount(KNumberedSubDataSet subDataSet) {
		int count = 0;
		try {
			count = subDataSet.countDocuments();
		}catch(Exception exp) {
			//l'objet DataSet n'est pas une SutDocument
			DataSet allItems = subDataSet.getDataSetAt(0);
			count = allItems.sizePos();
		}
		return count;
	}//_end method getItemsCount()

	
	private DataSet getSegment(KNumberedSubDataSet sds, int i){
		DataSet dataset = null;
		try{
			dataset = sds.at(i);
		}catch(Exception exp){
			int itemsCount = 0;
			DataSet allOffices = sds.getDataSetAt(0);
			Enumeration elements = allOffices.elementsPos();
			while(elements.hasMoreElements()) {
				dataset = (DataSet) elements.nextElement();
				itemsCount++;
				if(itemsCount==i) break;
			}//_end while		
		}
		return dataset;
	}//_end method getSegment()

	
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
	
}
