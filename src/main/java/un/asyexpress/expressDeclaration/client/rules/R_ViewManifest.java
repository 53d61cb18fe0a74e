/*
 * Opens the manifest that the declaration refers to, in view mode. The rule reads the customs
 * office code, plus the voyage number and departure date from the document's MAN segment, and
 * shows an error dialog and stops when any of them is missing. It sends these values to the middle
 * tier as a GET_MAN request. When the reply carries a read item with a keys segment, those keys
 * start the B_Manifest View operation of the un.asyman module through the document's fire; every
 * other outcome shows a not-found dialog.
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

public class R_ViewManifest extends Rule {

	private D_expressDeclaration doc = null;

	public R_ViewManifest(D_expressDeclaration doc, VD_expressDeclaration vd) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {

		if (doc == null) {
			return;
		}

		String office = doc.ds("IDE").ds("CUO").de("COD").getString("");

		String voyage = doc.ds("MAN").de("VOY").getString("");

		// The check below rejects a null content; any content that is not a Date would fail this
		// cast before reaching it.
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

		// The lookup keys go under IDE here rather than MAN as in the document: VOY and DAT at IDE
		// level, and the office code in IDE/CUO.
		DataSet source = new DataSet();
		source.seg("IDE").add("VOY").tryToSetContent(voyage);
		source.ds("IDE").add("DAT").tryToSetContent(departure);
		source.ds("IDE").seg("CUO").add("COD").tryToSetContent(office);

		TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_MAN,
				source);
		DataSet dest = te.getResult();

		// Three different empty outcomes (no result, no read item or data, no keys segment) all
		// end in the same not-found message, shown without the ERROR title or icon.
		if (dest == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Manifest does not exist"));
			return;
		}

		DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
		if (item == null || item.getDataSet() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Manifest does not exist"));
			return;
		}

		DataSet keys = item.getDataSet().ds("keys");
		if (keys == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Manifest does not exist"));
			return;
		}

		KernelEvent evt = new StartOperationEvent("un.asyman B_Manifest", doc,
				"View", keys);
		doc.fire(evt);

		return;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
