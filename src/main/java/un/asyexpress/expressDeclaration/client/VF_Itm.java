/*
 * Defines the items form, with a localised name and a single VP_Itm page.
 */
package un.asyexpress.expressDeclaration.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.asyexpress.expressDeclaration.C_expressDeclaration;

public class VF_Itm extends VisualForm implements C_expressDeclaration {

    private static final long serialVersionUID = 1L;

    public VF_Itm() {
        super();
        setName(lng("Items"));
    }

    @Override
    protected void initializePages() {
        VP_Itm vp = new VP_Itm();
        addPage(vp);
    }

    @Override
    public boolean isTabbedPaneAlwaysVisible() {
        // Returning false means the tabbed pane is not forced visible for this form, which has one
        // page.
        return false;
    }

    /**
     * Public, so other classes can reuse it for un.asyexpress messages.
     */
    public static String lng(final String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }
}
