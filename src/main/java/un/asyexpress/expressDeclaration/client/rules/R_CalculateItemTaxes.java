/*
 * Runs a client-side taxation simulation for an express declaration and writes the resulting tax
 * lines and their total into the declaration's TAX segment. apply clears the old TAX lines, checks
 * the declaration-level fields and then every item, and on the first failure shows all collected
 * messages in a dialog and consumes the event. For each item, prepareInfoForTaxation loads shared
 * instance fields, fillTariff copies them into a fresh D_Tar, and item taxation and then global
 * taxation run on that tariff. retrieveTaxes and retrieveGlobalTaxes merge the returned lines into
 * the declaration, while TaxesCodes, GlobalTaxesCodes and total carry state across items within
 * one run.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.DS_Tax;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.WaybillUtils;
import un.asyref.sharedUtils.AWTimeUtil;
import un.asytar.tariff.D_Tar;
import un.asytar.tariff.client.TAR_TaxationParserInterface;
import un.asytax.taxation.ApplyGlobalTaxation;
import un.asytax.taxation.ApplyItemTaxation;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.Rule;
import un.kernel.core.VerifierDelegator;
import un.kernel.util.rulecompiler.GlobalVariables;

/**
 * A rule that holds per-run state in instance fields, so one instance should not run apply for two
 * declarations at the same time.
 */
public class R_CalculateItemTaxes extends Rule {

	D_expressDeclaration doc;
	/**
	 * Values for the current item, written by the check methods and by prepareInfoForTaxation and
	 * read by fillTariff; after a loop they hold the last item's values.
	 */
	String office, typSad, typPrc, tarExt, tarNat, hscNB1, hscNB2, ctyOrg, supCod, tarPrf, invCurCod;
	/**
	 * total collects the amounts of tax lines whose MOP is "1" across both taxation passes; it is
	 * reset to zero before the item pass.
	 */
	BigDecimal weight, supQty, itmPrice, invAmtFcx, invCurRat, total;
	/**
	 * Rebuilt by each check method as newline-separated localized messages; an empty string means
	 * the check passed.
	 */
	String error;
	/**
	 * Tax codes already written to the declaration, kept apart for the item pass and the global
	 * pass so a code can appear once per pass.
	 */
	ArrayList<String> TaxesCodes, GlobalTaxesCodes;

