/*
 * Builds the express-declaration window: sets its localised title and adds the declaration, item
 * and waybill forms in that order.
 */
package un.asyexpress.expressDeclaration.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_expressDeclaration extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	public VD_expressDeclaration() {
		super();
		// The title is used as the internal window title
		setTitle(lng("Express Declaration"));
	}

	protected void initializeForms() {
		addForm(new VF_expressDeclaration());
		addForm(new VF_Itm());
		addForm(new VF_Waybills());
	}

	/**
	 * Looks the text up in the un.asyexpress message bundle.
	 */
	private static String lng(final String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
