/*
 * Looks up the express authorisation named in the declaration's AUT segment (office, number, year)
 * through the GET_AUTHORIZATION server event. If exactly one record comes back, it copies that
 * record's details into AUT; otherwise it raises an error and clears the segment. The rule acts
 * only for "New" or "Retrieve" operations, and only when all three key parts are filled. Any
 * exception thrown inside apply is caught and dropped, so no message appears for it.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.core.Rule;

public class R_ChkAuthorisation extends Rule {

	/**
	 * The declaration whose AUT segment is both the lookup key and the place the server's answer
	 * is written to.
	 */
	private D_expressDeclaration doc;
	
	public R_ChkAuthorisation(D_expressDeclaration doc) {
		this.doc = doc;
	}
	
	public void apply(KernelEvent e) {
		
try {
	
			
		
			// Dates from the server are written back into AUT as text in day/month/four-digit-year
			// form.
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");					
		
			if ((doc != null) && (doc.getOperationClassName() != null) && 
					(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
				
				String aut_cuo = doc.ds("AUT").de("CUO_COD").getString("");
				String aut_number = doc.ds("AUT").de("REG_NBR").getString("");
				Integer aut_yer = doc.ds("AUT").de("REG_YER").getInt(0);
				
				// getInt(0) returns 0 for an empty REG_YER, so an empty or non-positive year
				// counts as missing and no server call is made.
				if ("".equals(aut_cuo) || "".equals(aut_number) || (aut_yer.intValue() <= 0)) {
					return;
				}	
				
				DataSet source = new DataSet();
				// The request is shaped as IDE/CUO/COD plus IDE/REG/NBR and IDE/REG/YER. seg is
				// used where a segment is first named and ds where it is reached again.
				source.seg("IDE").seg("CUO").add("COD").tryToSetContent(aut_cuo);
				source.ds("IDE").seg("REG").add("NBR").tryToSetContent(aut_number);
				source.ds("IDE").ds("REG").add("YER").tryToSetContent(aut_yer);
				
				
				TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_AUTHORIZATION, source);
				// Every error below is attached to all three AUT key fields together.
				MessageDestination md = getList(new MessageDestination[] { doc.ds("AUT").de("CUO_COD"),
						doc.ds("AUT").de("REG_NBR"),doc.ds("AUT").de("REG_YER") });
				
				DataSet result = te.getResult();
				// A null result means nothing matched. The details are cleared so nothing from an
				// earlier lookup remains.
				if (result == null) {
					setError(md, lng("Cannot find express authorisation"),
							md, KernelEventConstants.DATA_VERIFY);
					resetAutDetails(doc);
					return;
				}
				
				if ((result.de("AUT") != null) && (result.de("AUT").getContent() != null)) {					
					Data[] auts = (Data[]) result.de("AUT").getContent();				
					// A null array, an empty array and several records all take the "not unique"
					// branch; only a single record is copied.
					if ( (auts != null) && (auts.length == 1) )   {						
						DataSet aut_ = (DataSet)auts[0];					
						DataSet aut_normal = aut_.ds("normal");					
						String accountType = "";
						// If the single record has no "normal" subset, nothing is copied and no
						// error is raised.
						if (aut_normal != null) {						
							Date regDat = null;	
							Date begDat = null;	
							Date enddat = null;	
							
							String office = aut_normal.ds("IDE").ds("CUO").de("COD").getString("");						
							String submissionNumber = aut_normal.ds("IDE").ds("REG").de("NBR").getString("");
							
							if (aut_normal.ds("IDE").ds("REG").de("DAT").getContent() != null) {
								regDat = (Date)aut_normal.ds("IDE").ds("REG").de("DAT").getContent() ;						
							}						
							
							String type = aut_normal.ds("IDE").ds("TYP").de("COD").getString("");						
							if (aut_normal.ds("DAT").de("BEG").getContent() != null) {
								begDat = (Date)aut_normal.ds("DAT").de("BEG").getContent();
							}						
							if (aut_normal.ds("DAT").de("END").getContent() != null) {
								enddat = (Date)aut_normal.ds("DAT").de("END").getContent();
							}						
							
							String accountRef = aut_normal.ds("IDE").ds("ACC").de("NBR").getString("");
							Integer accountTypeVal = aut_normal.ds("IDE").ds("ACC").de("TYP").getInt(0);
							
							// ACC/TYP 1 maps to "P", any other positive value (e.g. 2) to "C", and
							// 0 or an empty field to "".
							if (accountTypeVal.intValue() > 0) {
								if (accountTypeVal.intValue() == 1) {
									accountType = "P";
								} else {
									accountType = "C";								
								}														
							} else {
								accountType = "";
							}						
													
							doc.ds("AUT").de("CUO_COD").tryToSetContent(office);
							doc.ds("AUT").de("REG_NBR").tryToSetContent(submissionNumber);
							doc.ds("AUT").de("REG_YER").tryToSetContent(aut_normal.ds("IDE").ds("REG").de("YER").getInt(0));
							doc.ds("AUT").de("REG_DAT").tryToSetContent(formatter.format(regDat));
							doc.ds("AUT").de("ACC").tryToSetContent(accountRef);
							doc.ds("AUT").de("ACC_TYP").tryToSetContent(accountType);						
							doc.ds("AUT").de("TYP").tryToSetContent(type);
							doc.ds("AUT").de("BEG").tryToSetContent(formatter.format(begDat));
							doc.ds("AUT").de("END").tryToSetContent(formatter.format(enddat));
							
						}			
					} else {
						
						setError(md, lng("Express authorisation reference is not unique, contact customs administrator"),
								md, KernelEventConstants.DATA_VERIFY);
						resetAutDetails(doc);
						
					}

				} else {
					// This error is raised without the DATA_VERIFY kind and with no separate
					// destination, unlike the other two.
					setError(md, lng("Cannot find express authorisation"));
					resetAutDetails(doc);
					
				}
			}
			
}  catch (Exception e1) {
}
		
	}
	
	/**
	 * Empties the AUT fields after a failed lookup: text fields get "" and year and date fields
	 * get null. The key fields are cleared too, so the reference must be entered again.
	 */
	private void resetAutDetails(D_expressDeclaration doc) {
		doc.ds("AUT").de("CUO_COD").tryToSetContent("");
		doc.ds("AUT").de("REG_NBR").tryToSetContent("");
		doc.ds("AUT").de("REG_YER").tryToSetContentNull();
		doc.ds("AUT").de("REG_DAT").tryToSetContentNull();
		doc.ds("AUT").de("ACC").tryToSetContent("");
		doc.ds("AUT").de("TYP").tryToSetContent("");					
		doc.ds("AUT").de("BEG").tryToSetContentNull();
		doc.ds("AUT").de("END").tryToSetContentNull();
	}
	/**
	 * Turns the English text into a message under the "un.asyexpress" name through IntlObj; each
	 * rule in this package has the same helper.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

}
