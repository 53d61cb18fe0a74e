/*
 * Verifies the beneficiary code in CMP.COD with a CHK_CMP server call, sending the code and a
 * reference date. On success it fills CMP.NAM. When the server returns no name, it clears CMP.NAM
 * and flags the code. An empty code clears the name without calling the server. The check runs
 * only for New or Retrieve.
 */
package un.asyexpress.authorization.client.rules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

import un.asyexpress.authorization.C_expressAuthorization;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

public class R_ChkCmp extends Rule  {

	private D_expressAuthorization doc;
	
	public R_ChkCmp(D_expressAuthorization doc) {
		this.doc=doc;
	}

	public void apply(KernelEvent e) {
		if(doc==null || doc.getOperationClassName()==null || 
		  !(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
			return;
		
		String cmpCode = doc.ds("CMP").de("COD").getString("");
		if("".equals(cmpCode)){
			doc.ds("CMP").de("NAM").setString("");
			return;
		}
		
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(cmpCode);
		source.add("DAT");

		// The reference date is PTY.WDE if set, otherwise the server date, otherwise the local
		// clock.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); 		
		Date wde = null;
		if(doc.ds("PTY").de("WDE").getContent()!=null)
			wde = (Date)doc.ds("PTY").de("WDE").getContent();
		else
			wde = AWTimeUtil.getServerDate();
		if(wde==null)
		  	wde = Calendar.getInstance().getTime();
		try {
			// Formatting and parsing through dd/MM/yyyy drops the time of day; a value at 14:35
			// becomes 00:00 of the same day.
			source.de("DAT").tryToSetContent(formatter.parse(formatter.format(wde)));
		} catch (ParseException e1) {
			// A parse failure is only printed; DAT stays empty and the request is still sent.
			e1.printStackTrace();
		}
		
		TransactionEvent te = doc.applyMiddleEvent(C_expressAuthorization.CHK_CMP, source);
		// On a server exception or a missing result, the error is set on the code and CMP.NAM
		// keeps its previous value.
		if(te.getException()!=null || te.getResult()==null){
		 setError(doc.ds("CMP").de("COD"), lng("System error: Server exception in rule un.asyexpress.authorization.client.rules.R_ChkCmp"), e);		 	
		}else{
			DataSet result = te.getResult();
        	// A missing NAM element in the result means the beneficiary code is unknown; NAM is
        	// then cleared.
        	if (result.de("NAM") == null){
        		doc.ds("CMP").de("NAM").setString("");
        		setError(doc.ds("CMP").de("COD") , lng("Beneficiary code incorrect") , doc.ds("CMP").de("COD") , KernelEventConstants.DATA_VERIFY) ;
        		return ;
        	}
        	  
        	doc.ds("CMP").de("NAM").tryToSetContent(result.de("NAM").getString(""));        	  
	
		}

	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
