/*
 * Fetches the customs offices the current user may work in and warns on the declaration's office
 * code when that office is not among them. It acts only for "New" or "Retrieve" operations. It
 * stays silent when the server returns no list or a blank one.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.core.Rule;

/**
 * Warns when the declaration's office is not in the list of offices the current user may work in.
 */
public class R_ChkAuthorisedOffice extends Rule {

	private D_expressDeclaration doc;

	public R_ChkAuthorisedOffice(D_expressDeclaration doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		if ((doc != null) && (doc.getOperationClassName() != null)
				&& (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {

			DataSet result = null;

			// No declaration data is sent; the office list comes back as a List of strings under
			// the key "User authorized customs offices".
			TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_USR_AUTHORIZED_CUOS, new DataSet());

			result = te.getResult();

			if (result != null && result.de("User authorized customs offices") != null) {

				boolean authorized = false;

				// The list is joined with commas and split again, so an entry holding commas
				// yields several codes. Each code is trimmed and compared case-insensitively, e.g.
				// [" abc ", "XYZ"] accepts an office typed "xyz".
				String usrAuthorizedCuos = String.join(",", (java.util.List<String>) result.de("User authorized customs offices").getContent()).trim();

				if (usrAuthorizedCuos != null && !usrAuthorizedCuos.equals("")) {

					StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");

					while (st.hasMoreTokens()) {

						String usrAuthorizedCuo = st.nextToken().trim();

						if (usrAuthorizedCuo.equalsIgnoreCase(doc.ds("IDE").ds("CUO").de("COD").getString("").trim()))
							authorized = true;
					}
					// The warning is checked only after every token has been compared, so the
					// position of the match in the list does not matter.
					if (!authorized) {
						setError(doc.ds("IDE").ds("CUO").de("COD"),
								lng("Warning - You are not authorized to process declarations in this office "));
						return;
					}
				}
			}
		}
	}

	private static String lng(String property) {

		return IntlObj.createMessage("un.asyexpress", property);
	}
}
