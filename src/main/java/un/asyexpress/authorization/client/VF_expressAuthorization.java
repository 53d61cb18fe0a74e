/*
 * Single form of the express authorisation screen: it takes a localised name, holds one page,
 * VP_expressAuthorization, and returns false so the tab strip is not forced to show.
 */
package un.asyexpress.authorization.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_expressAuthorization extends VisualForm {
	private static final long serialVersionUID = 1L;
	
	public VF_expressAuthorization() {
		super();
		setName(lng("Express Authorisation"));
	}
	
	protected void initializePages() {
		VP_expressAuthorization vp = new VP_expressAuthorization();
		addPage(vp);
	}
	
	public boolean isTabbedPaneAlwaysVisible()	{
		return false;
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
