/*
 * Visual form for the express configurator: it takes a localized name and adds one
 * VP_expressConfigurator page in initializePages.
 */
package un.asyexpress.configurator.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_expressConfigurator extends VisualForm {

	private static final long serialVersionUID = 1L;
	
	public VF_expressConfigurator() {
        super();
        this.setName(lng("Express Configurator"));
    }
	
	protected void initializePages() {
        VP_expressConfigurator vp = new VP_expressConfigurator();
        addPage(vp);
    }
    
    /**
     * Returns false, so the tabbed pane is not required to show at all times for this one-page
     * form.
     */
    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    } 
    
    private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
    }
}
