/*
 * Asks the server, through CHK_REFSD_UNIQUE, whether another simplified declaration already uses
 * this office, reference number and year. If one does, it flags the office and reference fields.
 * It acts only for "New" or "Retrieve" and only when all three keys are present.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.core.Rule;

public class R_ChkRefUniqueSD extends Rule {

	D_expressDeclaration doc = null;

	public R_ChkRefUniqueSD(D_expressDeclaration doc) {
		super();
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		
		if ((doc != null) && (doc.getOperationClassName() != null)
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
		
			String office = doc.ds("IDE").ds("CUO").de("COD").getString("");
			String reference = doc.ds("DEC").ds("REF").de("NBR").getString("");	
			// The default of -1 makes an empty year skip the check, while an entered year of 0 is
			// still sent.
			Integer year = doc.ds("DEC").ds("REF").de("YER").getInt(-1);
			
			if ("".equals(office) || "".equals(reference) || (year.intValue() < 0)  ) {
				return;
			}			
			DataSet source = new DataSet();
			source.seg("IDE").seg("CUO").add("COD").tryToSetContent(office);	
			source.seg("DEC").seg("REF").add("NBR").tryToSetContent(reference);
			source.ds("DEC").ds("REF").add("YER").tryToSetContent(year);
			
			TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.CHK_REFSD_UNIQUE, source);
			
			DataSet dest = te.getResult();
			// A null result, a null item or a null DataSet inside it all count as "no duplicate",
			// and nothing is reported.
			if (dest == null) {
				return;
			}
			// The result's content is cast to DocumentRead_Item. A non-null DataSet inside it is
			// taken as an existing declaration with the same reference.
			DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
			if (item == null) {
				return;
			}
			DataSet res = item.getDataSet();
			if (res != null) {
				// The error is attached to the office and reference number only; the year field
				// carries no message.
				MessageDestination cleanCheck = getList(new MessageDestination[] { doc.ds("IDE").ds("CUO").de("COD"),
						doc.ds("DEC").ds("REF").de("NBR") });
				setError(cleanCheck, lng("Simplified declaration reference is not unique"), cleanCheck,
						KernelEventConstants.DATA_VERIFY);
			}
		}
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

}
