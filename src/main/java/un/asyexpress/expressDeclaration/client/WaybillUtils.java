package un.asyexpress.expressDeclaration.client;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.interfaces.DocumentInterface;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyref.sharedUtils.AWTimeUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;
import un.kernel.util.AWBigDecimal;

/**
 * Helper waybill and manifest specific methods 
 */
public class WaybillUtils {

	/**
	 * This method reset (set to null) all manifest specific fields (from waybills details to goods items). 
	 *  
	 * @param doc DataSet representing the D_expressDeclaration document 
	 */
	public static void resetExpressManifestDetails(DataSet doc) {
		// Manifest details
		doc.ds("MAN").de("REG").tryToSetContentNull();
		doc.ds("MAN").de("ARR").tryToSetContentNull();
		
		doc.ds("CMP").ds("CON").de("COD").tryToSetContentNull();
		doc.ds("CMP").ds("CON").de("NAM").tryToSetContentNull();
		doc.ds("CMP").ds("CON").de("ADD").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("COD").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("NAM").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("ADD").tryToSetContentNull();
		
		// The trader fields were just nulled, so these calls enable all four name and address
		// fields for manual entry.
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
		
		doc.ds("MAN").ds("LOD").de("COD").tryToSetContentNull();
		doc.ds("MAN").ds("LOD").de("NAM").tryToSetContentNull();
		
		doc.ds("MAN").ds("UNL").de("COD").tryToSetContentNull();
		doc.ds("MAN").ds("UNL").de("NAM").tryToSetContentNull();
		
		doc.ds("TOT").ds("BOL").de("NBR").tryToSetContentNull();
		doc.ds("TOT").ds("BOL").de("CUS").tryToSetContentNull();
		doc.ds("TOT").ds("BOL").de("INS").tryToSetContentNull();
		doc.ds("TOT").ds("BOL").de("FRG").tryToSetContentNull();
		doc.ds("TOT").ds("BOL").de("WGT").tryToSetContentNull();
		doc.ds("TOT").ds("BOL").de("PCK").tryToSetContentNull();

		doc.ds("TOT").ds("ITM").de("NBR").tryToSetContentNull();
		doc.ds("TOT").ds("ITM").de("WGT").tryToSetContentNull();
		doc.ds("TOT").ds("ITM").de("PCK").tryToSetContentNull();
		
		doc.ds("TAX").de("TOT").tryToSetContentNull();
		doc.ds("CUS").de("VAL").tryToSetContentNull();
		doc.ds("CUS").de("CUR").tryToSetContentNull();
		
		doc.ds("TPT").de("LOC").tryToSetContentNull();
		
		doc.ds("TPT").de("NAM").tryToSetContentNull();
		doc.ds("TPT").ds("MOT").de("COD").tryToSetContentNull();
		doc.ds("TPT").ds("MOT").de("NAM").tryToSetContentNull();
		doc.ds("TPT").ds("NAT").de("COD").tryToSetContentNull();
		doc.ds("TPT").ds("NAT").de("NAM").tryToSetContentNull();
		
		KNumberedSubDataSet availableWaybills = ((KNumberedSubDataSet) doc.ds("AVA_BOLS"));
		resetItems(availableWaybills);
		KNumberedSubDataSet selectedWaybills = ((KNumberedSubDataSet) doc.ds("SEL_BOLS"));
		resetItems(selectedWaybills);

		KNumberedSubDataSet items = ((KNumberedSubDataSet) doc.ds("ITM"));
		resetItems(items);
		
		KNumberedSubDataSet doc_tax_sds = ((KNumberedSubDataSet) doc.ds("TAX").ds("LIN"));
		deleteTaxes(doc_tax_sds);
	}
	
	/**
	 * This method reset (set to null) traders specific fields. 
	 *  
	 * @param doc DataSet representing the D_expressDeclaration document 
	 */
	public static void resetTradersDetails(DataSet doc) {
		
		doc.ds("CMP").ds("CON").de("COD").tryToSetContentNull();
		doc.ds("CMP").ds("CON").de("NAM").tryToSetContentNull();
		doc.ds("CMP").ds("CON").de("ADD").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("COD").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("NAM").tryToSetContentNull();
		doc.ds("CMP").ds("EXP").de("ADD").tryToSetContentNull();
		
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
	}
	
	
	/**
	 * This method fill manifest specific information from the given manifest DataSet 
	 * into the target DataSet representing the C_expressDeclaration
	 * 
	 * @param doc DataSet representing the C_expressDeclaration
	 * @param manifest the manifest DataSet
	 */
	public static void fillManifestInfo(DataSet doc, DataSet manifest) {
		// Text fields fall back to "" when the manifest value is missing. Date fields are copied
		// as raw content, so they may be null.
		doc.ds("IDE").ds("CUO").de("COD").tryToSetContent(manifest.ds("IDE").ds("CUO").de("COD").getString(""));
		doc.ds("MAN").de("VOY").tryToSetContent(manifest.ds("IDE").de("VOY").getString(""));
		doc.ds("MAN").de("DAT").tryToSetContent(manifest.ds("IDE").de("DAT").getContent());
		doc.ds("MAN").de("REG").tryToSetContent(manifest.ds("GEN").ds("REG").de("DAT").getContent());
		doc.ds("MAN").de("ARR").tryToSetContent(manifest.ds("GEN").ds("ARR").de("DAT").getContent());
		doc.ds("MAN").ds("LOD").de("COD").tryToSetContent(manifest.ds("GEN").ds("LOD").de("COD").getString(""));
		doc.ds("MAN").ds("LOD").de("NAM").tryToSetContent(manifest.ds("GEN").ds("LOD").de("NAM").getString(""));
		doc.ds("MAN").ds("UNL").de("COD").tryToSetContent(manifest.ds("GEN").ds("UNL").de("COD").getString(""));
		doc.ds("MAN").ds("UNL").de("NAM").tryToSetContent(manifest.ds("GEN").ds("UNL").de("NAM").getString(""));
		doc.ds("TPT").de("NAM").tryToSetContent(manifest.ds("GEN").ds("TPT").de("NAM").getString(""));
		doc.ds("TPT").ds("MOT").de("COD").tryToSetContent(manifest.ds("GEN").ds("TPT").ds("MOT").de("COD").getString(""));
		doc.ds("TPT").ds("MOT").de("NAM").tryToSetContent(manifest.ds("GEN").ds("TPT").ds("MOT").de("NAM").getString(""));
		doc.ds("TPT").ds("NAT").de("COD").tryToSetContent(manifest.ds("GEN").ds("TPT").ds("NAT").de("COD").getString(""));
		doc.ds("TPT").ds("NAT").de("NAM").tryToSetContent(manifest.ds("GEN").ds("TPT").ds("NAT").de("NAM").getString(""));
	}
	
	/**
	 * This method fill traders information from the given waybill DataSet 
	 * into the target DataSet representing the C_expressDeclaration
	 * 
	 * @param doc DataSet representing the C_expressDeclaration
	 * @param bol DataSet (waybill)
	 */
	public static void fillTradersInfo(DataSet doc, DataSet bol) {			
		// Traders details
		doc.ds("CMP").ds("CON").de("COD").tryToSetContent(bol.ds("CMP").ds("CON").de("COD").getString(""));
		doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(bol.ds("CMP").ds("CON").de("NAM").getString(""));
		doc.ds("CMP").ds("CON").de("ADD").tryToSetContent(bol.ds("CMP").ds("CON").de("ADD").getString(""));
		doc.ds("CMP").ds("EXP").de("COD").tryToSetContent(bol.ds("CMP").ds("EXP").de("COD").getString(""));
		doc.ds("CMP").ds("EXP").de("NAM").tryToSetContent(bol.ds("CMP").ds("EXP").de("NAM").getString(""));
		doc.ds("CMP").ds("EXP").de("ADD").tryToSetContent(bol.ds("CMP").ds("EXP").de("ADD").getString(""));
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
		activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
	}
	
	
	/**
	 * This helper method delete all the taxes contained into the given tax sub dataset
	 *  
	 * @param taxes tax sub dataset
	 */
	public static void deleteTaxes(KNumberedSubDataSet taxes) {
		if (taxes !=null) {
			for (int j = 1; j <= taxes.countDocuments(); j++) {
				taxes.deleteDocument(j);
				// Deleting index 1 and then stepping j back keeps the loop on the first row while
				// the count shrinks, so every tax line goes and the loop ends at zero rows. A null
				// sub dataset is skipped.
				j--;
			}
		}
	} //end deleteTaxes
	
	/**
	 * This helper method delete all the elements contained into the given sub dataset
	 *  
	 * @param items items sub dataset
	 */
	public static void resetItems(KNumberedSubDataSet items) {
		int j = 0;
		if (items.countDocuments() < 1) {
			return;
		}
		
		// Rows are deleted from the last rank down to 1, so the ranks still to be visited stay
		// valid as the list shrinks. An empty list has already returned above.
		for (j = items.countDocuments(); j >= 1; j--) {
			DataSet to_be_deleted = items.getDocument(j);
			items.deleteDocument((DocumentInterface) to_be_deleted);
		}
	} //end resetItems
	
	public static void activateTraderInfo(DataField df) {
		// A trader field stays editable only while it is empty. Once a value has come from a
		// waybill it is locked, so every reset or fill of the trader fields must call this again
		// afterwards.
		if ("".equals(df.getString(""))) {
			df.setEnabled(true);
		} else {
			df.setEnabled(false);
		}
	}
	
