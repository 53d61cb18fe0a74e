/*
 * When the operation class is New or Retrieve, requests user properties from the middle tier
 * through INIT_USR_PROPERTIES. The reply presets the declarant code and the representative. The
 * declarant field is filled and locked only when the reply names exactly one distinct code;
 * otherwise it is left editable.
 */
package un.asyexpress.authorization.client.rules;

import java.util.HashSet;
import java.util.Set;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;

import un.asyexpress.authorization.C_expressAuthorization;
import un.asyexpress.authorization.D_expressAuthorization;
import un.kernel.core.Rule;

/*
 *<p>Description: Rule used to initilize document with basic user information</p>
 *<p>This includes: </p><ul>
 *<li>Declarant code</li>
 *<li>Representative code</li>
 *</ul>
 */
public class R_InitUserProperties extends Rule {
    private D_expressAuthorization doc;
    
    public R_InitUserProperties(D_expressAuthorization doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if ((doc == null) || (doc.getOperationClassName() == null) ||
           (!(doc.getOperationClassName().equals("New") || //NOI18N
           doc.getOperationClassName().equals("Retrieve")))) { //NOI18N
            return;
        }
        
        // An empty DataSet is sent as the request. A null result ends the rule with no fields
        // touched.
        TransactionEvent te = doc.applyMiddleEvent(C_expressAuthorization.INIT_USR_PROPERTIES, new DataSet());
        DataSet result = te.getResult();
        if (result == null) return;
        
        Set<String> declarants = new HashSet<String>();
        
        if (result.de("USR_DEC") != null) { //NOI18N
            String declarantProperty = result.de("USR_DEC").getString("").trim(); //NOI18N
            // Codes are comma-separated, trimmed, stripped of blanks and merged by the set. " A,
            // ,A" gives {A}, so A is written and locked; "A,B" gives two codes and leaves COD
            // enabled.
            String split[] = declarantProperty.split(","); //NOI18N
            for (String dec: split) {
                dec = dec.trim();
                if (!"".equals(dec)) declarants.add(dec); //NOI18N
            }
        }
            
        // No codes, or more than one, re-enable COD without changing its value.
        if ((declarants != null) && (declarants.size() == 1)) {
            doc.ds("DEC").de("COD").setString(declarants.iterator().next()); //NOI18N
            doc.ds("DEC").de("COD").changeOriginalContent(); //NOI18N
            doc.ds("DEC").de("COD").setEnabled(false); //NOI18N
        }
        else {
            doc.ds("DEC").de("COD").setEnabled(true); //NOI18N
        }
        
        //Do the same for the representative
        if (result.de("USER_NAME") != null) { //NOI18N
            // A blank or absent user name leaves REP unchanged.
            String userName = result.de("USER_NAME").getString("").trim(); //NOI18N
            if (!"".equals(userName)) { //NOI18N
                doc.ds("DEC").de("REP").tryToSetContent(userName); //NOI18N
                doc.ds("DEC").de("REP").changeOriginalContent(); //NOI18N
            }
        }
    }
}
