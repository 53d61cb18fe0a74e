package un.asyexpress.configurator.client.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.core.Rule;

/**
 * Opens the tariff nomenclature on the commodity code field and puts the chosen code into the
 * HSC field of the given data set.
 */
public class R_OpenTar extends Rule {

	private DataSet tar;

	public R_OpenTar(DataSet tar) {
		super();
		this.tar = tar;
	}

	protected void apply(KernelEvent e) {
		Object code = pick(tar.de("HSC").getDocument());
		// A null pick leaves HSC unchanged.
		if (code != null) {
			tar.de("HSC").tryToSetContent(code);
		}
	}

	/**
	 * Shows the commodity codes of the tariff nomenclature and returns the chosen one, or null.
	 */
	protected static Object pick(Document doc) {
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		List<String> codes = new ArrayList<String>();
		// Only codes valid today are shown. Repeats are dropped and the first-seen order is kept,
		// so each code appears once in the dialog.
		Iterator<String> it = verifier.find("TARIFF", new Date(), "HSC");
		while (it.hasNext()) {
			String code = it.next();
			if (!codes.contains(code)) codes.add(code);
		}
		verifier.closeIterator(it);

		return KOptionPane.showInputDialog(DesktopMain.sharedInstance(), lng("Commodity code"),
				lng("Tariff nomenclature"), JOptionPane.QUESTION_MESSAGE, null, codes.toArray(), null);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
