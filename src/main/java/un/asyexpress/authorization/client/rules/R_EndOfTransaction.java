/*
 * Reacts to a finished operation in three steps. It picks a translated completion message from the
 * operation's ID. For two of those IDs it copies server-assigned identification values into the
 * document. It then shows an end-of-transaction dialog. The document held from construction
 * receives the copied values and also fires the close event when the dialog returns option 1. The
 * view argument is accepted but not kept.
 */
package un.asyexpress.authorization.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.kernel.core.Rule;

/*
 *<p>Description: Rule to finish operation with user intervention</p>
 *<p>In this case the user will have to confirm that the operation is completed and ask
 *for the document to be closed if needed</p>
 */
public class R_EndOfTransaction extends Rule {
    private D_expressAuthorization doc;
    public R_EndOfTransaction(D_expressAuthorization doc, VD_expressAuthorization vd) {
        this.doc = doc;
    }

    protected void apply(KernelEvent e) {
        // The cast requires e to be an OperationDoneEvent; any other event type throws
        // ClassCastException here.
        OperationDoneEvent event = (OperationDoneEvent) e;
        Integer opid = event.getFinalAction().getID();
        // Default message: the action's human name followed by the translated suffix. It is kept
        // for any ID not matched by the switch below.
        String msg = event.getFinalAction().getHumanName() +
                     " "+ lng("is done."); //NOI18N

        DataSet result = null;
        // Each listed ID replaces the default message; an ID with no case falls through with the
        // default unchanged.
        switch (opid) {
            case 257:
                msg = lng("Draft is saved"); //NOI18N
                break;
            case 258:
                msg = lng("Modifications saved"); //NOI18N
                break;
            case 260:
                // The server reply's data set supplies BAR, DAT, YER and NBR. Each one is copied
                // into the document's IDE block, and changeOriginalContent then records it as that
                // element's original content. When the reply has no data set, only the message
                // changes.
                result = event.getServerEvent().getDataSet();
                if (result != null) {
                    doc.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent());
                    doc.ds("IDE").de("BAR").changeOriginalContent();

                    doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(result.de("DAT").getContent());
                    doc.ds("IDE").ds("REG").de("DAT").changeOriginalContent();
                    doc.ds("IDE").ds("REG").de("YER").tryToSetContent(result.de("YER").getContent());
                    doc.ds("IDE").ds("REG").de("YER").changeOriginalContent();
                    doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(result.de("NBR").getContent());
                    doc.ds("IDE").ds("REG").de("NBR").changeOriginalContent();
                }
                msg = lng("Authorisation submitted"); //NOI18N
                break;
            case 261:
                msg = lng("Cancellation is donne");
                break;
            case 262:
                msg = lng("Authorisation accepted"); //NOI18N
                break;
            case 263:
                msg = lng("Authorisation submitted"); //NOI18N
                break;
            case 264:
                msg = lng("Information submitted"); //NOI18N
                break;
            case 265:
                msg = lng("Authorisation rejected"); //NOI18N
                break;
            case 267:
                msg = lng("Extension is done"); //NOI18N
                break;
            case 268:
                msg = lng("Suspension is done"); //NOI18N
                break;
            case 282:
                // Same copy as in case 260, so both IDs leave the document showing the server's
                // BAR and REG values with the same message.
                result = event.getServerEvent().getDataSet();
                if (result != null) {
                    doc.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent()); //NOI18N
                    doc.ds("IDE").de("BAR").changeOriginalContent();

                    doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(result.de("DAT").getContent()); //NOI18N
                    doc.ds("IDE").ds("REG").de("DAT").changeOriginalContent();
                    doc.ds("IDE").ds("REG").de("YER").tryToSetContent(result.de("YER").getContent()); //NOI18N
                    doc.ds("IDE").ds("REG").de("YER").changeOriginalContent();
                    doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(result.de("NBR").getContent()); //NOI18N
                    doc.ds("IDE").ds("REG").de("NBR").changeOriginalContent();
                }
                msg = lng("Authorisation submitted"); //NOI18N
                break;
        }

        // The dialog is parented to the desktop frame, and the option is read only after show
        // returns.
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg);
        dlg.show();

        int option = dlg.getOption();
        // Option 1 fires a DoCloseEvent, through this rule's document, for the document carried by
        // the finished operation's event. Any other option leaves the document open.
        if (option == 1) {
            doc.fire(new DoCloseEvent(event.getDocument()));
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property); //NOI18N
    }
}
