/*
 * Replaces the regime row selected in the regimes table with the model, general procedure,
 * extended and national codes held in the TMP.REGIMES work area, but only when the document
 * operation is New or Retrieve. apply first has checkRegime test the work area against the stored
 * REGIMES rows. A non-empty message is shown in a dialog and nothing changes. Otherwise updateLine
 * copies the four codes into the selected row, clearFields empties the work area, and the page's
 * regimes button is updated; the work area must be read before it is cleared.
 */
package un.asyexpress.authorization.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDocument;
import so.swing.KOptionPane;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.asyexpress.authorization.client.VF_expressAuthorization;
import un.asyexpress.authorization.client.VP_expressAuthorization;
import un.kernel.core.Rule;

public class R_UpdateRegime extends Rule {
    private D_expressAuthorization doc;
    /**
     * Visual document used to reach the selected form and page, and through them the regimes table
     * selection.
     */
    private VD_expressAuthorization vd;
    
    public R_UpdateRegime(D_expressAuthorization _doc, VD_expressAuthorization _vd) {
    	doc=_doc;
    	vd=_vd;
    }

	protected void apply(KernelEvent e) {
		if (doc != null && doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
				|| doc.getOperationClassName().equals("Retrieve")) ) {
			DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
			KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet) doc.ds("REGIMES");
			String message = checkRegime(regimes_sds, regime_tmp);
			if(message != null && !"".equals(message)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			}else {
				VisualForm vForm = vd.getSelectedForm();
				if ( vForm instanceof VF_expressAuthorization ) {
					VP_expressAuthorization vp = (VP_expressAuthorization) vForm.getSelectedPage();
					if(vp != null) {
						// The table's row index is turned into a one-based rank by adding one, so
						// the first row maps to rank 1.
						this.updateLine(vp.getTableRegimes().getSelectedRow() + 1);
						// Runs only after updateLine, because updateLine reads these same
						// work-area fields.
						this.clearFields(regime_tmp);		
						vp.updVisibleRegimesButton(true);
					}			
				}
			} 
		}
	    return;
	}	
	
	/**
	 * Returns an empty string when the entry may be stored, or else the first localized message:
	 * missing model, missing general procedure, or a stored row with the same four codes. Codes
	 * are joined with *** separators, so TYP A, PRC 40 and empty EXT and NAT give A***40******.
	 * The extended and national codes may be empty.
	 */
	private String checkRegime(KNumberedSubDataSet regime_sds, DataSet regime_tmp) {
		String message = "";
		String type = regime_tmp.de("TYP").getString("");
		if("".equals(type)) {
			message = lng("Declaration model is required");
			return message;
		}
		String prc = regime_tmp.de("PRC").getString("");
		if("".equals(prc)) {
			message = lng("Declaration general procedure is required");
			return message;
		}
		String ext = regime_tmp.de("EXT").getString("");
		String nat = regime_tmp.de("NAT").getString("");
		String combination = type + "***" + prc + "***" + ext + "***" + nat;
		DataSet regime = null;
		if(regime_sds != null) {
			int regimeCount = getItemsCount(regime_sds);
			if(regimeCount>0) {
				for(int i = 1; i <= regimeCount; i++) {
					regime = getSegment(regime_sds, i);
					if(regime != null) {
						String regime_key = regime.ds("SAD").de("TYP").getString("") + "***" + regime.ds("SAD").de("PRC").getString("") + "***" + regime.ds("SAD").de("EXT").getString("")
								+ "***" + regime.ds("SAD").de("NAT").getString("");
						if(regime_key.equals(combination)) {
							message = lng("This combination already exists in the list");
							return message;
						}
					}
				}
			}
		}
		return message;
	}
	
	/**
	 * Counts rows with countDocuments; if that throws, it uses the positional size of the data set
	 * at index 0.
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
	 * Fetches the one-based i-th row with at(i). If that throws, it walks the positional elements
	 * of the data set at index 0 and stops at the i-th. It returns the last element reached when
	 * there are fewer than i, and null when there are none.
	 */
	private DataSet getSegment(KNumberedSubDataSet sds,int i) {
		DataSet dataset = null;
		try {
			dataset = sds.at(i);	
		}catch(Exception exp) {
			int itemsCount = 0;
			DataSet regime_all = sds.getDataSetAt(0);
			for (Enumeration elem = regime_all.elementsPos() ; elem.hasMoreElements() ;){
				dataset = (DataSet) elem.nextElement();
				itemsCount++;
				if (itemsCount == i) break;
			}
		}
		return dataset;
	}
	

	/**
	 * Writes the four TMP.REGIMES codes into the SAD data set of the row at the given one-based
	 * rank, reading the work area directly rather than taking the values as arguments.
	 */
	public void updateLine(int rank){
		KNumberedSubDataSet regime_sds = (KNumberedSubDataSet) doc.ds("REGIMES");
		SubDocument sub_doc = regime_sds.getDocument(rank);
        sub_doc.ds("SAD").de("TYP").tryToSetContent(doc.ds("TMP").ds("REGIMES").de("TYP").getString(""));
        sub_doc.ds("SAD").de("PRC").tryToSetContent(doc.ds("TMP").ds("REGIMES").de("PRC").getString(""));
        sub_doc.ds("SAD").de("EXT").tryToSetContent(doc.ds("TMP").ds("REGIMES").de("EXT").getString(""));
        sub_doc.ds("SAD").de("NAT").tryToSetContent(doc.ds("TMP").ds("REGIMES").de("NAT").getString(""));
	}


	private void clearFields(DataSet tmp) {
		tmp.de("TYP").setString("");
		tmp.de("PRC").setString("");
		tmp.de("EXT").setString("");
		tmp.de("NAT").setString("");
	}
	
	/**
	 * Builds the localized message for the given English key under the un.asyexpress domain.
	 */
	private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
     }
}
