/*
 * Checks the deferred-payment account when either account field is verified. The account type is
 * read as an int, defaulting to 0. Type 0 empties and disables the reference field. Any other type
 * enables the field and, when a reference is given, sends it under an ACC segment in a CHK_ACC
 * server call.
 */
package un.asyexpress.authorization.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

import un.asyexpress.authorization.C_expressAuthorization;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.kernel.core.Rule;

public class R_ChkPaymentAcc extends Rule  {

	private D_expressAuthorization doc;
	
	public R_ChkPaymentAcc(D_expressAuthorization doc, VD_expressAuthorization vd) {
		this.doc=doc;
	}

	public void apply(KernelEvent e) {
		
		// The constants come first in the comparison, so a null operation name just fails the test
		// and the rule returns.
		if(doc==null ||  !("Retrieve".equals(doc.getOperationClassName()) || "New".equals(doc.getOperationClassName())))
			return;
	
	      Integer accountType = doc.ds("IDE").ds("ACC").de("TYP").getInt(0);
	      String  accountRef = doc.ds("IDE").ds("ACC").de("NBR").getString("");
	      
	      // Type 0 stops here, so the server is never asked about a reference for it.
	      if (accountType.intValue() == 0 ) {
	    	  doc.ds("IDE").ds("ACC").de("NBR").setString("");
	    	  doc.ds("IDE").ds("ACC").de("NBR").setEnabled(false);
		      return;      
	    
	      } else
	    	  doc.ds("IDE").ds("ACC").de("NBR").setEnabled(true);
	    	  
	      // The field stays enabled but an empty reference is neither checked nor flagged.
	      if("".equals(accountRef)) return;

	      DataSet source = new DataSet();       
		  source.seg("ACC").add("COD").tryToSetContent(accountRef);
		  
		  TransactionEvent te = doc.applyMiddleEvent(C_expressAuthorization.CHK_ACC,source);
		  DataSet result = te.getResult();
		  
		  // A missing result returns without setting any error.
		  if (result == null) return ;
		  
		  // Only a VLD value of "0" after trimming flags the reference; any other value, including
		  // empty, passes.
		  if( result.de("VLD").getString("").trim().equals("0"))
			  setError(doc.ds("IDE").ds("ACC").de("NBR") , lng("Invalid deferred payment reference") , doc.ds("IDE").ds("ACC").de("NBR") , KernelEventConstants.DATA_VERIFY) ;

	      
	}

	private static String lng(String property) {		
		return IntlObj.createMessage("un.asyexpress", property);
	}
	
}