	public R_CalculateItemTaxes(D_expressDeclaration doc, VD_expressDeclaration vd) {
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		// Any other operation, or a null declaration, lets the event pass without changes.
		if (doc != null && doc.getOperationClassName() != null
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {

			// Old lines and the total are removed before validation, so a failed check leaves TAX
			// empty rather than showing stale amounts.
			KNumberedSubDataSet doc_tax_sds = (KNumberedSubDataSet) doc.ds("TAX").ds("LIN");
			deleteTaxes(doc_tax_sds);
			doc.ds("TAX").de("TOT").tryToSetContentNull();

			if (!checkGlobalRequirementsForTaxationSimulation(doc, e)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), error, lng("ERROR"), JOptionPane.ERROR_MESSAGE);
				e.consume();
				return;
			}

			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
			Integer itmCount = new Integer(0);
			DataSet itm = null;
			if (itm_sds != null) {
				itmCount = getItemsCount(itm_sds);

				if (itmCount > 0) {// There are items 

					// All items are validated before any taxation starts, so nothing is computed
					// unless every item passes; the dialog shows only the messages of the first
					// failing item.
					for (int i = 1; i <= itmCount; i++) {// First check
						itm = getSegment(itm_sds, i);

						if (itm != null && !checkItemRequirementsForTaxationSimulation(itm, e, i)) {
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), error, lng("ERROR"), JOptionPane.ERROR_MESSAGE);
							e.consume();
							return;
						}
					}

					////////////////////////////////////////////////// Starting taxation simulation 
					System.out.println("*********** Starting taxation simulation for express declaration with " + itmCount + " items");

					// One verifier and one GlobalVariables instance are shared by every item and
					// by both passes.
					ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
					GlobalVariables gv = new GlobalVariables();
					TaxesCodes = new ArrayList<String>();
					GlobalTaxesCodes = new ArrayList<String>();
					total = BigDecimal.ZERO;

					// Item pass: lines with a code already seen are merged into the existing
					// declaration line by summing amounts.
					for (int i = 1; i <= itmCount; i++) {// items taxation
						itm = getSegment(itm_sds, i);
						if (itm != null) { // Item Taxes
							KNumberedSubDataSet tar_tax_sds = applyItemsTaxation(doc, itm, gv, verifier);
							if (tar_tax_sds != null) {
								retrieveTaxes(doc_tax_sds, tar_tax_sds);
							}
						}
					}

					// Global pass runs only after every item pass; a global tax code returned for
					// several items is kept once, with the first item's amount.
					for (int i = 1; i <= itmCount; i++) {// Global taxation
						itm = getSegment(itm_sds, i);
						if (itm != null) {
							KNumberedSubDataSet tar_tax_sds = applyGlobalTaxation(doc, itm, gv, verifier);
							if (tar_tax_sds != null) {
								retrieveGlobalTaxes(doc_tax_sds, tar_tax_sds);
							}
						}
					}

					//////////////////////// Total Taxes amount
					doc.ds("TAX").de("TOT").tryToSetContent(total);

					// The summed total is read back through GlobalConfigUtilities under the "NMU"
					// key and that value is stored.
					total = GlobalConfigUtilities.getBigDecimal(doc.ds("TAX").de("TOT"), "NMU");
					doc.ds("TAX").de("TOT").tryToSetContent(total);

				} else {// There is no items

					// Items exist but none are counted, so the same message as a missing ITM
					// segment is shown.
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Items are empty, fill in at least one item"), lng("ERROR"), JOptionPane.ERROR_MESSAGE);

					e.consume();
					return;

				}
			} else {

				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Items are empty, fill in at least one item"), lng("ERROR"), JOptionPane.ERROR_MESSAGE);

				e.consume();
				return;

			}
		}
	}


	/**
	 * Each missing group adds its own message, e.g. an empty office and an empty TYP give two
	 * lines joined by a newline; it also fills office, typSad, typPrc, tarExt and tarNat.
	 */
	private boolean checkGlobalRequirementsForTaxationSimulation(D_expressDeclaration doc, KernelEvent e) {
		//Global variables check
		office = doc.ds("IDE").ds("CUO").de("COD").getString("");
		error = "";

		if ("".equals(office)) {
			error = lng("Office code is required for taxation");
		}

		typSad = doc.ds("SAD").de("TYP").getString("");
		typPrc = doc.ds("SAD").de("PRC").getString("");

		if ("".equals(typSad) || "".equals(typPrc)) {
			if ("".equals(error)) {
				error = lng("Declaration model is required for taxation");
			} else {
				error = error + "\n" + lng("Declaration model is required for taxation");
			}
		}

		tarExt = doc.ds("SAD").de("EXT").getString("");
		tarNat = doc.ds("SAD").de("NAT").getString("");

		if ("".equals(tarExt) || "".equals(tarNat)) {
			if ("".equals(error)) {
				error = lng("Declaration procedure is required for taxation");
			} else {
				error = error + "\n" + lng("Declaration procedure is required for taxation");
			}
		}

		if ("".equals(error)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Collects every missing field of one item; rank is the 1-based item number used in the
	 * messages.
	 */
	private boolean checkItemRequirementsForTaxationSimulation(DataSet itm, KernelEvent e, Integer rank) {
		error = "";

		//Item hscode check
		hscNB1 = itm.ds("TAR").ds("HSC").de("NB1").getString("");
		hscNB2 = itm.ds("TAR").ds("HSC").de("NB2").getString("");

		// The commodity code needs NB2 to be non-empty and NB1 to be at least 8 characters long.
		if ("".equals(hscNB1) || "".equals(hscNB2) || hscNB1.length() < 8) {
			if ("".equals(error)) {
				error = lng("Commodity code is required for taxation") + " " + lng("in item") + " " + rank.toString();
			} else {
				error = error + "\n" + lng("Commodity code is required for taxation") + " " + lng("in item") + " "
						+ rank.toString();
			}
		}

		//Item origin check
		ctyOrg = itm.ds("TAR").de("ORG").getString("");
		if ("".equals(ctyOrg)) {
			if ("".equals(error)) {
				error = lng("Country of origin is required for taxation") + " " + lng("in item") + " " + rank.toString();
			} else {
				error = error + "\n" + lng("Country of origin is required for taxation") + " " + lng("in item") + " "
						+ rank.toString();
			}
		}

		//Item weight check
		weight = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "WGT", new BigDecimal(-1));
		if (weight.doubleValue() < 0.0) {
			if ("".equals(error)) {
				error = lng("Weight is required for taxation") + " " + lng("in item") + " " + rank.toString();
			} else {
				error = error + "\n" + lng("Weight is required for taxation") + " " + lng("in item") + " "
						+ rank.toString();
			}
		}

		//Supplementary units check
		supCod = itm.ds("TAR").ds("SUP").de("COD").getString("");
		supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").ds("SUP").de("QTY"), "SUP", new BigDecimal(-1));

		// A unit with no quantity is accepted only for the kilogram codes KGM, KG or KGS; in that
		// case the item's QTY field is overwritten with its weight, e.g. unit "kg", empty QTY, WGT
		// 12.5 gives QTY 12.5.
		if (!"".equals(supCod) && supQty.doubleValue() < 0.0) {
			if (!supCod.equalsIgnoreCase("KGM") && !supCod.equalsIgnoreCase("KG") && !supCod.equalsIgnoreCase("KGS")) {
				if ("".equals(error)) {
					error = lng("Supplementary units are required for taxation") + " " + lng("in item") + " "
							+ rank.toString();
				} else {
					error = error + "\n" + lng("Supplementary units are required for taxation") + " " + lng("in item")
							+ " " + rank.toString();
				}
			} else {// unit is kilograms: use the weight as quantity
				itm.ds("TAR").ds("SUP").de("QTY").copyFrom(itm.ds("TAR").de("WGT"));
				supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "SUP", BigDecimal.ZERO);
			}
		} else if ("".equals(supCod)) {// no unit: default to kilograms of weight
			supCod = "KGM";
			supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "SUP", BigDecimal.ZERO);
		}

		//Item price check
		itmPrice = GlobalConfigUtilities.getBigDecimal(itm.ds("CUS").de("VAL"), "FMU", new BigDecimal(-1));
		if (itmPrice.doubleValue() < 0.0) {
			if ("".equals(error)) {
				error = lng("Customs value is required for taxation") + " " + lng("in item") + " " + rank.toString();
			} else {
				error = error + "\n" + lng("Customs value is required for taxation") + " " + lng("in item") + " "
						+ rank.toString();
			}
		}

		//Currency check
		invCurCod = itm.ds("CUS").de("CUR").getString("");
		if ("".equals(invCurCod)) {
			if ("".equals(error)) {
				error = lng("Currency for customs value is required for taxation") + " " + lng("in item") + " "
						+ rank.toString();
			} else {
				error = error + "\n" + lng("Currency for customs value is required for taxation") + " " + lng("in item")
						+ " " + rank.toString();
			}
		}

		if ("".equals(error)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reloads every value for one item, since the validation loop leaves the fields holding the
	 * last item; weight defaults to 0 here because empty values were already rejected.
	 */
	private void prepareInfoForTaxation(DataSet doc, DataSet itm) {
		//Global variables
		office = doc.ds("IDE").ds("CUO").de("COD").getString("");
		typSad = doc.ds("SAD").de("TYP").getString("");
		typPrc = doc.ds("SAD").de("PRC").getString("");
		tarExt = doc.ds("SAD").de("EXT").getString("");
		tarNat = doc.ds("SAD").de("NAT").getString("");

		//Item parameters
		hscNB1 = itm.ds("TAR").ds("HSC").de("NB1").getString("");
		hscNB2 = itm.ds("TAR").ds("HSC").de("NB2").getString("");
		ctyOrg = itm.ds("TAR").de("ORG").getString("");
		weight = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "WGT", BigDecimal.ZERO);

		//Supplementary units
		supCod = itm.ds("TAR").ds("SUP").de("COD").getString("");
		supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").ds("SUP").de("QTY"), "SUP", new BigDecimal(-1));

		// Same kilogram rule as the item check, which may write the weight into QTY again; other
		// units with no quantity were rejected by validation.
		if (!"".equals(supCod) && supQty.doubleValue() < 0.0) {
			if (supCod.equalsIgnoreCase("KGM") || supCod.equalsIgnoreCase("KG") || supCod.equalsIgnoreCase("KGS")) {// unit is kilograms: use the weight as quantity
				itm.ds("TAR").ds("SUP").de("QTY").copyFrom(itm.ds("TAR").de("WGT"));
				supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "SUP", BigDecimal.ZERO);
			}
		} else if ("".equals(supCod)) {// no unit: default to kilograms of weight
			supCod = "KGM";
			supQty = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "SUP", BigDecimal.ZERO);
		}

		invAmtFcx = GlobalConfigUtilities.getBigDecimal(itm.ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
		invCurCod = itm.ds("CUS").de("CUR").getString("");

		// The date falls back from the WDE field to the server date and then to the local clock,
		// so the rate and currency conversion get a date even when WDE is empty.
		Date wde = (Date) doc.de("WDE").getContent();
		if (wde == null) {
			wde = AWTimeUtil.getServerDate();
		}
		if (wde == null) {
			wde = Calendar.getInstance().getTime();
		}
		// The rate comes from the rate table, while the national-currency value comes from
		// WaybillUtils using the same currency and date.
		invCurRat = getExchangeCurrencyRate(invCurCod, wde);
		// The customs value is the invoice amount in national currency.
		itmPrice = WaybillUtils.calculateValueInNational(invAmtFcx, invCurCod, wde, VerifierDelegator.getVerifier(this.doc));

		tarPrf = itm.ds("TAR").de("PRF").getString("");

	}

	/**
	 * Must run after prepareInfoForTaxation; the commodity key joins NB1 and NB2, e.g. "12345678"
	 * and "90" give "1234567890".
	 */
	private void fillTariff(D_Tar tar) {
		DataSet tar_taxes = tar.ds("TAX");

		tar_taxes.de("CUO").tryToSetContent(office);
		tar_taxes.ds("COM").de("COD").tryToSetContent(hscNB1 + hscNB2);

		tar.ds("IDE").de("KEY").tryToSetContent(hscNB1 + hscNB2);
		tar.ds("IDE").de("DAT").copyFrom(doc.de("WDE"));
		tar_taxes.ds("TYP").de("DEC").tryToSetContent(typSad);
		tar_taxes.ds("TYP").de("PRC").tryToSetContent(typPrc);
		tar_taxes.ds("CUS").de("COD").tryToSetContent(tarExt);
		tar_taxes.ds("CUS").ds("ADT").de("COD").tryToSetContent(tarNat);
		tar_taxes.ds("CTY").de("COD").tryToSetContent(ctyOrg);
		tar_taxes.ds("CUR").de("COD").tryToSetContent(invCurCod);
		tar_taxes.de("INV").tryToSetContent(invAmtFcx);
		tar_taxes.de("RAT").tryToSetContent(invCurRat);
		tar_taxes.ds("CUS").de("VAL").tryToSetContent(itmPrice);
		tar_taxes.ds("STS").de("UNT").tryToSetContent(supQty);
		tar_taxes.ds("STS").ds("UOM").de("COD").tryToSetContent(supCod);
		tar_taxes.ds("PRF").de("COD").tryToSetContent(tarPrf);
		tar_taxes.de("WGT").tryToSetContent(weight);

		tar.ds("IDE").de("KEY").tryToSetContent(hscNB1 + hscNB2);
		tar.ds("IDE").de("DAT").copyFrom(doc.de("WDE"));
	}

	/**
	 * Builds a fresh tariff document for one item, clears its tax lines, runs item taxation on it
	 * and returns the tariff's tax lines for retrieveTaxes.
	 */
	private KNumberedSubDataSet applyItemsTaxation(DataSet doc, DataSet itm, GlobalVariables gv,
			ArefHTCompatible verifier) {

		prepareInfoForTaxation(doc, itm);

		D_Tar tar = new D_Tar();
		tar.define_DataModel();
		fillTariff(tar);
		clearItemTaxes(tar);

		ApplyItemTaxation itemTaxation = new ApplyItemTaxation(tar, "Client", gv);
		itemTaxation.getItemConfigRules(verifier);
		TAR_TaxationParserInterface tarInterface = new TAR_TaxationParserInterface(null, tar, tar, 0, verifier,
				"Client");
		itemTaxation.getItemConfigRules(verifier);
		itemTaxation.processTaxation(tar, tarInterface, verifier);

		KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) tar.ds("TAX").ds("LIN");

		return itm_tax_sds;
	}

	/**
	 * Prepares a fresh tariff the same way, but ApplyGlobalTaxation also gets the declaration; the
	 * tariff's tax line set is returned for retrieveGlobalTaxes.
	 */
	private KNumberedSubDataSet applyGlobalTaxation(DataSet doc, DataSet itm, GlobalVariables gv,
			ArefHTCompatible verifier) {

		prepareInfoForTaxation(doc, itm);

		D_Tar tar = new D_Tar();
		tar.define_DataModel();
		fillTariff(tar);
		clearItemTaxes(tar);

		TAR_TaxationParserInterface tarInterface = new TAR_TaxationParserInterface(null, tar, tar, 0, verifier,
				"Client");
		KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) tar.ds("TAX").ds("LIN");

		ApplyGlobalTaxation globalTaxation = new ApplyGlobalTaxation(doc, tarInterface, "Client", gv);
		globalTaxation.processTaxation(verifier);

		return itm_tax_sds;
	}

	/**
	 * The first line of a code appends a copy to the declaration; later lines of that code add
	 * their amount to it. Only amounts whose MOP is "1" count, e.g. code A with 10 and then 5,
	 * both MOP "1", gives one line of 15 and adds 15 to total.
	 */
	private void retrieveTaxes(KNumberedSubDataSet doc_taxes, KNumberedSubDataSet tar_taxes) {
		int tarCount = getItemsCount(tar_taxes);
		DataSet tarTax = null;
		for (int i = 1; i <= tarCount; i++) {
			tarTax = getSegment(tar_taxes, i);
			String taxCode = tarTax.de("COD").getString("");
			if (tarTax != null && !"".equals(taxCode)) {
				DS_Tax tax = null;
				if (!TaxesCodes.contains(taxCode)) {
					TaxesCodes.add(taxCode);
					// Asking for the position after the last line is how a new declaration line is
					// obtained.
					tax = (DS_Tax) doc_taxes.at(doc_taxes.countDocuments() + 1);
					BigDecimal taxTarAmt = tarTax.de("MOP").getString("0").equals("1")
							? GlobalConfigUtilities.getBigDecimal(tarTax.de("AMT"), "Taxes")
							: BigDecimal.ZERO;
					tax.de("COD").copyFrom(tarTax.de("COD"));
					tax.de("BSE").copyFrom(tarTax.de("BSE"));
					tax.de("RAT").copyFrom(tarTax.de("RAT"));
					tax.de("AMT").copyFrom(tarTax.de("AMT"));
					tax.de("MOP").copyFrom(tarTax.de("MOP"));
					tax.de("TYP").copyFrom(tarTax.de("TYP"));
					total = total.add(taxTarAmt);
				} else {// tax exist, tarTax added to  tax, 
					boolean found = false;
					Integer taxDocCount = getItemsCount(doc_taxes);
					for (int j = 1; j <= taxDocCount && !found; j++) {
						tax = (DS_Tax) doc_taxes.at(j);
						if (taxCode.equals(tax.de("COD").getString(""))) {
							found = true;
							// The stored amount is rebuilt from the MOP-filtered parts, so a line
							// whose MOP is not "1" ends with an amount of 0 plus any MOP "1"
							// additions.
							BigDecimal taxDocAmt = tax.de("MOP").getString("0").equals("1")
									? GlobalConfigUtilities.getBigDecimal(tax.de("AMT"), "Taxes")
									: BigDecimal.ZERO;
							BigDecimal taxTarAmt = tarTax.de("MOP").getString("0").equals("1")
									? GlobalConfigUtilities.getBigDecimal(tarTax.de("AMT"), "Taxes")
									: BigDecimal.ZERO;
							taxDocAmt = taxDocAmt.add(taxTarAmt);
							tax.de("AMT").tryToSetContent(taxDocAmt);
							total = total.add(taxTarAmt);
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike retrieveTaxes, a code already seen in the global pass is skipped, so its later
	 * amounts are neither summed nor added to total.
	 */
	private void retrieveGlobalTaxes(KNumberedSubDataSet doc_taxes, KNumberedSubDataSet tar_taxes) {
		int tarCount = getItemsCount(tar_taxes);
		DataSet tarTax = null;
		for (int i = 1; i <= tarCount; i++) {
			tarTax = getSegment(tar_taxes, i);
			String taxCode = tarTax.de("COD").getString("");
			if (tarTax != null && !"".equals(taxCode)) {
				DS_Tax tax = null;
				if (!GlobalTaxesCodes.contains(taxCode)) {
					GlobalTaxesCodes.add(taxCode);
					tax = (DS_Tax) doc_taxes.at(doc_taxes.countDocuments() + 1);
					BigDecimal taxTarAmt = tarTax.de("MOP").getString("0").equals("1")
							? GlobalConfigUtilities.getBigDecimal(tarTax.de("AMT"), "Taxes")
							: BigDecimal.ZERO;
					tax.de("COD").copyFrom(tarTax.de("COD"));
					tax.de("BSE").copyFrom(tarTax.de("BSE"));
					tax.de("RAT").copyFrom(tarTax.de("RAT"));
					tax.de("AMT").copyFrom(tarTax.de("AMT"));
					tax.de("MOP").copyFrom(tarTax.de("MOP"));
					tax.de("TYP").copyFrom(tarTax.de("TYP"));
					total = total.add(taxTarAmt);
				}
			}
		}
	}

	/**
	 * Takes the first RAT_EXC value of UN_RAT_TAB for the currency at the given date, converts it
	 * to Double and then BigDecimal, and passes it through a DataField under the "RAT" key;
	 * returns zero when no row is found.
	 */
	private BigDecimal getExchangeCurrencyRate(String cur_cod, Date wde) {
		BigDecimal rate = BigDecimal.ZERO;
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		Iterator<?> it = verifier.find("UN_RAT_TAB", wde, "RAT_EXC", "CUR_COD", cur_cod);

		if (it.hasNext()) {
			Object rateValue = it.next();
			Double rateDB = null;
			if (rateValue instanceof BigDecimal) {
				rateDB = ((BigDecimal) rateValue).doubleValue();
			} else if (rateValue instanceof Double) {
				rateDB = (Double) rateValue;
			} else if (rateValue != null) {
				rateDB = new Double(String.valueOf(rateValue));
			}

			rate = rateDB != null ? new BigDecimal(rateDB.doubleValue()) : BigDecimal.ZERO;

			DataField df = new DataField();
			df.tryToSetContent(rate);
			rate = GlobalConfigUtilities.getBigDecimal(df, "RAT", BigDecimal.ZERO);
		} else {
			System.out.println("******** Currency exchange rate not found, currency: " + cur_cod);
		}
		if (it != null) {
			verifier.closeIterator(it);
		}
		return rate;
	}

	/**
	 * Looks up a localized message in the un.asyexpress bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

	private void clearItemTaxes(D_Tar tar) {
		KNumberedSubDataSet itm_tax_sds = (KNumberedSubDataSet) tar.ds("TAX").ds("LIN");
		for (int j = 1; j <= 8; j++) {
			un.asytar.tariff.DS_Tax tax = (un.asytar.tariff.DS_Tax) itm_tax_sds.at(j);
			tax.de("COD").tryToSetContent(null);
			tax.de("BSE").tryToSetContent(null);
			tax.de("RAT").tryToSetContent(null);
			tax.de("AMT").tryToSetContent(null);
			tax.de("MOP").tryToSetContent(null);
			tax.de("TYP").tryToSetContent(null);
		}
	}

	private void deleteTaxes(KNumberedSubDataSet taxes) {
		if (taxes != null) {
			// i-- then i++ keeps i at 1, so each pass deletes the first line until the count drops
			// to zero and no line is skipped as the rest shift down.
			for (int i = 1; i <= taxes.countDocuments(); i--, i++) {
				taxes.deleteDocument(i);
			}
		}
	}


	/**
	 * If countDocuments throws, the count falls back to the positional size of the data set at
	 * index 0.
	 */
	private int getItemsCount(KNumberedSubDataSet subDataSet) {
		int count = 0;

		try {
			count = subDataSet.countDocuments();
		} catch (Exception exp) {

			DataSet itm_all = subDataSet.getDataSetAt(0);
			count = itm_all.sizePos();
		}
		return count;
	}

	/**
	 * If direct access throws, the elements of the data set at index 0 are walked to position i;
	 * with fewer than i elements the last one seen is returned, or null if there are none.
	 */
	private DataSet getSegment(KNumberedSubDataSet sds, int i) {
		DataSet dataset = null;
		try {
			dataset = sds.at(i);
		} catch (Exception exp) {

			int itemsCount = 0;
			DataSet allItems = sds.getDataSetAt(0);
			Enumeration elements = allItems.elementsPos();

			while (elements.hasMoreElements()) {
				dataset = (DataSet) elements.nextElement();
				itemsCount++;
				if (itemsCount == i) {
					break;
				}
			}
		}

		return dataset;
	}

}
