/*
 * Defines the main declaration form, with a localised name and a single VP_expressDeclaration
 * page.
 */
package un.asyexpress.expressDeclaration.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_expressDeclaration extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_expressDeclaration() {
		super();

		setName(lng("Express Declaration"));
	}

	@Override
	protected void initializePages() {
		VP_expressDeclaration vp = new VP_expressDeclaration();
		addPage(vp);
	}

	/**
	 * Returning false means the tabbed pane is not forced on for this one-page form.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(final String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
