/*
 * Opens a waybill in view mode. The waybill is identified by a reference that arrives with the
 * triggering event, together with the office code and the voyage number and departure date of the
 * declaration's manifest. Office, voyage and date are checked first, then the reference, and each
 * missing value ends the rule with an error dialog. The GET_BOL middle request returns a read item
 * whose keys segment starts the B_Bol View operation of the un.asyman module; any empty result
 * shows a not-found dialog instead.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.util.Date;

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

public class R_ViewWaybill extends Rule {

	private D_expressDeclaration doc = null;

	public R_ViewWaybill(D_expressDeclaration doc, VD_expressDeclaration vd) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		if (doc == null) {
			return;
		}

		String office = doc.ds("IDE").ds("CUO").de("COD").getString("");

		String voyage = doc.ds("MAN").de("VOY").getString("");

		Date departure = (Date) doc.ds("MAN").de("DAT").getContent();

		if ("".equals(office)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Office code is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if ("".equals(voyage)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Voyage number is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (departure == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Departure date is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// the waybill reference is passed as the fifth element of the event source
		Object[] param = (Object[]) e.getSource();
		// The event source must be an Object array of at least five entries holding a String or
		// null in the fifth slot; anything else throws before the reference is checked.
		String reference = (String) param[4];

		System.out.println("refrence " + reference);

		if (reference == null || "".equals(reference)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Waybill reference is required"), lng("ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		DataSet source = new DataSet();
		// The request is the manifest lookup key set (VOY, DAT, CUO/COD under IDE) extended with
		// IDE/REF.
		source.seg("IDE").add("REF").tryToSetContent(reference);
		source.ds("IDE").add("VOY").tryToSetContent(voyage);
		source.ds("IDE").add("DAT").tryToSetContent(departure);
		source.ds("IDE").seg("CUO").add("COD").tryToSetContent(office);

		TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_BOL,
				source);
		DataSet dest = te.getResult();
		if (dest == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Waybill does not exist"));
			return;
		}

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null || item.getDataSet() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Waybill does not exist"));
			return;
		}

		// These returned keys, not the values sent in the request, are what the opened View
		// operation receives.
		DataSet keys = item.getDataSet().ds("keys");
		if (keys == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Waybill does not exist"));
			return;
		}

		KernelEvent evt = new StartOperationEvent("un.asyman B_Bol", doc,
				"View", keys);
		doc.fire(evt);
		return;
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