	/**
	 * Extract and return the description (limited to 50 characters) from the dataset given as parameter.
	 * 
	 * @param waybill the waybill (base waybill)
	 * @return description
	 */
	public static String getFullWaybillDescription(DataSet waybill) {
		String description = waybill.ds("BOL").ds("GDS").de("DSC").getString("");
		String iataDsc = "Description: ";
		String iataDimensions = "Dimensions: ";
		// if description field is filled from IATA messages select IATA free description 
		if (description.contains(iataDsc)) {
			// Keeps only the text between "Description: " and "Dimensions: ". For example "...
			// Description: Books Dimensions: 10x10" gives "Books " with its trailing space,
			// because only the labels carry the separating space.
			String[] dscpart1 = description.split(iataDsc);
			if (dscpart1 != null && dscpart1.length > 1) {
				String dscNotFinalized = dscpart1[1];
				if (dscNotFinalized != null && dscNotFinalized.length() > 0) {
					String[] dscpart2 = dscNotFinalized.split(iataDimensions);
					if (dscpart2 != null && dscpart2.length > 0) {
						// With no "Dimensions: " label the whole remainder after "Description: "
						// is kept. Either way the result is cut to at most 50 characters.
						description = "" + dscpart2[0];
						if (description != null && description.length() > 50) {
							description = description.substring(0, 50);
						}
					}
				}	
			}
		} else {
			// A description not built from those labels is cut to its first 50 characters as it
			// is.
			if (description != null && description.length() > 50) {
				description = description.substring(0, 50);
			}
		}
		return description;
	}
	
	/**
	 * This method fill items from rating details (segmented structure)
	 * 
	 * @param waybill_rating
	 * @param items
	 * @param waybill
	 * @param reference
	 * @param mrk
	 * @param verifier
	 * @param wde
	 */
	public static void fillFromRating(KNumberedSubDataSet waybill_rating, KNumberedSubDataSet items, DataSet waybill, String reference, String mrk, ArefHTCompatible verifier, Date wde) {
		DataSet rating = null;
		DataSet itm = null;
		// The count is re-read on every pass. Items are appended after any items already present,
		// so several waybills can share the ITM list.
		for (int i = 1 ; i <= getItemsCount(waybill_rating); i++) {
			rating = getSegment(waybill_rating, i);
			if (rating != null) {
				itm = items.at(getItemsCount(items)+1);
				
				// Package code and name come from the waybill. The package count comes from the
				// rating line itself (PCE).
				itm.ds("PCK").de("COD").copyFrom(waybill.ds("BOL").ds("PCK").de("COD"));
				itm.ds("PCK").de("NAM").copyFrom(waybill.ds("BOL").ds("PCK").de("NAM"));
				itm.ds("PCK").de("NBR").copyFrom(rating.de("PCE"));
				itm.de("WAYBILL").tryToSetContent(reference);
				
				// fill the weight from raw value if exist
				BigDecimal weightRating = GlobalConfigUtilities.getBigDecimal(rating.de("WGT"), "WGT", BigDecimal.ZERO);
				// A missing unit counts as kilograms; only "LBR", in any case, is converted.
				String weightUnit = rating.de("UNT").getString("KGM");
				if (weightUnit.equalsIgnoreCase("LBR")) { 
					// weight given in pounds: convert to kilograms
					weightRating = weightRating.multiply(new BigDecimal(0.453592));
				}

				itm.ds("TAR").de("WGT").tryToSetContent(weightRating);
				// The weight is written, read back through the "WGT" format and written again, so
				// the item holds the formatted value and not the raw product.
				BigDecimal weightRatingFormatted = GlobalConfigUtilities.getBigDecimal(itm.ds("TAR").de("WGT"), "WGT", BigDecimal.ZERO);
				itm.ds("TAR").de("WGT").tryToSetContent(weightRatingFormatted);
				
				// fill marks and numbers
				itm.ds("TAR").de("MRK").tryToSetContent(mrk);
				itm.ds("TAR").de("MK2").copyFrom(waybill.ds("BOL").ds("NOT").de("NAM"));
				
				// fill default financial informations
				if (i == 1) { // waybill value (financial) should be set only once (first rating detail)
					itm.ds("CUS").de("CUR").copyFrom(waybill.ds("BOL").ds("CUS").de("CUR"));
					itm.ds("CUS").de("VAL").copyFrom(waybill.ds("BOL").ds("CUS").de("VAL"));
					itm.ds("INS").de("CUR").copyFrom(waybill.ds("BOL").ds("INS").de("CUR"));
					itm.ds("INS").de("VAL").copyFrom(waybill.ds("BOL").ds("INS").de("VAL"));
					itm.ds("FRG").de("CUR").copyFrom(waybill.ds("BOL").ds("FRG").de("CUR"));
					itm.ds("FRG").de("VAL").copyFrom(waybill.ds("BOL").ds("FRG").de("VAL"));
				}

				String ratingInfo = rating.de("INF").getString("");
				if (!"".equals(ratingInfo.trim())) {
					// Each non-blank line of the rating info is matched against localized labels
					// from lng(). A line whose label text differs from the current locale's
					// message is ignored.
					String[] ratingInfoDetailsGen = ratingInfo.split("\\n");
					if (ratingInfoDetailsGen != null && ratingInfoDetailsGen.length > 0)
						for (String ratingInfoDetailsLine: ratingInfoDetailsGen) {
							if (ratingInfoDetailsLine != null && !"".equals(ratingInfoDetailsLine.trim())) {
								// Harmonized Commodity Code
								if (ratingInfoDetailsLine.contains(lng("Harmonized Commodity Code") + ": ")) {
									// The code is whatever follows the label on that line,
									// trimmed.
									String HS = ratingInfoDetailsLine.split(lng("Harmonized Commodity Code") + ": ", -1)[1].trim();
									if (HS != null && !"".equals(HS)) {
										// A code longer than 8 characters is split. For example
										// "1234567890" gives NB1 "12345678" and a rest of "90".
										// With Client.tar.config.NP set to 1, NB2 becomes "9".
										if (HS.length() > 8) { // standard 8 digits + national part
											itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent(HS.substring(0, 8));
											String part2 = HS.substring(8);
											if (part2 != null) {
												String np = GlobalConfigUtilities.getProperty("Client.tar.config.NP");
												if (np != null && !"".equals(np.trim())) {
													try {
														// If NP is missing, blank or not an integer, NB2 is
														// left untouched and no error is raised.
														Integer precision = Integer.parseInt(np.trim());
														if (part2.length() > precision.intValue()) {
															itm.ds("TAR").ds("HSC").de("NB2").tryToSetContent(part2.substring(0, precision.intValue()));
														} else {
															itm.ds("TAR").ds("HSC").de("NB2").tryToSetContent(part2);
														}
													} catch (Exception exp) { }
												}
											}
										} else { // only standard portion
											itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent(HS);
										}
									}
								} // end Harmonized Commodity Code
								
								// Description
								if (ratingInfoDetailsLine.contains(lng("Description") + ": ")) {
									// Unlike the code and the origin, the description is stored
									// without trimming.
									itm.ds("TAR").de("DSC3").tryToSetContent(ratingInfoDetailsLine.split(lng("Description") + ": ", -1)[1]);
								} // end Description
								
								//Country of Origin of Goods
								if (ratingInfoDetailsLine.contains(lng("Country of Origin of Goods") + ": ")) {
									itm.ds("TAR").de("ORG").tryToSetContent(ratingInfoDetailsLine.split(lng("Country of Origin of Goods") + ": ", -1)[1].trim());
								}
								// other information (not processed)
							} // end if line not empty
						} // end for (details)
				} // end if
			} // end if != null
		} // end for
	} // end fillFromRating

	/**
	 * Fill items from HS Compliance section (segmented DataSet) the given waybill. 
	 * 
	 * @param waybill_hsCompliance HS compliance section
	 * @param items items to be filled
	 * @param waybill the base waybill
	 * @param reference
	 * @param mrk
	 * @param verifier
	 * @param wde
	 */
	public static void fillFromHSCompliance(KNumberedSubDataSet waybill_hsCompliance, KNumberedSubDataSet items, DataSet waybill, String reference, String mrk, ArefHTCompatible verifier, Date wde) {
		DataSet HSCompliance = null;
		DataSet itm = null;
		for (int i = 1 ; i <= getItemsCount(waybill_hsCompliance); i++) {
			HSCompliance = getSegment(waybill_hsCompliance, i);
			if (HSCompliance != null) {
				itm = items.at(getItemsCount(items)+1);

				// Items are linked to their waybill by reference. removeLinkedItems deletes items
				// by matching this field.
				itm.de("WAYBILL").tryToSetContent(reference); // link the item to its waybill
				itm.ds("PCK").de("COD").copyFrom(HSCompliance.ds("PCK").de("COD"));
				// The package name is looked up from the package code at the reference date. If
				// nothing is found, NAM is left as it was.
				lookup("UN_PKG_TAB", "PKG_DSC", "PKG_COD", itm.ds("PCK").de("COD").getString(""), itm.ds("PCK").de("NAM"), verifier, wde);
				itm.ds("PCK").de("NBR").copyFrom(HSCompliance.ds("PCK").de("NBR"));
				
				// Harmonized Commodity Code
				itm.ds("TAR").ds("HSC").de("NB1").tryToSetContent(HSCompliance.de("COD").getString(""));

				// fill the description		
				itm.ds("TAR").de("DSC3").tryToSetContent(HSCompliance.de("DSC").getString(""));
				
				// fill other fields
				itm.ds("TAR").de("MRK").tryToSetContent(mrk);
				itm.ds("TAR").de("MK2").copyFrom(waybill.ds("BOL").ds("NOT").de("NAM"));

				// fill default financial informations
				if (i == 1) { // waybill value (financial) should be set only once (first detail)
					itm.ds("CUS").de("CUR").copyFrom(waybill.ds("BOL").ds("CUS").de("CUR"));
					itm.ds("CUS").de("VAL").copyFrom(waybill.ds("BOL").ds("CUS").de("VAL"));
					itm.ds("INS").de("CUR").copyFrom(waybill.ds("BOL").ds("INS").de("CUR"));
					itm.ds("INS").de("VAL").copyFrom(waybill.ds("BOL").ds("INS").de("VAL"));
					itm.ds("FRG").de("CUR").copyFrom(waybill.ds("BOL").ds("FRG").de("CUR"));
					itm.ds("FRG").de("VAL").copyFrom(waybill.ds("BOL").ds("FRG").de("VAL"));
				}	
			} // HSCompliance is not null
		} // loop
	}
	
