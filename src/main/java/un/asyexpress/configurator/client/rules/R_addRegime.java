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

/**
 * Adds the declaration model typed into TMP.REGIMES to the list of supported models. A rejected
 * entry stays in the entry fields.
 */
public class R_addRegime extends Rule {

	private D_expressConfigurator doc;

	public R_addRegime(D_expressConfigurator doc, VD_expressConfigurator vd) {
		super();
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		// Changes are made only in New and Update. With any other operation, or none, the event
		// does nothing.
		if(!doc.getOperationClassName().equals("New") && !doc.getOperationClassName().equals("Update")) return;

		DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
		KNumberedSubDataSet regimes_sds = (KNumberedSubDataSet)doc.ds("REGIMES");

		String message = checkRegime(regimes_sds, regime_tmp);
		if(message!=null && !"".equals(message)){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
		}else{
			// Rank countDocuments()+1 is one past the last row. The new row is taken there and
			// then filled.
			DataSet regime = regimes_sds.at(regimes_sds.countDocuments()+1);
			fillRegime(regime_tmp, regime);
		}
	}

	/**
	 * Model and general procedure are required; the four codes together must not be in the list
	 * yet. Extended and national procedures may be empty.
	 */
	private String checkRegime(KNumberedSubDataSet regime_sds, DataSet regime_tmp){
		String type = regime_tmp.de("TYP").getString("");
		if("".equals(type)) return lng("Declaration model is required");
		String prc = regime_tmp.de("PRC").getString("");
		if("".equals(prc)) return lng("Declaration general procedure is required");

		// The key joins all four codes with "***". For example, IM and 4 with empty EXT and NAT
		// give "IM***4******". Rows differing only in EXT or NAT therefore both stay.
		String combination = type +"***"+ prc +"***"+ regime_tmp.de("EXT").getString("") +"***"+ regime_tmp.de("NAT").getString("");
		for (int i=1; i<=regime_sds.countDocuments(); i++){
			DataSet sad = regime_sds.at(i).ds("SAD");
			String regime_key = sad.de("TYP").getString("") + "***" + sad.de("PRC").getString("") + "***" +
								sad.de("EXT").getString("") + "***" + sad.de("NAT").getString("");
			if(regime_key.equals(combination)) return lng("This combination already exists in the list");
		}
		return "";
	}

	/**
	 * Copies the entry fields into the row's SAD segment, then clears them.
	 */
	private void fillRegime(DataSet from, DataSet to) {
		to.ds("SAD").de("TYP").tryToSetContent(from.de("TYP").getString(""));
		to.ds("SAD").de("PRC").tryToSetContent(from.de("PRC").getString(""));
		to.ds("SAD").de("EXT").tryToSetContent(from.de("EXT").getString(""));
		to.ds("SAD").de("NAT").tryToSetContent(from.de("NAT").getString(""));

		// The entry is cleared only after the copy, so an entry refused by checkRegime, which
		// never reaches here, stays in the fields.
		from.de("TYP").setString("");
		from.de("PRC").setString("");
		from.de("EXT").setString("");
		from.de("NAT").setString("");
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
