package un.asyexpress.authorization.client.rules;

import so.kernel.core.DataSet;

/**
 * Opens the tariff nomenclature on the commodity code field and puts the chosen code into the
 * HSC field of the given data set, as the configurator's does.
 */
public class R_OpenTar extends un.asyexpress.configurator.client.rules.R_OpenTar {

	/**
	 * The picked code is stored whole in HSC, with no 8-digit split.
	 */
	public R_OpenTar(DataSet tar) {
		super(tar);
	}
}
