/*
 * Builds the configurator's data tree in its constructor: a PTY.WDE field, the CHECKS parameters,
 * five numbered lists (offices, classifications, declaration models, authorisation types,
 * authorities) and, under TMP, one group of entry fields per list. Each TMP group has the same
 * field names as a row of its list, so the add and update rules can read a group, check it and
 * copy it field by field into a new or selected row.
 */
package un.asyexpress.configurator;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Data of the Express Configurator: the parameters, the five lists and the TMP entry fields of
 * each list.
 */
public class D_expressConfigurator extends Document {

	private static final long serialVersionUID = 1L;

	public D_expressConfigurator() {
		seg("PTY").add("WDE");
		fields(seg("CHECKS"), "USE_SD_TEMPLATE", "AUTOMATIC_RENEWAL_AEOP", "ALLOW_CASH_SD",
				"SEND_REMINDERS", "MAXIMUM_AWB_NBR", "LEGAL_DELAY", "SAD_STATUS");

		put("OFFICES", new KNumberedSubDataSet(new KNumberedSubDocument("COD", "NAM")));
		put("CLASSIFICATIONS", new KNumberedSubDataSet(new KNumberedSubDocument("HSC")));
		// A declaration model row keeps its four codes inside a SAD segment, while TMP.REGIMES
		// holds them directly, so any copy between the two must go through ds("SAD") on the row
		// side.
		KNumberedSubDocument regime = new KNumberedSubDocument();
		fields(regime.seg("SAD"), "TYP", "PRC", "EXT", "NAT");
		put("REGIMES", new KNumberedSubDataSet(regime));
		put("TYPES", new KNumberedSubDataSet(new KNumberedSubDocument("COD", "DSC", "RENEWAL", "OPEN")));
		put("AUTHORITIES", new KNumberedSubDataSet(new KNumberedSubDocument("COD", "NAM", "EMAIL", "SMS")));

		DataSet tmp = seg("TMP");
		fields(tmp.seg("OFFICES"), "COD", "NAM");
		fields(tmp.seg("CLASSIFICATIONS"), "HSC");
		fields(tmp.seg("REGIMES"), "TYP", "PRC", "EXT", "NAT");
		fields(tmp.seg("TYPES"), "COD", "DSC", "RENEWAL", "OPEN");
		fields(tmp.seg("AUTHORITIES"), "COD", "NAM", "EMAIL", "SMS");
	}

	/**
	 * Adds each name as a field of the given data set, in the order given.
	 */
	private static void fields(DataSet ds, String... names) {
		for (String name : names) ds.add(name);
	}
}
