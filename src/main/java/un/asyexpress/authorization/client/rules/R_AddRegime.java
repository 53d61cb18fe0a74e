/*
 * Handles the add-regime command. It reads model TYP, procedure PRC, EXT and NAT staged in
 * TMP.REGIMES. TYP and PRC are required, and a combination equal to any row's SAD values is
 * rejected with a message dialog. Otherwise a REGIMES row is appended and the four values are
 * copied under its SAD segment. Unlike the other adders, the staging fields are cleared only on
 * success, so rejected input stays on screen for correction. The command runs only for New or
 * Retrieve.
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

public class R_AddRegime extends Rule {

	private D_expressAuthorization doc;
	
	public R_AddRegime(D_expressAuthorization doc, VD_expressAuthorization vd) {
		this.doc=doc;
	}

	protected void apply(KernelEvent e) {
		if(doc==null || doc.getOperationClassName()==null ||  
		  !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
			return;
		
		DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
		KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet)doc.ds("REGIMES");
		
		String message = checkRegime(regimes_sds, regime_tmp);
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),message);
		}else{
			// Adding an empty DS to the Document
			DataSet regime = regimes_sds.at(regimes_sds.countDocuments()+1);
			
			// Filling the created DS
			fillRegime(doc.ds("TMP").ds("REGIMES"), regime);
		}
	}
	
	private String checkRegime(KNumberedSubDataSet regime_sds, DataSet regime_tmp){
		String message = "";
		
		String type = regime_tmp.de("TYP").getString("");
		// Each check returns at once, so only the first missing field is reported.
		if("".equals(type)){
			message = lng("Declaration model is required");
			return message;
		}
		
		String prc = regime_tmp.de("PRC").getString("");
		if("".equals(prc)){
			message = lng("Declaration general procedure is required");
			return message;
		}
		
		// EXT and NAT may be empty; empty values still take part in the comparison.
		String ext = regime_tmp.de("EXT").getString("");
		
		String nat = regime_tmp.de("NAT").getString("");
		
		// The key joins the four values with "***". For example, TYP "IM", PRC "4", EXT "000" and
		// an empty NAT give "IM***4***000***".
		String combination = type +"***"+ prc +"***"+ ext +"***"+ nat;
		
		DataSet regime = null;
		if(regime_sds!=null){
			int regimeCount = this.getItemsCount(regime_sds);
			if(regimeCount>0){
				for (int i=1; i<=regimeCount; i++){
					regime = getSegment(regime_sds, i);
					if(regime!=null){
						// Existing rows are keyed the same way from their SAD segment, so the keys
						// compare like for like.
						String regime_key = regime.ds("SAD").de("TYP").getString("") + "***" +
											regime.ds("SAD").de("PRC").getString("") + "***" +
											regime.ds("SAD").de("EXT").getString("") + "***" +
											regime.ds("SAD").de("NAT").getString("");
						if(regime_key.equals(combination)){
							message = lng("This combination already exists in the list");
							break;
						}
					}
				}
			}
		}
		
		return message;
	}
	
	public void fillRegime(DataSet from, DataSet to) {
		to.ds("SAD").de("TYP").tryToSetContent(from.de("TYP").getString(""));
		to.ds("SAD").de("PRC").tryToSetContent(from.de("PRC").getString(""));
		to.ds("SAD").de("EXT").tryToSetContent(from.de("EXT").getString(""));
		to.ds("SAD").de("NAT").tryToSetContent(from.de("NAT").getString(""));
		
		// The staging fields are cleared here rather than in apply, so any caller of fillRegime
		// also empties TMP.REGIMES.
		doc.ds("TMP").ds("REGIMES").de("TYP").setString("");
		doc.ds("TMP").ds("REGIMES").de("PRC").setString("");
		doc.ds("TMP").ds("REGIMES").de("EXT").setString("");
		doc.ds("TMP").ds("REGIMES").de("NAT").setString("");		
	}
	
	private int getItemsCount(KNumberedSubDataSet subDataSet){
		int count=0;
		try{
			// Same fallback as the commodity rule: if countDocuments throws, the count comes from
			// the positional elements at index 0.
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
			// If at(i) throws, the positional walk returns the i-th element, or the last one seen
			// when there are fewer.
			dataset = sds.at(i);
		}catch(Exception exp){
			// not a KNumbered DS
			int itemsCount = 0;
			DataSet regime_all = sds.getDataSetAt(0);
			Enumeration enum_All = regime_all.elementsPos();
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