	/**
	 * Default case: create a default item for the given waybill.
	 * 
	 * @param bol waybill
	 * @param itm default item
	 * @param reference waybill reference
	 * @param description waybill description
	 * @param mrk waybill marks
	 * @param verifier
	 * @param wde
	 */
	public static void fillDefault(DataSet bol, DataSet itm, String reference, String description, String mrk, ArefHTCompatible verifier, Date wde) {
		// Used when a waybill has neither rating nor HS compliance lines: one item carries the
		// whole waybill's packages, weight and values.
		itm.de("WAYBILL").tryToSetContent(reference); // link the item to its waybill
		itm.ds("PCK").de("COD").copyFrom(bol.ds("BOL").ds("PCK").de("COD"));
		itm.ds("PCK").de("NAM").copyFrom(bol.ds("BOL").ds("PCK").de("NAM"));
		itm.ds("PCK").de("NBR").copyFrom(bol.ds("BOL").ds("OPE").de("PKA"));
		itm.ds("TAR").de("WGT").copyFrom(bol.ds("BOL").ds("OPE").de("WGA"));
		itm.ds("CUS").de("CUR").copyFrom(bol.ds("BOL").ds("CUS").de("CUR"));
		itm.ds("CUS").de("VAL").copyFrom(bol.ds("BOL").ds("CUS").de("VAL"));
		// default financial informations
		itm.ds("INS").de("CUR").copyFrom(bol.ds("BOL").ds("INS").de("CUR"));
		itm.ds("INS").de("VAL").copyFrom(bol.ds("BOL").ds("INS").de("VAL"));
		itm.ds("FRG").de("CUR").copyFrom(bol.ds("BOL").ds("FRG").de("CUR"));
		itm.ds("FRG").de("VAL").copyFrom(bol.ds("BOL").ds("FRG").de("VAL"));
		itm.ds("TAR").de("DSC3").tryToSetContent(description);
		itm.ds("TAR").de("MRK").tryToSetContent(mrk);
		itm.ds("TAR").de("MK2").copyFrom(bol.ds("BOL").ds("NOT").de("NAM"));
	}
	
	/**
	 * Retrieve the segment at the given rank. 
	 * If direct access fails, the positional elements are iterated instead.
	 *  
	 * @param sds the segmented structure to be checked
	 * @param i the rank to retrieve (starting from 1 - not from 0)
	 * @return DataSet representing the segment at the given rank
	 */
	public static DataSet getSegment(KNumberedSubDataSet sds, int i) {
		DataSet dataset = null;
		try {
			// Direct access by rank is tried first. If it throws, the positional elements of the
			// first inner data set are walked instead.
			dataset = sds.at(i);
		} catch (Exception exp) {
			int itemsCount = 0;
			DataSet ds = sds.getDataSetAt(0);
			for (Enumeration enum_All = ds.elementsPos(); enum_All.hasMoreElements();) {
				dataset = (DataSet) enum_All.nextElement();
				// If fewer than i elements exist, the last one visited is returned, or null when
				// there are none.
				if (++itemsCount == i)
					break;
			}
		}
		return dataset;
	}
	
	/**
	 * Retrieve the segment count for the given segmented DataSet.
	 * Return 0 if there is no segment.  
	 *  
	 * @param subDataSet the segmented DataSet (must be != null)
	 * @return count of segments
	 */
	public static int getItemsCount(KNumberedSubDataSet subDataSet) {
		int count = 0;
		try {
			// Same fallback as getSegment: when countDocuments throws, the positional size of the
			// first inner data set is used.
			count = subDataSet.countDocuments();
		} catch (Exception exp) {
			DataSet itm_all = subDataSet.getDataSetAt(0);
			count = itm_all.sizePos();
		}
		return count;
	}
	
