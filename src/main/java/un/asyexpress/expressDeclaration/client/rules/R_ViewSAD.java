/*
 * Opens a registered SAD declaration in view mode, using the office code and the registration
 * serial, number and year held in the express declaration. The checks run in the order office,
 * year, serial, number, and the first missing value shows an error dialog and ends the rule. The
 * GET_SAD middle request also carries the SAD type and procedure from the document's SAD segment.
 * A reply whose read item holds a keys segment starts the B_asysad View operation of the un.asybrk
 * module; otherwise a not-found dialog is shown.
 */
package un.asyexpress.expressDeclaration.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.kernel.core.Rule;

public class R_ViewSAD extends Rule {

	private D_expressDeclaration doc = null;

	public R_ViewSAD(D_expressDeclaration doc, VD_expressDeclaration vd) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		if (doc == null) {
			return;
		}

		String office = doc.ds("IDE").ds("CUO").de("COD").getString("");
		String serial = doc.ds("IDE").ds("REG").de("SER").getString("");
		String number = doc.ds("IDE").ds("REG").de("NBR").getString("");
		// An empty year falls back to 0, which the year check treats as missing; a negative stored
		// year is rejected the same way.
		Integer year = doc.ds("IDE").ds("REG").de("YER").getInt(0);

		if ("".equals(office)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Office code is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (year <= 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("SAD registration year is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if ("".equals(serial)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("SAD registration serial number is required"),
					lng("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if ("".equals(number)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("SAD registration number is required"),
					lng("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		DataSet source = new DataSet();
		source.seg("IDE").seg("CUO").add("COD").tryToSetContent(office);
		source.ds("IDE").seg("REG").add("SER").tryToSetContent(serial);
		source.ds("IDE").ds("REG").add("NBR").tryToSetContent(number);

		// Type and procedure are not validated, so when they are empty they are sent as empty
		// strings.
		source.ds("IDE").seg("TYP").add("SAD").tryToSetContent(
				doc.ds("SAD").de("TYP").getString(""));
		source.ds("IDE").ds("TYP").add("PRC").tryToSetContent(
				doc.ds("SAD").de("PRC").getString(""));

		// The year goes in a separate DEC/REF branch rather than beside serial and number; for
		// example, year 2015, serial C and number 42 become IDE/REG/SER=C, IDE/REG/NBR=42 and
		// DEC/REF/YER=2015.
		source.seg("DEC").seg("REF").add("YER").tryToSetContent(year);

		// A null result, a missing read item or data set, and a missing keys segment all lead to
		// the same not-found message.
		TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_SAD, source);
		DataSet dest = te.getResult();

		if (dest == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Declaration does not exist"));
			return;
		}

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null || item.getDataSet() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Declaration does not exist"));
			return;
		}

		DataSet keys = item.getDataSet().ds("keys");
		if (keys == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Declaration does not exist"));
			return;
		}

		KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc,"View", keys);
		doc.fire(evt);

		return;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
