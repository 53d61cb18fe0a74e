/*
 * Verifies the declarant code in DEC.COD with a CHK_DEC server call, sending the code and a
 * reference date. An empty code clears DEC.NAM without calling the server. An unknown code or a
 * suspended declarant clears the name and flags the code; otherwise the returned name is filled
 * in. The rule is bound both to DEC.COD and to whole-document verification, and it runs only for
 * New or Retrieve.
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

public class R_ChkDec extends Rule  {

	private D_expressAuthorization doc;
	
	public R_ChkDec(D_expressAuthorization doc) {
		this.doc=doc;
	}

	public void apply(KernelEvent e) {
	  if(doc==null || doc.getOperationClassName()==null || 
		!(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
		  return;
		
		String decCode = doc.ds("DEC").de("COD").getString("");
		if("".equals(decCode)){
			doc.ds("DEC").de("NAM").setString("");
			return;
		}
		
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(decCode);
		source.add("DAT");

		// The date is taken in order from PTY.WDE, the server date, then the local clock.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); 		
		Date wde = null;
		if(doc.ds("PTY").de("WDE").getContent()!=null)
			wde = (Date)doc.ds("PTY").de("WDE").getContent();
		else
			wde = AWTimeUtil.getServerDate();
		if(wde==null)
		  	wde = Calendar.getInstance().getTime();
		try {
			// The dd/MM/yyyy round trip strips the time, so the server gets midnight of that day.
			source.de("DAT").tryToSetContent(formatter.parse(formatter.format(wde)));
		} catch (ParseException e1) {
			// On a parse error DAT stays empty and the call still goes ahead.
			e1.printStackTrace();
		}
		
		TransactionEvent te = doc.applyMiddleEvent(C_expressAuthorization.CHK_DEC, source);
		// A server exception or no result gives a system error on DEC.COD and leaves DEC.NAM
		// unchanged.
		if(te.getException()!=null || te.getResult()==null){
		 setError(doc.ds("DEC").de("COD"), lng("System error: Server exception in rule un.asyexpress.authorization.client.rules.R_ChkDec"), e);		 	
		}else{
			DataSet result = te.getResult();
        	// A missing NAM element means the server did not recognise the code.
        	if (result.de("NAM") == null){
        		doc.ds("DEC").de("NAM").setString("");
        		setError(doc.ds("DEC").de("COD") , lng("Declarant code incorrect") , doc.ds("DEC").de("COD") , KernelEventConstants.DATA_VERIFY) ;
        		return ;
        	}
        	// The declarant is treated as suspended unless STA is present and true; NAM is filled
        	// only after both checks pass, and cleared when either fails.
        	if( result.de("STA")== null || !result.de("STA").getBoolean(false) ){
          	    doc.ds("DEC").de("NAM").setString("");
          	    setError(doc.ds("DEC").de("COD") , lng("Declarant is suspended") , doc.ds("DEC").de("COD") , KernelEventConstants.DATA_VERIFY) ;
           	    return ;        		
        	}
        	 doc.ds("DEC").de("NAM").tryToSetContent(result.de("NAM").getString(""));            	
	
		}

	}
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
