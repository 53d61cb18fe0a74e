/*
 * Checks a declarant or company code on the server and fills in the matching name, plus the
 * address for companies. The triggering field decides the case: DEC/COD uses CHK_DEC, and any
 * other field uses CHK_CMP for the consignee or exporter. The request is dated with the
 * declaration's WDE date, else the server date, else the local clock. A code is accepted only when
 * the server returns a name and a true STA flag.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

public class R_ChkDec extends Rule {

	/**
	 * The document comes from the triggering field rather than a constructor, so one instance can
	 * serve any declaration.
	 */
	public void apply(KernelEvent e) {
		DataField code = e.getDataField();
		D_expressDeclaration doc = (D_expressDeclaration) code.getDocument();
		DataField name = null;
		DataField address = null;
		// Check DEC/COD - Verify declarant
		int eventId = C_expressDeclaration.CHK_DEC;
		String msg = "Declarant is suspended";
		// A field that is neither DEC/COD nor CMP/CON/COD is treated as the exporter's code, and
		// its name and address go to CMP/EXP.
		if (code == doc.ds("DEC").de("COD"))
			name = doc.ds("DEC").de("NAM");
		else {
			if (code == doc.ds("CMP").ds("CON").de("COD")) {
				name = doc.ds("CMP").ds("CON").de("NAM");
				address = doc.ds("CMP").ds("CON").de("ADD");
			} else {
				name = doc.ds("CMP").ds("EXP").de("NAM");
				address = doc.ds("CMP").ds("EXP").de("ADD");
			}
			msg = "Company is suspended";
			eventId = C_expressDeclaration.CHK_CMP;
		}

		if ((doc != null) && (name != null) && (doc.getOperationClassName() != null)
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))

		{
			String decCode = code.getString("");
			// An empty code clears the name and address and makes no server call.
			if ("".equals(decCode)) {
				name.setString("");
				if (address != null)
					address.setString("");
				return;
			} else {
				DataSet source = new DataSet();
				source.add("COD").tryToSetContent(decCode);
				source.add("DAT");

				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				// Get declaration date, falling back to the server date

				Date wde = null;
				if (doc.de("WDE").getContent() != null)
					wde = (Date) doc.de("WDE").getContent();
				else
					wde = AWTimeUtil.getServerDate();
				if (wde == null)
					wde = Calendar.getInstance().getTime();

				try {
					// Formatting to dd/MM/yyyy and parsing back drops the time of day, e.g. 14:30
					// becomes 00:00 of the same date, so the server compares whole days.
					source.de("DAT").tryToSetContent(formatter.parse(formatter.format(wde)));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				TransactionEvent te = doc.applyMiddleEvent(eventId, source);
				// A server exception and an empty result both produce the same system error, and
				// the name fields keep their old values.
				if ((te.getException() != null) || (te.getResult() == null)) {
					setError(code,
							lng("System error: Server exception in rule un.asyexpress.expressDeclaration.client.rules.R_ChkDec"),
							e);
				} else {
					DataSet result = te.getResult();
					// The name and address are cleared first, so a refused code keeps none.
					name.setString("");
					if (address != null)
						address.setString("");
					// Check Result for empty name, if yes then Data is not
					// verified
					if (result.de("NAM") == null) {
						// A missing name and a false or missing STA flag raise the same
						// "suspended" message for the chosen party.
						setError(code, lng(msg), code, KernelEventConstants.DATA_VERIFY);
					} else if (result.de("STA") != null && result.de("STA").getBoolean(false)) {
						// The declarant has no address field here, so its name and address are
						// stored together in NAM on two lines.
						if (code == doc.ds("DEC").de("COD")) {
							name.tryToSetContent(result.de("NAM").getString("") + "\n"
									+ result.de("ADD").getString(""));
						} else {
							name.tryToSetContent(result.de("NAM").getString(""));
							if (address != null)
								address.tryToSetContent(result.de("ADD").getString(""));
						}

					} else
						setError(code, lng(msg), code, KernelEventConstants.DATA_VERIFY);
				}
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}

}
