/*
 * Adds an authorization type to the document's TYPES list from the entry fields under TMP.TYPES,
 * while the operation class is "New" or "Update". checkType validates the code, the description
 * and that the code is not already listed, and returns the first problem as a translated message.
 * apply shows any message in a dialog; otherwise it appends a row, and fillType copies the four
 * fields and resets the entry. Row counting and lookup go through helpers that walk the first
 * nested dataset when the document-based calls throw.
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

public class R_AddType extends Rule{
	
	private D_expressConfigurator doc;
	
	public R_AddType(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
	}
	
	protected void apply(KernelEvent e){
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") &&
		   !doc.getOperationClassName().equals("Update")) return;		
		//ajout d'un type autorisation dans la liste
		DataSet types_tmp = doc.ds("TMP").ds("TYPES");
		KNumberedSubDataSet types_sds = (KNumberedSubDataSet)doc.ds("TYPES");		
		String message = checkType(types_sds,types_tmp);
		
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);

		}else{
			// Index count+1 appends a row; the entry fields are cleared only on success, inside
			// fillType, so a rejected entry stays on screen for correction.
			DataSet type = types_sds.at(types_sds.countDocuments()+1);
			fillType(doc.ds("TMP").ds("TYPES"),type);

		}
		
		
	}
	
	/**
	 * Checks run in order and stop at the first failure: the code, then the description, then a
	 * scan of rows 1 to count for the same code. So when both are blank, the missing code is
	 * reported and the missing description is not.
	 */
	private String checkType(KNumberedSubDataSet type_sds, DataSet type_tmp) {
			String message = "";
			
			
			//code
			String code = type_tmp.de("COD").getString("");
			if("".equals(code)) {
				message = lng("Authorization code is required");
				return message;				
			}
			
			//description
			String description = type_tmp.de("DSC").getString("");
			if("".equals(description)) {
				message = lng("Authorization description is required");
				return message;				
			}
			
			//existence
			DataSet type = null;
			if(type_sds!=null) {
				int typeCount = this.getItemsCount(type_sds);
				if(typeCount>0){
					for(int i=1;i<=typeCount;i++){
						type = this.getSegment(type_sds,i);
						if(type!=null) {
							String type_code = type.de("COD").getString("");
							if(code.equals(type_code)){
								message = lng("This authorization type exists in the list");
								break;
							}//_end if
						}//_end if
					}//_end for				
				}	
			}	
			
			return message;
		}		
	
	
	public void fillType(DataSet from, DataSet to){
		to.de("COD").tryToSetContent(from.de("COD").getString(""));
		to.de("DSC").tryToSetContent(from.de("DSC").getString(""));
		// OPEN and RENEWAL are read as booleans with false as the default, so an unset flag is
		// stored as false.
		to.de("OPEN").tryToSetContent(from.de("OPEN").getBoolean(false));
		to.de("RENEWAL").tryToSetContent(from.de("RENEWAL").getBoolean(false));

		// Resets the entry through doc rather than through the from argument, so it clears
		// TMP.TYPES whatever dataset was passed in.
		doc.ds("TMP").ds("TYPES").de("COD").setString("");
		doc.ds("TMP").ds("TYPES").de("DSC").setString("");
		doc.ds("TMP").ds("TYPES").de("OPEN").tryToSetContent(new Boolean(false));
		doc.ds("TMP").ds("TYPES").de("RENEWAL").tryToSetContent(new Boolean(false));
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

	
	/**
	 * When at(i) throws, walks the positional elements of the first nested dataset and stops at
	 * the i-th one. If there are fewer than i elements, the last one seen is returned, and null is
	 * returned when there are none.
	 */
	private DataSet getSegment(KNumberedSubDataSet sds, int i){
		DataSet dataset = null;
		try{
			dataset = sds.at(i);
		}catch(Exception exp){
			int itemsCount = 0;
			DataSet allTypes = sds.getDataSetAt(0);
			Enumeration elements = allTypes.elementsPos();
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