	/**
	 * Lookup value in database
	 * @param table the table to search
	 * @param target the column to return
	 * @param criteria the column to filter (where)
	 * @param value the search value
	 * @param df the field to fill (target)
	 * @param verifier verifier to communicate with the data source
	 * @param wde the reference date
	 */
	public static void lookup(String table, String target, String criteria, String value, DataField df, ArefHTCompatible verifier, Date wde) {
		// Only the first matching value is used. The iterator is closed whether or not a value was
		// found.
		Iterator it = verifier.find(table, wde, target, criteria, value);
		String s = "";
		if (it.hasNext()) {
			s = (String)it.next();
			df.tryToSetContent(s);
		}
		if (it != null)
			verifier.closeIterator(it);
	}

	
	/**
	 * Fill the available Waybills list considering the retrieved waybills documents
	 * @param waybills
	 * @param doc
	 */
	public static void fillAvailableWaybills(ArrayList<DataSet> waybills, D_expressDeclaration doc) {
		DataSet waybill = null;
		DataSet waybill_normal = null;
		DataSet bol = null;
		int waybillsCount = waybills.size();
		KNumberedSubDataSet availableBols_sds = null;
		// The selected list, the available list, the items and the taxes are all cleared first, so
		// this rebuilds the document from the given waybills only.
		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");

		availableBols_sds = (KNumberedSubDataSet) doc.ds("AVA_BOLS");
		// reset original table/structure
		resetItems(selectedBols_sds);
		resetItems(availableBols_sds);
		
		// reset items table/structure
		KNumberedSubDataSet items = ((KNumberedSubDataSet) doc.ds("ITM"));
		resetItems(items);
		
		// reset taxes if any
		KNumberedSubDataSet doc_tax_sds = ((KNumberedSubDataSet) doc.ds("TAX").ds("LIN"));
		deleteTaxes(doc_tax_sds);
		doc.ds("TAX").de("TOT").tryToSetContentNull();
		
		for (int i = 0; i < waybillsCount; i++) {
			waybill = waybills.get(i);
			// A waybill without a "normal" section is skipped entirely, so it never appears in
			// either list.
			waybill_normal = waybill.ds("normal");
			int selectedCount = getItemsCount(selectedBols_sds);

			int availableCount = getItemsCount(availableBols_sds);
			
			if (waybill_normal != null) {
				// fill available for selection waybills
				if (waybillsCount == 1) {
					bol = selectedBols_sds.at(selectedCount+1);
				} else {
					bol = availableBols_sds.at(availableCount+1);
				}

				if (bol != null) {	
					bol.de("BOL_ID").tryToSetContent(waybill.ds("keys").de("INSTANCE_ID").getInt(0));
					String reference = waybill_normal.ds("IDE").de("REF").getString("");
					String mrk = waybill_normal.ds("BOL").ds("MRK").de("DSC").getString("");

					// REF is the key used later to find the base waybill and the items linked to
					// it.
					bol.de("REF").tryToSetContent(waybill_normal.ds("IDE").de("REF").getString(""));
					
					// Traders details
					bol.ds("CMP").ds("CON").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("COD").getString(""));
					bol.ds("CMP").ds("CON").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("NAM").getString(""));
					bol.ds("CMP").ds("CON").de("ADD").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("ADD").getString(""));
					
					bol.ds("CMP").ds("EXP").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("COD").getString(""));
					bol.ds("CMP").ds("EXP").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("NAM").getString(""));
					bol.ds("CMP").ds("EXP").de("ADD").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("ADD").getString(""));
					
					// nature of goods
					bol.ds("BOL").de("NAT").copyFrom(waybill_normal.ds("BOL").de("NAT"));
					
					// waybill type
					bol.ds("BOL").ds("TYP").de("COD").copyFrom(waybill_normal.ds("BOL").ds("TYP").de("COD"));
					
					// package type
					bol.ds("BOL").ds("PCK").de("COD").copyFrom(waybill_normal.ds("BOL").ds("PCK").de("COD"));
					bol.ds("BOL").ds("PCK").de("NAM").copyFrom(waybill_normal.ds("BOL").ds("PCK").de("NAM"));
					bol.ds("BOL").ds("PCK").de("NBR").copyFrom(waybill_normal.ds("BOL").ds("OPE").de("PKA"));

					// loading/unloading places
					bol.ds("BOL").ds("LOD").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("LOD").de("COD").getString(""));
					bol.ds("BOL").ds("LOD").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("LOD").de("NAM").getString(""));
					
					bol.ds("BOL").ds("UNL").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("UNL").de("COD").getString(""));
					bol.ds("BOL").ds("UNL").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("UNL").de("NAM").getString(""));
					
					bol.ds("BOL").ds("OPE").ds("LOC").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("OPE").ds("LOC").de("COD").getString(""));
					bol.ds("BOL").ds("OPE").ds("LOC").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("OPE").ds("LOC").de("NAM").getString(""));
					bol.ds("BOL").ds("OPE").de("PKA").copyFrom(waybill_normal.ds("BOL").ds("OPE").de("PKA"));
					bol.ds("BOL").ds("OPE").de("WGA").copyFrom(waybill_normal.ds("BOL").ds("OPE").de("WGA"));
					
					// notify party details
					String notifyName = waybill_normal.ds("BOL").ds("NOT").de("NAM").getString("");
					// Notify name and marks are cut to their first 50 characters before being
					// stored on the row.
					if (notifyName.length() > 50) {
						notifyName = notifyName.substring(0, 50);
					}
					bol.ds("BOL").ds("NOT").de("NAM").tryToSetContent(notifyName);

					// other informations (marks, reference, links)
					String marks = waybill_normal.ds("BOL").ds("MRK").de("DSC").getString("");
					if (marks.length() > 50) {
						marks = marks.substring(0, 50);
					}
					bol.ds("TAR").de("MRK").tryToSetContent(marks);
					String description = WaybillUtils.getFullWaybillDescription(waybill_normal);
					bol.ds("TAR").de("DSC3").tryToSetContent(description);
					
					bol.ds("TAR").de("WGT").tryToSetContent(waybill_normal.ds("BOL").ds("OPE").de("WGA").getContent());

					// default financial informations
					bol.ds("BOL").ds("INS").de("CUR").tryToSetContent(waybill_normal.ds("BOL").ds("INS").de("CUR").getString(""));
					bol.ds("BOL").ds("INS").de("VAL").tryToSetContent(waybill_normal.ds("BOL").ds("INS").de("VAL").getContent());
					
					bol.ds("BOL").ds("CUS").de("CUR").tryToSetContent(waybill_normal.ds("BOL").ds("CUS").de("CUR").getString(""));
					bol.ds("BOL").ds("CUS").de("VAL").tryToSetContent(waybill_normal.ds("BOL").ds("CUS").de("VAL").getContent());
					
					bol.ds("BOL").ds("FRG").de("CUR").tryToSetContent(waybill_normal.ds("BOL").ds("FRG").de("CUR").getString(""));
					bol.ds("BOL").ds("FRG").de("VAL").tryToSetContent(waybill_normal.ds("BOL").ds("FRG").de("VAL").getContent());
					
					KNumberedSubDataSet waybill_rating = (KNumberedSubDataSet) waybill_normal.ds("RATING");
					KNumberedSubDataSet waybill_hsCompliance = (KNumberedSubDataSet) waybill_normal.ds("HS6");
					// The rating and HS compliance sub datasets are kept as field content. This
					// lets selectWaybill and selectAllWaybills rebuild the items later without
					// fetching the waybill again.
					bol.de("RATING").tryToSetContent(waybill_rating);
					bol.de("HS6").tryToSetContent(waybill_hsCompliance);
					
					if (waybillsCount == 1) { // fill items if only one waybill retrieved (else don't)
						// reset temporary structure
						clearFields(doc.ds("TMP"));
						
						items = ((KNumberedSubDataSet) doc.ds("ITM"));
						
						// bol is selected and is the base waybill
						bol.de("SELECTED").tryToSetContent(new Boolean(true));
						bol.de("BASE").tryToSetContent(new Boolean(true));
						
						// fill items from rating if existing or HS compliance or default (no details)
						// lookup fields
						ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);

						// The reference date for rates and lookups is the document date. If that
						// is empty, the server date is used, and failing that the local clock.
						Date wde = (Date) doc.de("WDE").getContent();
						if (wde == null) {
							wde = AWTimeUtil.getServerDate();
						}
						if (wde == null) {
							wde = Calendar.getInstance().getTime();
						}
						
						// Item sources are checked in priority order: rating lines, then HS
						// compliance lines, then one default item.
						if (waybill_rating != null && getItemsCount(waybill_rating) > 0)  { // waybill contain rating details
							fillFromRating(waybill_rating, items, waybill_normal, reference, mrk, verifier, wde);
						} else if (waybill_hsCompliance != null && getItemsCount(waybill_hsCompliance) >0) { // waybill contain HS compliance details
							// HS compliance items read the waybill values from the row just filled
							// (bol), which holds the same values copied above, with the notify
							// name already cut to 50 characters.
							fillFromHSCompliance(waybill_hsCompliance, items, bol, reference, mrk, verifier, wde);
						} else { // no details: use default				
							DataSet itm = items.at(getItemsCount(items)+1);
							fillDefault(waybill_normal, itm, reference, description, mrk, verifier, wde);
						}
						// copy traders information from the waybill into DataSet (doc)
						doc.ds("CMP").ds("CON").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("COD").getString(""));
						doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("NAM").getString(""));
						doc.ds("CMP").ds("CON").de("ADD").tryToSetContent(waybill_normal.ds("BOL").ds("CON").de("ADD").getString(""));
						
						doc.ds("CMP").ds("EXP").de("COD").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("COD").getString(""));
						doc.ds("CMP").ds("EXP").de("NAM").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("NAM").getString(""));
						doc.ds("CMP").ds("EXP").de("ADD").tryToSetContent(waybill_normal.ds("BOL").ds("EXP").de("ADD").getString(""));
						
						activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
						activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
						activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
						activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
						
						// set (increase) total weight
						BigDecimal totWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("WGT"), "WGT", BigDecimal.ZERO);
						BigDecimal bolWeight = GlobalConfigUtilities.getBigDecimal(waybill_normal.ds("BOL").ds("OPE").de("WGA"), "WGT", BigDecimal.ZERO);
						totWeight = totWeight.add(bolWeight);
						// Totals are stored as double values, so the field holds a binary
						// approximation of the decimal sum.
						doc.ds("TOT").ds("BOL").de("WGT").tryToSetContent(totWeight.doubleValue());
						
						// set (increase) total packages
						BigDecimal totPck = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr", BigDecimal.ZERO);
						BigDecimal bolPck = GlobalConfigUtilities.getBigDecimal(waybill_normal.ds("BOL").ds("OPE").de("PKA"), "Pack_Nbr", BigDecimal.ZERO);
						totPck = totPck.add(bolPck);
						doc.ds("TOT").ds("BOL").de("PCK").tryToSetContent(totPck.doubleValue());
						
						// set (increase) total bols
						doc.ds("TOT").ds("BOL").de("NBR").tryToSetContent(new Integer(1));
						
						// calculate value in national currency
						BigDecimal customsValue = GlobalConfigUtilities.getBigDecimal(waybill_normal.ds("BOL").ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
						String customsValCurrency = waybill_normal.ds("BOL").ds("CUS").de("CUR").getString("");
	
						// Amounts are converted to national currency at the reference date's rate.
						// A currency without a positive rate and reference adds zero.
						BigDecimal customsValueNational = calculateValueInNational(customsValue, customsValCurrency, wde, verifier);

						// increase customs value
						BigDecimal totCusValue = GlobalConfigUtilities.getBigDecimal(doc.ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
						totCusValue = totCusValue.add(customsValueNational);
						doc.ds("TOT").ds("BOL").de("CUS").tryToSetContent(totCusValue);
						
						// calculate insurance value
						BigDecimal insValue = GlobalConfigUtilities.getBigDecimal(waybill_normal.ds("BOL").ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
						String insValCurrency = waybill_normal.ds("BOL").ds("INS").de("CUR").getString("");
	
						BigDecimal insValueNational = calculateValueInNational(insValue, insValCurrency, wde, verifier);
	
						// increase insurance value
						BigDecimal totInsValue = GlobalConfigUtilities.getBigDecimal(doc.ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
						totInsValue = totInsValue.add(insValueNational);
						doc.ds("TOT").ds("BOL").de("INS").tryToSetContent(totInsValue);
						
						// calculate freight value
						BigDecimal frgValue = GlobalConfigUtilities.getBigDecimal(waybill_normal.ds("BOL").ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
						String frgValCurrency = waybill_normal.ds("BOL").ds("FRG").de("CUR").getString("");
	
						BigDecimal frgValueNational = calculateValueInNational(frgValue, frgValCurrency, wde, verifier);
	
						// increase freight value
						BigDecimal totFrgValue = GlobalConfigUtilities.getBigDecimal(doc.ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
						totFrgValue = totFrgValue.add(frgValueNational);
						doc.ds("TOT").ds("BOL").de("FRG").tryToSetContent(totFrgValue);
						
						// set total lines count (we set number of goods items, not of waybills)
						items = ((KNumberedSubDataSet) doc.ds("ITM"));
						// The line count is the number of goods items created, which can be
						// greater than the number of waybills.
						doc.ds("TOT").ds("ITM").de("NBR").tryToSetContent(getItemsCount(items));
						
						// The location is taken from the row, which holds the waybill's operation
						// location code.
						doc.ds("TPT").de("LOC").tryToSetContent(bol.ds("BOL").ds("OPE").ds("LOC").de("COD").getString(""));
						
					} else { // do not select base waybill (when multiple waybills are retrieved)
						// Rows in the available list are never selected and never base.
						bol.de("SELECTED").tryToSetContent(new Boolean(false)); // do not select
						bol.de("BASE").tryToSetContent(new Boolean(false));
					}
				}
			} // end if waybill normal != null
		} // end for
	} // end fillAvailableWaybills

	/**
	 * Copy all informations from the 'from' dataset to the 'to' dataset
	 * @param from
	 * @param to
	 */
	public static void fillBolsDetails(DataSet from, DataSet to) {
		if (from != null && to != null) {
			to.de("BOL_ID").tryToSetContent(from.de("BOL_ID").getInt(0));
			to.de("REF").tryToSetContent(from.de("REF").getString(""));
				
			to.ds("CMP").ds("CON").de("COD").tryToSetContent(from.ds("CMP").ds("CON").de("COD").getString(""));
			to.ds("CMP").ds("CON").de("NAM").tryToSetContent(from.ds("CMP").ds("CON").de("NAM").getString(""));
			to.ds("CMP").ds("CON").de("ADD").tryToSetContent(from.ds("CMP").ds("CON").de("ADD").getString(""));
			
			to.ds("CMP").ds("EXP").de("COD").tryToSetContent(from.ds("CMP").ds("EXP").de("COD").getString(""));
			to.ds("CMP").ds("EXP").de("NAM").tryToSetContent(from.ds("CMP").ds("EXP").de("NAM").getString(""));
			to.ds("CMP").ds("EXP").de("ADD").tryToSetContent(from.ds("CMP").ds("EXP").de("ADD").getString(""));
			
			// notify party details
			to.ds("BOL").ds("NOT").de("NAM").tryToSetContent(from.ds("BOL").ds("NOT").de("NAM").getString(""));
	
			// nature of goods
			to.ds("BOL").de("NAT").tryToSetContent(from.ds("BOL").de("NAT").getString(""));
			
			// waybill type
			to.ds("BOL").ds("TYP").de("COD").tryToSetContent(from.ds("BOL").ds("TYP").de("COD").getString(""));
			
			// package type
			to.ds("BOL").ds("PCK").de("COD").tryToSetContent(from.ds("BOL").ds("PCK").de("COD").getString(""));
			to.ds("BOL").ds("PCK").de("NAM").tryToSetContent(from.ds("BOL").ds("PCK").de("NAM").getString(""));
			to.ds("BOL").ds("PCK").de("NBR").copyFrom(from.ds("BOL").ds("PCK").de("NBR"));

			// loading/unloading places
			to.ds("BOL").ds("LOD").de("COD").tryToSetContent(from.ds("BOL").ds("LOD").de("COD").getString(""));
			to.ds("BOL").ds("LOD").de("NAM").tryToSetContent(from.ds("BOL").ds("LOD").de("NAM").getString(""));
			
			to.ds("BOL").ds("UNL").de("COD").tryToSetContent(from.ds("BOL").ds("UNL").de("COD").getString(""));
			to.ds("BOL").ds("UNL").de("NAM").tryToSetContent(from.ds("BOL").ds("UNL").de("NAM").getString(""));
			
			to.ds("BOL").ds("OPE").ds("LOC").de("COD").tryToSetContent(from.ds("BOL").ds("OPE").ds("LOC").de("COD").getString(""));
			to.ds("BOL").ds("OPE").ds("LOC").de("NAM").tryToSetContent(from.ds("BOL").ds("OPE").ds("LOC").de("NAM").getString(""));
			to.ds("BOL").ds("OPE").de("PKA").copyFrom(from.ds("BOL").ds("OPE").de("PKA"));
			to.ds("BOL").ds("OPE").de("WGA").copyFrom(from.ds("BOL").ds("OPE").de("WGA"));
			
			// other informations (marks, reference, links)
			to.ds("TAR").de("MRK").tryToSetContent(from.ds("TAR").de("MRK").getString(""));	
			
			to.ds("TAR").de("DSC3").tryToSetContent(from.ds("TAR").de("DSC3").getString(""));	
			to.ds("TAR").de("WGT").copyFrom(from.ds("TAR").de("WGT"));

			// default financial informations
			to.ds("BOL").ds("INS").de("CUR").tryToSetContent(from.ds("BOL").ds("INS").de("CUR").getString(""));
			to.ds("BOL").ds("INS").de("VAL").copyFrom(from.ds("BOL").ds("INS").de("VAL"));
			
			to.ds("BOL").ds("CUS").de("CUR").tryToSetContent(from.ds("BOL").ds("CUS").de("CUR").getString(""));
			to.ds("BOL").ds("CUS").de("VAL").copyFrom(from.ds("BOL").ds("CUS").de("VAL"));
			
			to.ds("BOL").ds("FRG").de("CUR").tryToSetContent(from.ds("BOL").ds("FRG").de("CUR").getString(""));
			to.ds("BOL").ds("FRG").de("VAL").copyFrom(from.ds("BOL").ds("FRG").de("VAL"));
			
			// goods
			to.de("RATING").copyFrom(from.de("RATING"));
			to.de("HS6").copyFrom(from.de("HS6"));
		}
	}

	/**
	 * Set default waybill to be selected for receiver and sender information for the manifest document
	 * 
	 * @param doc the DataSet associated with the document
	 * @param rank the default waybill
	 */
	public static void setDefaultWaybill(D_expressDeclaration doc, int rank) {
		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");
		String key = "";
		// A rank below 1 leaves the document unchanged.
		if (rank >= 1) {
			DataSet bol = selectedBols_sds.at(rank);
			key = bol.de("REF").getString("");
			doc.ds("CMP").ds("CON").de("COD").tryToSetContent(bol.ds("CMP").ds("CON").de("COD").getString(""));
			doc.ds("CMP").ds("CON").de("NAM").tryToSetContent(bol.ds("CMP").ds("CON").de("NAM").getString(""));
			doc.ds("CMP").ds("CON").de("ADD").tryToSetContent(bol.ds("CMP").ds("CON").de("ADD").getString(""));
			
			doc.ds("CMP").ds("EXP").de("COD").tryToSetContent(bol.ds("CMP").ds("EXP").de("COD").getString(""));
			doc.ds("CMP").ds("EXP").de("NAM").tryToSetContent(bol.ds("CMP").ds("EXP").de("NAM").getString(""));
			doc.ds("CMP").ds("EXP").de("ADD").tryToSetContent(bol.ds("CMP").ds("EXP").de("ADD").getString(""));
			
			activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
			activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
			activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
			activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));
			
			bol.de("SELECTED").tryToSetContent(new Boolean(true));
			bol.de("BASE").tryToSetContent(new Boolean(true));

			// Rows are compared by REF, so the chosen row keeps its base flag and every other row
			// with a different reference is cleared. Rows that share the base reference keep their
			// flag.
			for (int i = 1; i <= getItemsCount(selectedBols_sds); i++) { // iterate to be sure that all other are 'not base'  
				DataSet selectedBol = selectedBols_sds.at(i);
				if (selectedBol != null && !key.equals(selectedBol.de("REF").getString("")))
					selectedBol.de("BASE").tryToSetContent(new Boolean(false)); // only one base in the list	
			}
		}
		
	}

	/**
	 * Change status of all available waybills (available --> selection)
	 * @param doc the DataSet associated with the document
	 */
	public static void selectAllWaybills(D_expressDeclaration doc) {
		// increase total count
		KNumberedSubDataSet availableBols_sds = (KNumberedSubDataSet) doc.ds("AVA_BOLS");
		// Waybills selected earlier go back to the available list first, so all of them are moved
		// below.
		KNumberedSubDataSet selectedBols = (KNumberedSubDataSet) doc.ds("SEL_BOLS");
		for (int i = 1; i <= getItemsCount(selectedBols); i++)
			fillBolsDetails(selectedBols.at(i), availableBols_sds.at(availableBols_sds.countDocuments()+1));
		// The waybill count is set from the available list, which replaces any earlier total. With
		// nothing available the method returns before clearing anything.
		Integer availableBolCount = getItemsCount(availableBols_sds);
		// These totals, like the weight and packages cleared below, start at zero, so previous
		// totals are replaced by the sum of all waybills moved here.
		BigDecimal totCusValue = BigDecimal.ZERO;
		BigDecimal totInsValue = BigDecimal.ZERO;
		BigDecimal totFrgValue = BigDecimal.ZERO;
		if(availableBolCount.intValue() > 0) {
			doc.ds("TOT").ds("BOL").de("NBR").tryToSetContent(availableBolCount);
			doc.ds("TOT").ds("BOL").de("WGT").tryToSetContentNull();
			doc.ds("TOT").ds("BOL").de("PCK").tryToSetContentNull();
		} else {
			return;
		}
		
		// clean up previous processed items when checking waybills
		// The selected list and items are cleared because every waybill, including those selected
		// earlier, is about to be moved from the available list.
		resetItems(selectedBols);
		KNumberedSubDataSet items = ((KNumberedSubDataSet) doc.ds("ITM"));
		resetItems(items);
		
		// reset taxes if any
		KNumberedSubDataSet doc_tax_sds = ((KNumberedSubDataSet) doc.ds("TAX").ds("LIN"));
		deleteTaxes(doc_tax_sds);
		doc.ds("TAX").de("TOT").tryToSetContentNull();
		
		// lookup fields
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		
		Date wde = (Date) doc.de("WDE").getContent();
		if (wde == null) {
			wde = AWTimeUtil.getServerDate();
		}
		if (wde == null) {
			wde = Calendar.getInstance().getTime();
		}
		
		// The available list is only cleared after the loop, so its count stays fixed while rows
		// are copied.
		for (int i = 1; i <= availableBols_sds.countDocuments(); i++) {
			DataSet availableBol = availableBols_sds.at(i);
			DataSet bol = selectedBols.at(selectedBols.countDocuments()+1);
			if (bol != null && availableBol != null) {
				// fill default informations of bol
				fillBolsDetails(availableBol, bol);
				
				// mark as selected
				bol.de("SELECTED").tryToSetContent(new Boolean(true));

				// Only when exactly one waybill is moved does it become base and set the
				// document's traders. With several, the trader fields are left for the user.
				if (getItemsCount(availableBols_sds) == 1) {
					bol.de("BASE").tryToSetContent(new Boolean(true));
					fillTradersInfo(doc, bol); // fill traders details
				} else { // keep traders details free if several waybills on the stack
					bol.de("BASE").tryToSetContent(new Boolean(false));
				}

				// fill items
				String reference = bol.de("REF").getString("");

				// fill items from rating if existing or HS compliance or default (no details)
				KNumberedSubDataSet waybill_rating = (KNumberedSubDataSet) bol.de("RATING").getContent();
				KNumberedSubDataSet waybill_hsCompliance = (KNumberedSubDataSet) bol.de("HS6").getContent();
				
				if (waybill_rating != null && getItemsCount(waybill_rating) > 0)  { // waybill contain rating details
					fillFromRating(waybill_rating, items, bol, reference, bol.ds("TAR").de("MRK").getString(""), verifier, wde);
				} else if (waybill_hsCompliance != null && getItemsCount(waybill_hsCompliance) >0) { // waybill contain HS compliance details
					fillFromHSCompliance(waybill_hsCompliance, items, bol, reference, bol.ds("TAR").de("MRK").getString(""), verifier, wde);
				} else { // default case (no details)
					// fill one item corresponding the waybill details
					DataSet itm = items.at(getItemsCount(items)+1);
					fillDefault(bol, itm, reference, bol.ds("TAR").de("DSC3").getString(""), bol.ds("TAR").de("MRK").getString(""), verifier, wde);
				}
				
				// set (increase) total weight
				BigDecimal totWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("WGT"), "WGT", BigDecimal.ZERO);
				BigDecimal bolWeight = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("WGA"), "WGT", BigDecimal.ZERO);
				totWeight = totWeight.add(bolWeight);
				doc.ds("TOT").ds("BOL").de("WGT").tryToSetContent(totWeight.doubleValue());
				
				// set (increase) total packages
				BigDecimal totPck = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr", BigDecimal.ZERO);
				BigDecimal bolPck = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("PKA"), "Pack_Nbr", BigDecimal.ZERO);
				totPck = totPck.add(bolPck);
				doc.ds("TOT").ds("BOL").de("PCK").tryToSetContent(totPck.doubleValue());
				
				// calculate value in national currency

				// increase customs value
				BigDecimal customsValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
				String customsValCurrency = bol.ds("BOL").ds("CUS").de("CUR").getString("");
	
				BigDecimal customsValueNational = calculateValueInNational(customsValue, customsValCurrency, wde, verifier);
				
				totCusValue = totCusValue.add(customsValueNational);
				doc.ds("TOT").ds("BOL").de("CUS").tryToSetContent(totCusValue);

				// increase insurance value
				BigDecimal insValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
				String insValCurrency = bol.ds("BOL").ds("INS").de("CUR").getString("");
	
				BigDecimal insValueNational = calculateValueInNational(insValue, insValCurrency, wde, verifier);
	
				totInsValue = totInsValue.add(insValueNational);
				doc.ds("TOT").ds("BOL").de("INS").tryToSetContent(totInsValue);
				
				// calculate freight value
				BigDecimal frgValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
				String frgValCurrency = bol.ds("BOL").ds("FRG").de("CUR").getString("");
	
				BigDecimal frgValueNational = calculateValueInNational(frgValue, frgValCurrency, wde, verifier);
	
				// increase freight value
				totFrgValue = totFrgValue.add(frgValueNational);
				doc.ds("TOT").ds("BOL").de("FRG").tryToSetContent(totFrgValue);
	
				// Each pass overwrites the location, so the last waybill copied decides it.
				doc.ds("TPT").de("LOC").tryToSetContent(bol.ds("BOL").ds("OPE").ds("LOC").de("COD").getString(""));
				
			}
		}	
		
		// reset avaliable waybill structure
		resetItems(availableBols_sds);
		
		// set total lines count (we set number of goods items, not of waybills)
		items = ((KNumberedSubDataSet) doc.ds("ITM"));
		doc.ds("TOT").ds("ITM").de("NBR").tryToSetContent(getItemsCount(items));
	}

	public static void resetAll(D_expressDeclaration doc) {
		// The manifest keys are read before the reset. All three are needed to query the waybills
		// again.
		String office = doc.ds("IDE").ds("CUO").de("COD").getString("");
		String voyage = doc.ds("MAN").de("VOY").getString("");
		Date departure = (Date) doc.ds("MAN").de("DAT").getContent();

		resetExpressManifestDetails(doc);
		
		if (!"".equals(office) && !"".equals(voyage) && departure != null) {
			DataSet source = new DataSet();
			source.seg("IDE").add("VOY").tryToSetContent(voyage);
			source.ds("IDE").add("DAT").tryToSetContent(departure);
			source.ds("IDE").seg("CUO").add("COD").tryToSetContent(office);

			// trying to get all the waybills
			TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_MAN, source);
			if (te.getException() != null) {
				return;
			} else {

				if (te.getResult() == null) {
					return;
				}
				DataSet result = te.getResult();

				DataSet manifest = null;
				if (result.de("MANIFEST") != null && result.de("MANIFEST").getContent() != null) {
					manifest = (DataSet)result.de("MANIFEST").getContent();
				} else { // if no manifest retrieved
					return;
				}
				
				if (manifest == null) { // if no manifest retrieved
					return;
				}

				// fill the manifest specific information
				fillManifestInfo(doc, manifest);
						
				// activate/deactivate traders information if needed
				activateTraderInfo(doc.ds("CMP").ds("EXP").de("NAM"));
				activateTraderInfo(doc.ds("CMP").ds("EXP").de("ADD"));
				activateTraderInfo(doc.ds("CMP").ds("CON").de("NAM"));
				activateTraderInfo(doc.ds("CMP").ds("CON").de("ADD"));

				if (result.de("BOLS") == null || result.de("BOLS").getContent() == null) { // if no waybills are retrieved
					return;
				}

				ArrayList<DataSet> waybills = (ArrayList<DataSet>) result.de("BOLS").getContent();

				// An empty waybill list leaves only the manifest details filled.
				if (waybills != null && waybills.size() > 0) {
					fillAvailableWaybills(waybills, doc);
				} else {
					return;
				}
			}

		}  
	}

	/**
	 * Change status of the waybill to be selected (available --> selection)
	 * @param doc DataSet representing the doc
	 * @param rank rank of the waybills to select
	 */
	public static void selectWaybill(D_expressDeclaration doc, int rank) {

		// lookup fields
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		
		Date wde = (Date) doc.de("WDE").getContent();
		if (wde == null) {
			wde = AWTimeUtil.getServerDate();
		}
		if (wde == null) {
			wde = Calendar.getInstance().getTime();
		}
			
		KNumberedSubDataSet availableBols_sds = (KNumberedSubDataSet) doc.ds("AVA_BOLS");
		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");

		// The available row is read before it is deleted below. The new selected row is appended
		// at the end of the selected list.
		DataSet availableBol = availableBols_sds.at(rank);

		DataSet bol = selectedBols_sds.at(selectedBols_sds.countDocuments()+1);
		
		if (bol != null && availableBol != null) {
			// fill default informations of bol
			fillBolsDetails(availableBol, bol);
			
			// mark as selected
			bol.de("SELECTED").tryToSetContent(new Boolean(true));
			
			// The count still includes the row being moved, so 1 means it is the last available
			// waybill and becomes base.
			if (getItemsCount(availableBols_sds) == 1) { // update traders information
				bol.de("BASE").tryToSetContent(new Boolean(true)); // set as base	
				fillTradersInfo(doc, bol);
			} else { // keep traders details free if several waybills on the stack
				bol.de("BASE").tryToSetContent(new Boolean(false)); // do not set as base	
			}
		}
		
		// remove bol from waybills list
		availableBols_sds.deleteDocument(rank);
		
		// fill items
		createLinkedItems(bol, doc);
		
		// update weights
	    BigDecimal totWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("WGT"), "WGT", BigDecimal.ZERO);
	    BigDecimal bolWeight = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("WGA"), "WGT", BigDecimal.ZERO);
		totWeight = totWeight.add(bolWeight);
		doc.ds("TOT").ds("BOL").de("WGT").tryToSetContent(totWeight.doubleValue());	
	    
	    // update packages
	    BigDecimal totPck = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr", BigDecimal.ZERO);
	    BigDecimal bolPck = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("PKA"), "Pack_Nbr", BigDecimal.ZERO);
		totPck = totPck.add(bolPck);
		doc.ds("TOT").ds("BOL").de("PCK").tryToSetContent(totPck.doubleValue());	
		
		// update waybill count
		Integer totBols = doc.ds("TOT").ds("BOL").de("NBR").getInt(0);
		// The waybill count goes up by one on each selection. unselectWaybill lowers it by one to
		// match.
		totBols++;
		doc.ds("TOT").ds("BOL").de("NBR").tryToSetContent(totBols);

		// increase customs value
		BigDecimal customsValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
		String customsValCurrency = bol.ds("BOL").ds("CUS").de("CUR").getString("");

		BigDecimal customsValueNational = calculateValueInNational(customsValue, customsValCurrency, wde, verifier);
		// Unlike selectAllWaybills, this adds to the stored totals, so the totals build up across
		// single selections.
		BigDecimal totCusValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("CUS"), "FMU", BigDecimal.ZERO);
		totCusValue = totCusValue.add(customsValueNational);
		doc.ds("TOT").ds("BOL").de("CUS").tryToSetContent(totCusValue);

		// increase insurance value
		BigDecimal insValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
		String insValCurrency = bol.ds("BOL").ds("INS").de("CUR").getString("");

		BigDecimal insValueNational = calculateValueInNational(insValue, insValCurrency, wde, verifier);

		BigDecimal totInsValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("INS"), "FMU", BigDecimal.ZERO);
		totInsValue = totInsValue.add(insValueNational);
		doc.ds("TOT").ds("BOL").de("INS").tryToSetContent(totInsValue);
		
		// calculate freight value
		BigDecimal frgValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
		String frgValCurrency = bol.ds("BOL").ds("FRG").de("CUR").getString("");

		BigDecimal frgValueNational = calculateValueInNational(frgValue, frgValCurrency, wde, verifier);

		// increase freight value
		BigDecimal totFrgValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("FRG"), "FMU", BigDecimal.ZERO);
		totFrgValue = totFrgValue.add(frgValueNational);	
		doc.ds("TOT").ds("BOL").de("FRG").tryToSetContent(totFrgValue);
		
		doc.ds("TPT").de("LOC").tryToSetContent(bol.ds("BOL").ds("OPE").ds("LOC").de("COD").getString(""));
		
	}

	/**
	 * Change status of the selected waybill back (selected --> available)
	 * @param doc DataSet representing the doc
	 * @param rank rank of the waybills to unselect
	 */
	public static void unselectWaybill(D_expressDeclaration doc, int rank) {

		// lookup fields
		ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
		
		Date wde = (Date) doc.de("WDE").getContent();
		if (wde == null) {
			wde = AWTimeUtil.getServerDate();
		}
		if (wde == null) {
			wde = Calendar.getInstance().getTime();
		}
		
		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");
		
		DataSet bol = selectedBols_sds.at(rank);
			
		KNumberedSubDataSet availableBols_sds = (KNumberedSubDataSet) doc.ds("AVA_BOLS");

		// The unselected waybill is appended to the end of the available list, with its details
		// copied over.
		DataSet availableBol = availableBols_sds.at(availableBols_sds.countDocuments()+1);

		// fill default informations of bol
		fillBolsDetails(bol, availableBol);

		availableBol.de("SELECTED").tryToSetContent(new Boolean(false));
		// A row in the available list is never base.
		availableBol.de("BASE").tryToSetContent(new Boolean(false)); // never base when in available waybill set

		if (bol != null) {
			// Trader details on the document are cleared when the row being removed is the base.
			if (bol.de("BASE").getBoolean(false) == true) {
				// reset traders information
				resetTradersDetails(doc);
			}
		}

		// remove bol from waybills list
		selectedBols_sds.deleteDocument(rank);
		
		// reset items from this waybill
		removeLinkedItems(bol.de("REF").getString(""), doc);
		
		// update weights
	    BigDecimal totWeight = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("WGT"), "WGT", BigDecimal.ZERO);
	    BigDecimal bolWeight = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("WGA"), "WGT", BigDecimal.ZERO);
		// The subtraction mirrors selectWaybill, but amounts are converted at the current
		// reference date's rate. If that rate has changed since selection, the customs, insurance
		// and freight totals will not return to their earlier values.
		totWeight = totWeight.subtract(bolWeight);
		doc.ds("TOT").ds("BOL").de("WGT").tryToSetContent(totWeight.doubleValue());	

	    // update packages
	    BigDecimal totPck = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr", BigDecimal.ZERO);
	    BigDecimal bolPck = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("OPE").de("PKA"), "Pack_Nbr", BigDecimal.ZERO);
		totPck = totPck.subtract(bolPck);
		doc.ds("TOT").ds("BOL").de("PCK").tryToSetContent(totPck.doubleValue());	
		
		// update waybill count
		Integer totBols = doc.ds("TOT").ds("BOL").de("NBR").getInt(0);
		totBols--;
		doc.ds("TOT").ds("BOL").de("NBR").tryToSetContent(totBols);

		// reduce customs value
		BigDecimal customsValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("CUS").de("VAL"), "FMU", BigDecimal.ZERO);
		String customsValCurrency = bol.ds("BOL").ds("CUS").de("CUR").getString("");

		BigDecimal customsValueNational = calculateValueInNational(customsValue, customsValCurrency, wde, verifier);
		BigDecimal totCusValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("CUS"), "FMU", BigDecimal.ZERO);
		totCusValue = totCusValue.subtract(customsValueNational);
		doc.ds("TOT").ds("BOL").de("CUS").tryToSetContent(totCusValue);

		// reduce insurance value
		BigDecimal insValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("INS").de("VAL"), "FMU", BigDecimal.ZERO);
		String insValCurrency = bol.ds("BOL").ds("INS").de("CUR").getString("");

		BigDecimal insValueNational = calculateValueInNational(insValue, insValCurrency, wde, verifier);
		BigDecimal totInsValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("INS"), "FMU", BigDecimal.ZERO);
		totInsValue = totInsValue.subtract(insValueNational);
		doc.ds("TOT").ds("BOL").de("INS").tryToSetContent(totInsValue);
		
		// calculate freight value
		BigDecimal frgValue = GlobalConfigUtilities.getBigDecimal(bol.ds("BOL").ds("FRG").de("VAL"), "FMU", BigDecimal.ZERO);
		String frgValCurrency = bol.ds("BOL").ds("FRG").de("CUR").getString("");

		BigDecimal frgValueNational = calculateValueInNational(frgValue, frgValCurrency, wde, verifier);

		// reduce freight value
		BigDecimal totFrgValue = GlobalConfigUtilities.getBigDecimal(doc.ds("TOT").ds("BOL").de("FRG"), "FMU", BigDecimal.ZERO);
		totFrgValue = totFrgValue.subtract(frgValueNational);	
		doc.ds("TOT").ds("BOL").de("FRG").tryToSetContent(totFrgValue);
	}

	/**
	 * Invoke the dedicated client to display the waybill (raw/original waybill)
	 * @param doc
	 * @param rank
	 */
	public static void viewWaybill(D_expressDeclaration doc, int rank) {
		// The parameter order (waybill id, office, voyage, date, reference) is what the VIEW_BOL
		// event receives.
		Object[] param = new Object[5];

		KNumberedSubDataSet selectedBols_sds = (KNumberedSubDataSet) doc.ds("SEL_BOLS");
		DataSet bol = selectedBols_sds.at(rank);
		param[0] = bol.de("BOL_ID").getInt(0);
		param[1] = doc.ds("IDE").ds("CUO").de("COD").getString("");
		param[2] = doc.ds("MAN").de("VOY").getString("");
		param[3] = doc.ds("MAN").de("DAT").getContent();
		param[4] = bol.de("REF").getString("");
	
		// The start of the view request is printed to standard output.
		System.out.println("Starting viewing waybill");
		doc.fire(new KernelEvent(param, C_expressDeclaration.VIEW_BOL));
	}

	/**
	 * Invoke the dedicated client to display the waybill (raw/original waybill)
	 * @param doc
	 * @param rank
	 */
	public static void viewTmpWaybill(D_expressDeclaration doc, int rank) {
		// Same as viewWaybill, but the row is taken from the available list.
		Object[] param = new Object[5];

		KNumberedSubDataSet availableBols_sds = (KNumberedSubDataSet) doc.ds("AVA_BOLS");
		DataSet bol = availableBols_sds.at(rank);
		param[0] = bol.de("BOL_ID").getInt(0);
		param[1] = doc.ds("IDE").ds("CUO").de("COD").getString("");
		param[2] = doc.ds("MAN").de("VOY").getString("");
		param[3] = doc.ds("MAN").de("DAT").getContent();
		param[4] = bol.de("REF").getString("");
	
		System.out.println("Starting viewing waybill");
		doc.fire(new KernelEvent(param, C_expressDeclaration.VIEW_BOL));	
	}

	/**
	 * Fill items in the stack when a waybill is selected 
	 * @param bol the waybill for which items are to be created
	 * @param doc the DataSet associated with the document
	 */
	public static void createLinkedItems(DataSet bol, D_expressDeclaration doc) {
		if (bol != null) {
			KNumberedSubDataSet items = ((KNumberedSubDataSet) doc.ds("ITM"));
			// lookup fields
			ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
			
			Date wde = (Date) doc.de("WDE").getContent();
			if (wde == null) {
				wde = AWTimeUtil.getServerDate();
			}
			if (wde == null) {
				wde = Calendar.getInstance().getTime();
			}
			
			// fill items from rating if existing or HS compliance or default (no details)
			String reference = bol.de("REF").getString("");

			KNumberedSubDataSet waybill_rating = (KNumberedSubDataSet) bol.de("RATING").getContent();
			KNumberedSubDataSet waybill_hsCompliance = (KNumberedSubDataSet) bol.de("HS6").getContent();
			
			if (waybill_rating != null && getItemsCount(waybill_rating) > 0)  { // waybill contain rating details
				fillFromRating(waybill_rating, items, bol, reference, bol.ds("TAR").de("MRK").getString(""), verifier, wde);
			} else if (waybill_hsCompliance != null && getItemsCount(waybill_hsCompliance) >0) { // waybill contain HS compliance details
				fillFromHSCompliance(waybill_hsCompliance, items, bol, reference, bol.ds("TAR").de("MRK").getString(""), verifier, wde);
			} else { // default case (no details)
				// fill one item corresponding the waybill details
				DataSet itm = items.at(getItemsCount(items)+1);
				fillDefault(bol, itm, reference, bol.ds("TAR").de("DSC3").getString(""), bol.ds("TAR").de("MRK").getString(""), verifier, wde);
			}

			// set total lines count (we set number of goods items, not of waybills)
			items = ((KNumberedSubDataSet) doc.ds("ITM"));
			doc.ds("TOT").ds("ITM").de("NBR").tryToSetContent(getItemsCount(items));

		}
	} // end createLinkedItems

	/**
	 * Remove items corresponding the given waybill
	 * @param waybillRef
	 * @param doc
	 */
	public static void removeLinkedItems(String waybillRef, D_expressDeclaration doc) {
		KNumberedSubDataSet item_sds = (KNumberedSubDataSet) doc.ds("ITM");
		boolean remove = true;
		Integer itemsCount = getItemsCount(item_sds);
		// Passes over the items repeat while the last pass found a match. After the passes, the
		// item count is rewritten from the list.
		while(itemsCount > 0 && remove) {
			boolean found = false;
			for (int i = 1; i <= itemsCount; i++) {
				DataSet itm = item_sds.at(i);
				if (itm != null && waybillRef.equals(itm.de("WAYBILL").getString(""))) {
					found = true;
				}
				if (found) {
					item_sds.deleteDocument(i);
					itemsCount--;
				}
				remove = found;
				if (found) break;
			}
		}
		item_sds = (KNumberedSubDataSet) doc.ds("ITM");
		doc.ds("TOT").ds("ITM").de("NBR").tryToSetContent(getItemsCount(item_sds));
	}
	
	/**
	 * Calculate the value of the given amount considering the national currency.
	 * @param value
	 * @param currency
	 * @param wde 
	 * @param verifier 
	 * @return the value of the given amount and currency in national currency (following the exchange rate in force)   
	 */
	public static BigDecimal calculateValueInNational(BigDecimal value, String currency, Date wde, ArefHTCompatible verifier) {
		BigDecimal ExchangeCurrencyRate = getExchangeCurrencyRate(currency, wde, verifier);
		 
		BigDecimal ExchangeCurrencyReference = getExchangeCurrencyReference(currency, wde, verifier);

		BigDecimal result = BigDecimal.ZERO;
		
		// Both the rate and the reference must be present and positive. Otherwise the amount
		// counts as zero in national currency.
		if (ExchangeCurrencyRate != null && !(ExchangeCurrencyRate.doubleValue() <=0) &&
				ExchangeCurrencyReference != null && !(ExchangeCurrencyReference.doubleValue() <= 0)) {
			result = getValueInNationalCurrency(value, ExchangeCurrencyRate, ExchangeCurrencyReference);	
		}
		return result;
	}
	
	/**
	 * Get the exchange rate corresponding to the given currency.
	 * @param cur_cod
	 * @param wde
	 * @param verifier
	 * @return
	 */
	public static BigDecimal getExchangeCurrencyRate(String cur_cod, Date wde, ArefHTCompatible verifier) {
		BigDecimal rate = BigDecimal.ZERO;
		Iterator it = verifier.find("UN_RAT_TAB", wde, "RAT_EXC", "CUR_COD", cur_cod);
		boolean found = false;
		while (it.hasNext() && !found) {
			// set the exchange rate value (only the first found value is used)
			Object rateValue = it.next();
			Double rateDB = null;
			if (rateValue instanceof BigDecimal) {
				// The rate can come back as BigDecimal, Double or another type. Other types are
				// parsed from their string form, and a non-numeric value makes the Double
				// constructor throw.
				rateDB = ((BigDecimal) rateValue).doubleValue();
			} else if (rateValue instanceof Double) {
				rateDB = (Double) rateValue;
			} else if (rateValue != null){
				rateDB = new Double(String.valueOf(rateValue));
			}
			rate = rateDB != null ? new BigDecimal(rateDB.doubleValue()) : BigDecimal.ZERO;
			DataField df = new DataField();
			df.tryToSetContent(rate);
			// The rate is passed through the "RAT" format so it has the configured precision.
			rate = GlobalConfigUtilities.getBigDecimal(df, "RAT", BigDecimal.ZERO);
			found = true;
			System.out.println("******** Applied rate for currency: " + cur_cod  + " is: " + rate);
		}
		if (!found)
			System.out.println("******** Currency exchange rate not found, currency: " + cur_cod);
		
		if (it != null)
			verifier.closeIterator(it);
		
		return rate;
	}
	
	/**
	 * Calculate the value of customs value in national currency
	 * @param customsValue
	 * @param ExchangeCurrencyRate
	 * @param ExchangeCurrencyReference
	 * @return
	 */
	public static BigDecimal getValueInNationalCurrency(BigDecimal customsValue, BigDecimal ExchangeCurrencyRate, BigDecimal ExchangeCurrencyReference) {
		BigDecimal result = BigDecimal.ZERO;
		AWBigDecimal cur_rat = new AWBigDecimal(ExchangeCurrencyRate, "RAT");
		BigDecimal coeff = BigDecimal.ZERO;
		try {
			// Dividing without rounding can throw when the quotient does not terminate. In that
			// case the coefficient is rounded half up to 8 decimals, and if that also fails the
			// rate itself is used.
			coeff = cur_rat.divideWithoutFormat(ExchangeCurrencyReference);
		} catch(ArithmeticException excp) {
			try {
				coeff = cur_rat.divide(ExchangeCurrencyReference, 8, BigDecimal.ROUND_HALF_UP);
			} catch(ArithmeticException exp2) {
				coeff = cur_rat;
			}
		}
		// last calculation (customs value * rate coefficient)
		AWBigDecimal amt_fcx = new AWBigDecimal(customsValue, "FMU");
		// For example, a rate of 650, a reference of 100 and a value of 20 give a coefficient of
		// 6.5 and a result of 130.
		result = amt_fcx.multiply(coeff);
		
		System.out.println("******** Customs value in national currency is: " + result);

		return result;
	}
	
	/**
	 * Retrieve currency reference. Return zero if it does not exist.
	 * 
	 * @param cur_cod
	 * @param wde
	 * @param verifier
	 * @return
	 */
	public static BigDecimal getExchangeCurrencyReference(String cur_cod, Date wde, ArefHTCompatible verifier) {
		BigDecimal ref = BigDecimal.ZERO;
		Iterator it = verifier.find("UN_RAT_TAB", wde, "CUR_REF", "CUR_COD", cur_cod);
		boolean found = false;
		while (it.hasNext() && !found) {
			// set the exchange reference value (only the first found value is used)
			Double refDB = ((Double) it.next());
			ref = refDB != null ? new BigDecimal(refDB.doubleValue()) : BigDecimal.ZERO;
			DataField df = new DataField();
			df.tryToSetContent(ref);
			ref = GlobalConfigUtilities.getBigDecimal(df, "RAT", BigDecimal.ZERO);
			found = true;
		}
		
		if (!found)
			System.out.println("******** Currency exchange reference not found, currency: " + cur_cod);
		
		if (it != null)
			verifier.closeIterator(it);
		return ref;
	}
	
	/**
	 * Clear table
	 * @param tmp
	 */
	public static void clearFields(DataSet tmp) {
		// Clears the temporary item entry area before the items of a newly selected base waybill
		// are built.
		tmp.de("WAYBILL").tryToSetContentNull();
		tmp.de("SLN").tryToSetContentNull();
		
		tmp.ds("TAR").ds("HSC").de("NB1").tryToSetContentNull();
		tmp.ds("TAR").ds("HSC").de("NB2").tryToSetContentNull();
		tmp.ds("TAR").de("ORG").tryToSetContentNull();
		tmp.ds("TAR").de("WGT").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("COD").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("NAM").tryToSetContentNull();
		tmp.ds("TAR").ds("SUP").de("QTY").tryToSetContentNull();
		tmp.ds("PCK").de("COD").tryToSetContentNull();
		tmp.ds("PCK").de("NAM").tryToSetContentNull();
		tmp.ds("PCK").de("NBR").tryToSetContentNull();
		tmp.ds("TAR").de("PRF").tryToSetContentNull();
		tmp.ds("TAR").de("DSC3").tryToSetContentNull();
		tmp.ds("CUS").de("CUR").tryToSetContentNull();
		tmp.ds("CUS").de("VAL").tryToSetContentNull();
		tmp.ds("INS").de("CUR").tryToSetContentNull();
		tmp.ds("INS").de("VAL").tryToSetContentNull();
		tmp.ds("FRG").de("CUR").tryToSetContentNull();
		tmp.ds("FRG").de("VAL").tryToSetContentNull();
		tmp.ds("TAR").de("DSC").tryToSetContentNull();
	}
	
	
	//multi-lingual messages
	private static String lng(String property) {
		// Labels are resolved in the "un.asyexpress" message domain, so the rating-info parsing
		// follows the current language.
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
