/*
 * Moves a line item from the declaration's TMP entry area into its numbered ITM list. The rule
 * acts only while the document's operation is New or Retrieve. It first validates the TMP values
 * against the waybills selected in SEL_BOLS; on failure it consumes the event and adds nothing. On
 * success the TMP fields are copied into a new last item, TMP is blanked for the next entry, and
 * the item page's table is refreshed when the item form is showing.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VF_Itm;
import un.asyexpress.expressDeclaration.client.VP_Itm;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.kernel.core.Rule;

public class R_addItem extends Rule {

	/**
	 * Document being edited; TMP, SEL_BOLS and ITM are the only segments of it that this rule
	 * reads or writes.
	 */
	D_expressDeclaration doc;
	/**
	 * View, used only to find the selected form after an item is added.
	 */
	VD_expressDeclaration vd;

	public R_addItem(D_expressDeclaration doc, VD_expressDeclaration vd) {
		this.doc = doc;
		this.vd = vd;
	}

	/**
	 * Any other operation, or no operation name at all, returns silently without consuming the
	 * event, so the rule does nothing outside New and Retrieve.
	 */
	public void apply(KernelEvent e) {

		//Make checks
		if (doc == null
				|| doc.getOperationClassName() == null
				|| !(doc.getOperationClassName().equals("New") || doc
						.getOperationClassName().equals("Retrieve")))
			return;

		// SEL_BOLS holds the waybills already selected; an item's WAYBILL must match the REF of
		// one of them.
		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc
				.ds("SEL_BOLS");

		boolean check = checkMandatory(doc.ds("TMP"), selectedBols_sds);
		if (!check) {
			e.consume();
			return;
		}

		//MAIN PROGRAM
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc
				.ds("ITM");

		// Ranks count from 1, so with three existing items the new one is addressed at rank 4,
		// just past the last item.
		int rnk_new = items.countDocuments() + 1;

		KNumberedSubDocument itm = items.at(rnk_new);

		// The item's fields live in its normal data set; all of the copying below must finish
		// before clearFields runs, or the new item would receive empty values.
		DataSet sub_doc = itm.ds("normal");

		//FIELD COPY
		sub_doc.de("WAYBILL").copyFrom(doc.ds("TMP").de("WAYBILL"));

		sub_doc.ds("TAR").ds("HSC").de("NB1").copyFrom(
				doc.ds("TMP").ds("TAR").ds("HSC").de("NB1"));
		sub_doc.ds("TAR").ds("HSC").de("NB2").copyFrom(
				doc.ds("TMP").ds("TAR").ds("HSC").de("NB2"));

		sub_doc.ds("TAR").de("ORG").copyFrom(
				doc.ds("TMP").ds("TAR").de("ORG"));

		sub_doc.ds("TAR").de("WGT").copyFrom(
				doc.ds("TMP").ds("TAR").de("WGT"));

		sub_doc.ds("TAR").ds("SUP").de("COD").copyFrom(
				doc.ds("TMP").ds("TAR").ds("SUP").de("COD"));

		sub_doc.ds("TAR").ds("SUP").de("NAM").copyFrom(
				doc.ds("TMP").ds("TAR").ds("SUP").de("NAM"));

		sub_doc.ds("TAR").ds("SUP").de("QTY").copyFrom(
				doc.ds("TMP").ds("TAR").ds("SUP").de("QTY"));

		sub_doc.ds("PCK").de("COD").copyFrom(doc.ds("TMP").ds("PCK").de("COD"));

		sub_doc.ds("PCK").de("NAM").copyFrom(doc.ds("TMP").ds("PCK").de("NAM"));

		sub_doc.ds("PCK").de("NBR").copyFrom(doc.ds("TMP").ds("PCK").de("NBR"));

		sub_doc.ds("TAR").de("PRF").copyFrom(
				doc.ds("TMP").ds("TAR").de("PRF"));

		sub_doc.ds("TAR").de("DSC3").copyFrom(
				doc.ds("TMP").ds("TAR").de("DSC3"));

		sub_doc.ds("CUS").de("CUR").copyFrom(doc.ds("TMP").ds("CUS").de("CUR"));

		sub_doc.ds("CUS").de("VAL").copyFrom(doc.ds("TMP").ds("CUS").de("VAL"));

		sub_doc.ds("TAR").de("DSC").copyFrom(
				doc.ds("TMP").ds("TAR").de("DSC"));

		sub_doc.ds("TAR").de("MRK").copyFrom(
				doc.ds("TMP").ds("TAR").de("MRK"));

		sub_doc.ds("TAR").de("MK2").copyFrom(
				doc.ds("TMP").ds("TAR").de("MK2"));

		// Blanking happens only after a successful copy, so a failed check leaves the user's
		// entries in TMP for correction.
		clearFields(doc.ds("TMP"));

		//Update the item table of the selected item page
		VisualForm vForm = vd.getSelectedForm();
		// The refresh happens only when the item form is the selected form; its selected page is
		// cast to VP_Itm, and a null page skips the refresh.
		if (vForm instanceof VF_Itm) {
			VP_Itm vp = (VP_Itm) vForm.getSelectedPage();
			if (vp != null) {
				vp.setTableProperties(true);
			}
		}

		return;
	}

	/**
	 * Empties the TMP fields so the next item starts from a blank entry area; SEL_BOLS and ITM are
	 * not touched.
	 */
	private void clearFields(DataSet tmp) {
		tmp.de("WAYBILL").tryToSetContentNull();
		// SLN is cleared here but is not copied into the item.
		tmp.de("SLN").tryToSetContentNull();
		//Tarrif
		tmp.ds("TAR").ds("HSC").de("NB1").tryToSetContentNull();
		tmp.ds("TAR").ds("HSC").de("NB2").tryToSetContentNull();
		tmp.ds("TAR").de("ORG").tryToSetContentNull();
		tmp.ds("TAR").de("WGT").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("COD").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("NAM").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("QTY").tryToSetContentNull();
		//Packaging
		tmp.ds("PCK").de("COD").tryToSetContentNull();
		tmp.ds("PCK").de("NAM").tryToSetContentNull();
		tmp.ds("PCK").de("NBR").tryToSetContentNull();
		tmp.ds("TAR").de("PRF").tryToSetContentNull();
		tmp.ds("TAR").de("DSC3").tryToSetContentNull();
		//Value
		tmp.ds("CUS").de("CUR").tryToSetContentNull();
		tmp.ds("CUS").de("VAL").tryToSetContentNull();
		// INS and FRG currency and value are cleared but never copied into an item, so any entries
		// in them are discarded.
		tmp.ds("INS").de("CUR").tryToSetContentNull();
		tmp.ds("INS").de("VAL").tryToSetContentNull();
		tmp.ds("FRG").de("CUR").tryToSetContentNull();
		tmp.ds("FRG").de("VAL").tryToSetContentNull();

		tmp.ds("TAR").de("DSC").tryToSetContentNull();
		tmp.ds("TAR").de("MRK").tryToSetContentNull();
		tmp.ds("TAR").de("MK2").tryToSetContentNull();

	}

	/**
	 * Checks run in a fixed order. The first failure shows its message and returns false, so the
	 * user sees one problem at a time; true means every required value is present.
	 */
	private boolean checkMandatory(DataSet tmp_itm,
			KNumberedSubDataSet selectedBols_sds) {
		
		// Only this value is trimmed: " ABC " matches a selected waybill whose REF is ABC, but the
		// stored references are compared without trimming.
		String waybillRef = tmp_itm.de("WAYBILL").getString("").trim();
		
		if ( "".equals(waybillRef )) {
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(),
					lng("Waybill reference is required")
			);
			return false;
		}else {
			boolean found = false;
			
			// Scans the selected waybills from index 1 up to the count and stops at the first
			// exact REF match; a null segment is skipped, and an empty selection always fails.
			Integer selectedBolsCount = WaybillUtils.getItemsCount(selectedBols_sds);
			for( int i = 1 ; i <= selectedBolsCount && ! found ; i ++ ){
				DataSet bol = WaybillUtils.getSegment( selectedBols_sds, i );
				if ( bol != null ){
					String reference = bol.de("REF").getString("");
					if ( waybillRef.equals(reference) )
						found = true; 
				}
			}
			if (!found) {
	            KOptionPane.showMessageDialog(
	            		DesktopMain.sharedInstance(),
	            		lng("Waybill reference cannot be used. Waybill does not exist or should be selected first")
	            );
	            return false;
			}
		}
		
		//Commodity Code
		String code = tmp_itm.ds("TAR").ds("HSC").de("NB1").getString("");
		if ("".equals(code)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Commodity code is required")
            );
            return false;
		}
		//National Precision 2
		String precision = tmp_itm.ds("TAR").ds("HSC").de("NB2").getString("");
		if ("".equals(precision)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("National precision 2 is required")
            );
            return false;
		}
		//Origin Country
		String origin = tmp_itm.ds("TAR").de("ORG").getString("");
		if ("".equals(origin)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Country of origin is required")
            );
            return false;
		}
		//Weight
		Double weight = tmp_itm.ds("TAR").de("WGT").getDouble(-1.0);
		if (weight < 0.0) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Weight is required")
            );
            return false;
		}
		//If a supplementary unit code is given, its quantity becomes mandatory
		String supCode = tmp_itm.ds("TAR").ds("SUP").de("COD").getString("");
		// With no supplementary unit code, any quantity is accepted, even a missing one.
		if (!"".equals(supCode)) {
			//Qtn
			Double quantity = tmp_itm.ds("TAR").ds("SUP").de("QTY").getDouble(
					-1.0);
			if (quantity < 0.0) {
	            KOptionPane.showMessageDialog(
	            		DesktopMain.sharedInstance(),
	            		lng("Supplementary units quantity is required")
	            );
	            return false;
			}
		}
		//Package Code
		String pck = tmp_itm.ds("PCK").de("COD").getString("");
		if ("".equals(pck)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Package / Pieces code is required")
            );
            return false;
		}
		//Package Number
		String nbr = tmp_itm.ds("PCK").de("NBR").getString("");
		// The package number is only checked for being non-empty, not for being numeric.
		if ("".equals(nbr)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Package / Pieces number is required")
            );
            return false;
		}
		//Customs Value
		Double cusVal = tmp_itm.ds("CUS").de("VAL").getDouble(-1.0);
		if (cusVal < 0.0) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Customs value is required")
            );
            return false;
		}
		//Customs Currency
		String cusCur = tmp_itm.ds("CUS").de("CUR").getString("");
		if ("".equals(cusCur)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Currency for customs value is required")
            );
            return false;
		}
		//Marks
		String mrk = tmp_itm.ds("TAR").de("MRK").getString("");
		if ("".equals(mrk)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Marks are required")
            );
            return false;
		}
		//Commercial description
		String dsc3 = tmp_itm.ds("TAR").de("DSC3").getString("");
		if ("".equals(dsc3)) {
            KOptionPane.showMessageDialog(
            		DesktopMain.sharedInstance(),
            		lng("Commercial description is required")
            );
            return false;
		}
		return true;
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
