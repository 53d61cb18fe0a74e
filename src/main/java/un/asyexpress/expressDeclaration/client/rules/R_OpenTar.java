package un.asyexpress.expressDeclaration.client.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.kernel.core.ArefHTCompatible;
import un.kernel.core.Rule;
import un.kernel.core.VerifierDelegator;

/**
 * Opens the tariff nomenclature on the commodity code field; the chosen code fills HSC.NB1 (its
 * first 8 digits) and HSC.NB2 (the national precision) of the given data set.
 */
public class R_OpenTar extends Rule {

	private DataSet tar;

	public R_OpenTar(DataSet tar) {
		super();
		this.tar = tar;
	}

	protected void apply(KernelEvent e) {
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(tar.ds("HSC").de("NB1").getDocument());
		List<String> codes = new ArrayList<String>();
		Iterator<String> it = verifier.find("TARIFF", new Date(), "HSC");
		while (it.hasNext()) {
			String code = it.next();
			if (!codes.contains(code)) codes.add(code);
		}
		verifier.closeIterator(it);

		Object code = KOptionPane.showInputDialog(DesktopMain.sharedInstance(), lng("Commodity code"),
				lng("Tariff nomenclature"), JOptionPane.QUESTION_MESSAGE, null, codes.toArray(), null);
		if (code != null) {
			String hsc = code.toString();
			tar.ds("HSC").de("NB1").tryToSetContent(hsc.substring(0, Math.min(8, hsc.length())));
			tar.ds("HSC").de("NB2").tryToSetContent(hsc.length() > 8 ? hsc.substring(8) : "");
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
