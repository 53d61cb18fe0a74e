/*
 * Builds the declaration's data tree in its constructor, using static helpers that add named
 * fields and code-and-name segments. The waybill template is shared by the available and selected
 * waybill lists, and the item layout by the ITM rows and the TMP item being edited, so one item's
 * fields line up with a row's by name. Each helper works on the data set it is given, which lets
 * the same trader and value layouts appear both at the top level and inside each waybill row.
 */
package un.asyexpress.expressDeclaration;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * Data of the Express Declaration: the manifest and its waybills (available and selected), the
 * items and the TMP item being edited, the traders, the declaration model, the authorisation
 * chosen among the declarant's valid ones (AUTS), the totals and the tax lines.
 */
public class D_expressDeclaration extends Document {

	private static final long serialVersionUID = 1L;

	public D_expressDeclaration() {
		// WDE, CONFIG and REL sit directly on the document, outside any segment.
		fields(this, "WDE", "CONFIG", "REL");
		DataSet ide = seg("IDE");
		ide.add("BAR");
		fields(ide.seg("CUO"), "COD", "NAM");
		fields(ide.seg("REG"), "YER", "NBR", "SER", "DAT");

		DataSet man = seg("MAN");
		fields(man, "BAR", "VOY", "DAT", "REG", "ARR");
		codeName(man, "LOD", "UNL");
		DataSet tpt = seg("TPT");
		fields(tpt, "LOC", "NAM");
		codeName(tpt, "MOT", "NAT");

		traders(this);
		DataSet dec = seg("DEC");
		fields(dec, "COD", "NAM", "REP");
		fields(dec.seg("REF"), "NBR", "YER");
		fields(seg("SAD"), "TYP", "PRC", "EXT", "NAT", "FLW");
		fields(seg("TOT").seg("BOL"), "NBR", "WGT", "PCK", "CUS", "INS", "FRG");
		// ds("TOT") fetches the segment that the line above created with seg, so the two lines
		// must keep this order.
		fields(ds("TOT").seg("ITM"), "NBR", "WGT", "PCK");
		values(this);
		seg("TAX").add("TOT");
		ds("TAX").put("LIN", new KNumberedSubDataSet(new DS_Tax()));

		// The chosen authorisation's AUT segment and each AUTS row get the same field names from
		// this one array, so their fields match by name.
		String[] aut = {"CUO_COD", "REG_YER", "REG_NBR", "REG_DAT", "TYP", "BEG", "END", "ACC", "ACC_TYP", "EMAIL"};
		fields(seg("AUT"), aut);
		put("AUTS", new KNumberedSubDataSet(new KNumberedSubDocument(aut)));

		// The waybill row template: its own identifiers and flags, the traders, the BOL details
		// with package, places, operation and values, and a TAR segment.
		KNumberedSubDocument bol = new KNumberedSubDocument("BOL_ID", "REF", "SELECTED", "BASE", "RATING", "HS6");
		traders(bol);
		DataSet b = bol.seg("BOL");
		b.add("NAT");
		b.seg("TYP").add("COD");
		fields(b.seg("PCK"), "COD", "NAM", "NBR");
		codeName(b, "LOD", "UNL");
		fields(b.seg("OPE"), "PKA", "WGA");
		codeName(b.ds("OPE"), "LOC");
		b.seg("NOT").add("NAM");
		values(b);
		fields(bol.seg("TAR"), "MRK", "DSC3", "WGT");
		put("AVA_BOLS", new KNumberedSubDataSet(bol));
		// SEL_BOLS gets a clone of the template, so the selected list and AVA_BOLS do not share
		// the same template object.
		put("SEL_BOLS", new KNumberedSubDataSet((KNumberedSubDocument) bol.clone()));

		// item fills the given data set and returns it, so the row template receives the item
		// fields after RNK; TMP then gets the same fields without RNK.
		put("ITM", new KNumberedSubDataSet((KNumberedSubDocument) item(new KNumberedSubDocument("RNK"))));
		item(seg("TMP"));

		// Used only by R_ChkTar.
		DataSet tar = seg("TAR");
		fields(tar.seg("HSC"), "NB1", "NB2");
		tar.add("DSC");
		fields(tar.seg("SUP"), "COD", "QTY");
	}

	/** An item: its waybill, tariff, packages and values (the ITM rows and TMP). */
	private static DataSet item(DataSet itm) {
		fields(itm, "WAYBILL", "SLN");
		DataSet tar = itm.seg("TAR");
		fields(tar.seg("HSC"), "NB1", "NB2");
		fields(tar, "ORG", "WGT", "PRF", "DSC", "DSC3", "MRK", "MK2");
		fields(tar.seg("SUP"), "COD", "NAM", "QTY");
		fields(itm.seg("PCK"), "COD", "NAM", "NBR");
		values(itm);
		return itm;
	}

	/**
	 * Gives CMP a CON and an EXP segment, each with code, name and address; the second call uses
	 * ds because seg on the line above already created CMP.
	 */
	private static void traders(DataSet ds) {
		fields(ds.seg("CMP").seg("CON"), "COD", "NAM", "ADD");
		fields(ds.ds("CMP").seg("EXP"), "COD", "NAM", "ADD");
	}

	/**
	 * Adds a CUS, an INS and an FRG segment, each holding a value and its currency.
	 */
	private static void values(DataSet ds) {
		for (String v : new String[] {"CUS", "INS", "FRG"}) {
			fields(ds.seg(v), "VAL", "CUR");
		}
	}

	/**
	 * Each name becomes a segment with a COD and a NAM field.
	 */
	private static void codeName(DataSet ds, String... names) {
		for (String name : names) {
			fields(ds.seg(name), "COD", "NAM");
		}
	}

	private static void fields(DataSet ds, String... names) {
		for (String name : names) ds.add(name);
	}
}
