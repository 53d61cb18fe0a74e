/*
 * Defines the waybills dashboard form, with a localised name and one VP_Waybills page; its tabbed
 * pane is not forced visible.
 */
package un.asyexpress.expressDeclaration.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Waybills extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Waybills() {
		super();

		setName(lng("Waybills dashboard"));
	}

	@Override
	protected void initializePages() {
		VP_Waybills vp = new VP_Waybills();
		addPage(vp);
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * Public, so other classes can reuse it for un.asyexpress messages.
	 */
	public static String lng(final String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
