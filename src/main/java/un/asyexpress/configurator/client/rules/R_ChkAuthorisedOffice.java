/*
 * Warns when the office code entered under TMP.OFFICES is not among the customs offices the
 * current user is authorized for, during "New" and "Update" operations. The allowed list comes
 * from a middle-tier call as a comma-separated string. A missing result, a missing element or an
 * empty list ends the check with no error.
 */
package un.asyexpress.configurator.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;

import un.asyexpress.configurator.C_expressConfigurator;
import un.asyexpress.configurator.D_expressConfigurator;
import un.kernel.core.Rule;

public class R_ChkAuthorisedOffice extends Rule{
		
	private D_expressConfigurator doc;
	
	public R_ChkAuthorisedOffice(D_expressConfigurator doc){
		super();
		this.doc = doc;
	}//_end constructor

	public void apply(KernelEvent e){
		
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;
		if(!doc.getOperationClassName().equals("New") &&
		   !doc.getOperationClassName().equals("Update")) return;
		
		DataSet result = null;
		TransactionEvent te = this.doc.applyMiddleEvent(C_expressConfigurator.GET_USR_AUTHORIZED_CUOS,new DataSet());
		
		//Récupération, auprès du listener, des paramètres propres à l'utilisateur autorisation
		result = te.getResult();	
		if(result==null) return;
		if(result.de("User authorized customs offices")==null) return;
			
		boolean authorized = false;
		String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
		if(usrAuthorizedCuos==null || usrAuthorizedCuos.equals("")) return;						
						
		// Each token and the entered code are trimmed and compared ignoring case, so for a list
		// "A01, b02" an entered code "B02" is accepted.
		StringTokenizer st = new StringTokenizer(usrAuthorizedCuos,",");
		while(st.hasMoreTokens()){
			String usrAuthorizedCuo = st.nextToken().trim();
			if(usrAuthorizedCuo.equalsIgnoreCase(this.doc.ds("TMP").ds("OFFICES").de("COD").getString("").trim()))
				authorized = true;
		}//_end while()
				
		if(!authorized){
			// Marks the code field itself with the warning rather than opening a dialog.
			setError(this.doc.ds("TMP").ds("OFFICES").de("COD"),lng("Warning - You are not authorized to process declarations in this office "));
			return;
		}		
		
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}	
}
