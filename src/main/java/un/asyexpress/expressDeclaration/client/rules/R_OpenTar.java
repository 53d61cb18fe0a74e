package un.asyexpress.expressDeclaration.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

/**
 * Opens the tariff nomenclature on the commodity code field; the chosen code fills HSC.NB1 (its
 * first 8 digits) and HSC.NB2 (the national precision) of the given data set.
 */
public class R_OpenTar extends un.asyexpress.configurator.client.rules.R_OpenTar {

	private DataSet tar;

	public R_OpenTar(DataSet tar) {
		super(tar);
		this.tar = tar;
	}

	protected void apply(KernelEvent e) {
		Object code = pick(tar.ds("HSC").de("NB1").getDocument());
		if (code != null) {
			String hsc = code.toString();
			// For example, 8471300000 gives NB1 84713000 and NB2 00. A code of 8 digits or fewer
			// gives an empty NB2.
			tar.ds("HSC").de("NB1").tryToSetContent(hsc.substring(0, Math.min(8, hsc.length())));
			tar.ds("HSC").de("NB2").tryToSetContent(hsc.length() > 8 ? hsc.substring(8) : "");
		}
	}
}
