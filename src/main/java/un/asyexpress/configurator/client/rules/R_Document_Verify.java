/*
 * Checks that each of the four lists OFFICES, REGIMES, TYPES and AUTHORITIES holds at least one
 * row, for "New" and "Update" operations. The entry fields under TMP are emptied first, whatever
 * the outcome. Each empty list adds one translated line to a single message. When any line exists,
 * the message is shown in one dialog and the event is consumed.
 */
package un.asyexpress.configurator.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.kernel.core.Rule;

public class R_Document_Verify extends Rule {
	
	private D_expressConfigurator doc;
	
	
	public R_Document_Verify(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
	}
	
	
	protected void apply(KernelEvent e){				
		
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") &&
		   !doc.getOperationClassName().equals("Update")) return;
		
		//On efface les variables temporaires
		clearFields(doc.ds("TMP"));
		
		//Au moins un office
		KNumberedSubDataSet office_sds = (KNumberedSubDataSet)doc.ds("OFFICES");		
		int office_count = this.getItemsCount(office_sds);
		String message = "";
		if(office_count<=0)
			message = lng("You need to define at least one office");

		//Au moins un modele de declaration
		KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet)doc.ds("REGIMES");
		int regimes_count = this.getItemsCount(regimes_sds);
		// The else belongs to the inner test on message. The first shortfall sets the message and
		// later ones are joined with a newline, so with no offices and no authorities the dialog
		// shows two lines.
		if(regimes_count<=0)
			if("".equals(message))
				message = lng("You need to define at least one declaration model");
			else
				message += "\n"+lng("You need to define at least one declaration model");
		
		//Au moins un type d'autorisation  
		KNumberedSubDataSet types_sds = (KNumberedSubDataSet)doc.ds("TYPES");
		int types_count = this.getItemsCount(types_sds);
		if(types_count<=0)
			if("".equals(message))
				message = lng("You need to define at least one authorization type");
			else
				message += "\n"+lng("You need to define at least one authorization type");		

		
			//Au moins une autorité
		KNumberedSubDataSet aut_sds = (KNumberedSubDataSet)doc.ds("AUTHORITIES");
		int aut_count = this.getItemsCount(aut_sds);
		if(aut_count<=0)
			if("".equals(message))
				message = lng("You need to define at least one authority");
			else
				message += "\n"+lng("You need to define at least one authority");	
		
		
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			// The event is consumed only when a message exists; a document with all four lists
			// filled leaves it untouched.
			e.consume();
			return;
		}
			
		
	}
	
	
	
	/**
	 * Uses countDocuments when it succeeds, and otherwise the positional size of the first nested
	 * dataset; any result of zero or less marks the list as empty.
	 */
	private int getItemsCount(KNumberedSubDataSet subDataSet) {
		int count = 0;
		try {
			count = subDataSet.countDocuments();
		}catch(Exception exp){
			//l'objet DataSet n'est pas une SutDocument
			DataSet allItems = subDataSet.getDataSetAt(0);
			count = allItems.sizePos();
		}
		return count;
	}//_end method getItemsCount()

	/**
	 * Resets every TMP entry group, including CLASSIFICATIONS, so an entry that was typed but
	 * never added is discarded. The OPEN and RENEWAL flags go back to false.
	 */
	private void clearFields(DataSet tmp){
		tmp.ds("OFFICES").de("COD").setString("");
		tmp.ds("OFFICES").de("NAM").setString("");
		
		tmp.ds("CLASSIFICATIONS").de("HSC").setString("");
		
		tmp.ds("REGIMES").de("TYP").setString("");
		tmp.ds("REGIMES").de("PRC").setString("");
		tmp.ds("REGIMES").de("EXT").setString("");	
		tmp.ds("REGIMES").de("NAT").setString("");
		
		tmp.ds("TYPES").de("COD").setString("");
		tmp.ds("TYPES").de("DSC").setString("");	
		tmp.ds("TYPES").de("OPEN").tryToSetContent(new Boolean(false));
		tmp.ds("TYPES").de("RENEWAL").tryToSetContent(new Boolean(false));		
		
		tmp.ds("AUTHORITIES").de("COD").setString("");
		tmp.ds("AUTHORITIES").de("NAM").setString("");
		tmp.ds("AUTHORITIES").de("EMAIL").setString("");
		tmp.ds("AUTHORITIES").de("SMS").setString("");		
		
		
	}//_end method clearFields()
	
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
	
}
