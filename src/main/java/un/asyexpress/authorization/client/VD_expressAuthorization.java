/*
 * Visual document for express authorisation: it sets a localised window title and supplies its one
 * form, VF_expressAuthorization, when the kernel initialises forms.
 */
package un.asyexpress.authorization.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_expressAuthorization extends KVisualDocument {
	private static final long serialVersionUID = 1L;
	
	public VD_expressAuthorization()	{
		super();
		setTitle(lng("Express Authorisation"));
	}
	
	protected void initializeForms() {
		addForm(new VF_expressAuthorization());
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
