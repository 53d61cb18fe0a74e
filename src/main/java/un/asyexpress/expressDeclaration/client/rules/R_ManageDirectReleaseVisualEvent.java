/*
 * Shows the PRINT_DIRECT_RELEASE operation only while the main, item or waybills form is selected
 * and the document status is Submitted, Released or Cleared. In every other case, including a
 * missing status or a status query that throws UnsupportedOperationException, the operation is
 * hidden.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VF_Itm;
import un.asyexpress.expressDeclaration.client.VF_Waybills;
import un.asyexpress.expressDeclaration.client.VF_expressDeclaration;
import un.kernel.core.Rule;

/**
 * This rule hides the PrintDirectRelease button in some forms
 */
public class R_ManageDirectReleaseVisualEvent extends Rule {

    private VD_expressDeclaration vd;
    private D_expressDeclaration doc;

    public R_ManageDirectReleaseVisualEvent(D_expressDeclaration doc, VD_expressDeclaration vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent event) {
        VisualForm vf = vd.getSelectedForm();
        if (vf instanceof VF_expressDeclaration || vf instanceof VF_Itm || vf instanceof VF_Waybills) {
            try {
                if (doc.getDocumentStatus() != null) {
                    String status = doc.getDocumentStatus();
                    // The status match is exact and case-sensitive.
                    if (status.equals("Submitted") || status.equals("Released") || status.equals("Cleared")) {
                        doc.setVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE, true);
                    } else {
                        doc.setVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE, false);
                    }
                } else {
                    doc.setVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE, false);
                }
            } catch (UnsupportedOperationException exp) {
                doc.setVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE, false);
            }
        } else {
            doc.setVisibleOperationEvent(C_expressDeclaration.PRINT_DIRECT_RELEASE, false);
        }
    }
}
