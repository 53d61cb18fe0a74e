/*
 * Top-level visual document for the express configurator: it sets its localized title and
 * contributes one form, VF_expressConfigurator, through initializeForms.
 */
package un.asyexpress.configurator.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_expressConfigurator extends KVisualDocument {

	private static final long serialVersionUID = 1L;
    
    public VD_expressConfigurator() {
        super();
        this.setTitle(lng("Express Configurator"));
    }

    protected void initializeForms() {
        addForm(new VF_expressConfigurator());
    }
    
    private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
    }
}
