package un.asyexpress.configurator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Typed view of a stored configuration: its declaration models, authorisation types and
 * authorities, each a list of the stored rows (never null).
 */
public class ExpressConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<DataSet> regimes;
	private final List<DataSet> types;
	private final List<DataSet> authorities;

	/** Built from the data of a stored configuration (a D_expressConfigurator or its copy). */
	public ExpressConfig(DataSet config) {
		regimes = rows(config, "REGIMES");
		types = rows(config, "TYPES");
		authorities = rows(config, "AUTHORITIES");
	}

	private static List<DataSet> rows(DataSet config, String list) {
		List<DataSet> rows = new ArrayList<DataSet>();
		// A null config, or a config without that list, gives an empty list. A list that is not a
		// KNumberedSubDataSet fails the cast.
		KNumberedSubDataSet sds = config == null ? null : (KNumberedSubDataSet) config.ds(list);
		if (sds != null) {
			// Ranks are 1-based, so the rows run from 1 to countDocuments().
			for (int i = 1; i <= sds.countDocuments(); i++) {
				rows.add(sds.at(i));
			}
		}
		return rows;
	}

	/**
	 * The getters return the held list itself, so a caller's change shows in this object.
	 */
	public List<DataSet> getRegimes() {
		return regimes;
	}

	public List<DataSet> getTypes() {
		return types;
	}

	public List<DataSet> getAuthorities() {
		return authorities;
	}
}
