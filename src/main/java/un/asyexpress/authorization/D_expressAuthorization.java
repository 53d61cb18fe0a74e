package un.asyexpress.authorization;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Data of the Express Authorisation: identification, validity, operators, the three lists with
 * their TMP entry fields, comments, attached files, and what the host fills at opening (the
 * stored configuration in two forms and the user's offices).
 */
public class D_expressAuthorization extends Document {

	private static final long serialVersionUID = 1L;

	public D_expressAuthorization() {
		DataSet ide = seg("IDE");
		ide.add("BAR");
		fields(ide.seg("CUO"), "COD", "NAM");
		// ADM and TYP each keep a CHOICE plus the fields that a choice fills from the configured
		// authority or type.
		fields(ide.seg("ADM"), "CHOICE", "COD", "NAM", "EMAIL", "SMS");
		fields(ide.seg("TYP"), "CHOICE", "COD", "DSC", "OPEN", "RENEWAL");
		fields(ide.seg("REG"), "YER", "NBR", "DAT");
		fields(ide.seg("ACC"), "TYP", "NBR", "GTY");
		fields(ide.seg("CTY"), "COD", "DSC");
		fields(seg("DAT"), "BEG", "END");
		fields(seg("DEC"), "COD", "NAM", "REP");
		fields(seg("CMP"), "COD", "NAM", "AEO");
		fields(seg("CONTACT"), "EMAIL", "TEL");
		seg("PTY").add("WDE");

		// The TMP entry fields are flat, while a REGIMES row holds the same four codes inside its
		// SAD segment.
		DataSet tmp = seg("TMP");
		fields(tmp.seg("SCI"), "COD", "DSC");
		fields(tmp.seg("TAR"), "HSC");
		fields(tmp.seg("REGIMES"), "TYP", "PRC", "EXT", "NAT");

		// SCI rows have their own field names, but TMP.TAR.HSC matches the HSC of a TAR row.
		put("SCI", new KNumberedSubDataSet(new DS_sci()));
		put("TAR", new KNumberedSubDataSet(new KNumberedSubDocument("HSC")));
		KNumberedSubDocument regime = new KNumberedSubDocument();
		fields(regime.seg("SAD"), "TYP", "PRC", "EXT", "NAT");
		put("REGIMES", new KNumberedSubDataSet(regime));

		fields(this, "INF1", "INF2", "FLP", "CONFIG_TYP_1", "CONFIG_TYP_2", "USR_AUTHORIZED_CUOS");
	}

	/**
	 * Adds the named fields to the data set in the order given.
	 */
	private static void fields(DataSet ds, String... names) {
		for (String name : names) ds.add(name);
	}
}
