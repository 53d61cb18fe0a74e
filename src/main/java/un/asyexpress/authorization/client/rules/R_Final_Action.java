package un.asyexpress.authorization.client.rules;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.VD_expressAuthorization;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

/**
 *<p>Description: Rule to acknowledge executing an operation</p>
  *<p>Some server operations may need user interaction : when the user asks for such
 *actions the principle is to make a security check : The user must confirm the
 *action.</p>
 */
public class R_Final_Action extends Rule {
    private D_expressAuthorization doc;

    public R_Final_Action(D_expressAuthorization doc, VD_expressAuthorization vd) {
        this.doc = doc;
    }

    @Override
    protected void apply(KernelEvent e) {
        // Unlike the other rules, this one runs for every operation class, not only New and
        // Retrieve.
        if (doc == null || doc.getOperationClassName() == null) return;
        
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        Operation op = ev.getOperation();

        // Falls back to the server calendar, then to the local clock, when no WDE date is set on
        // the document.
        Date wde = (Date) doc.ds("PTY").de("WDE").getContent();

        //The date should not be problematic
        if (wde == null) {
            //If it's not found then we will try with the server calendar
            Calendar cal = AWTimeUtil.getServerCalendar();
            wde = cal.getTime();
        }

        //One last backup !
        if (wde == null) {
            wde = Calendar.getInstance().getTime();
        }

        //The message to display
        String message = "";
        // The date is shown as day/month/year, for example 05/03/2024.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        // The ids must stay in step with R_EndOfTransaction. An id not listed leaves the message
        // empty, but the dialog is still shown.
        if ((op.getID() == 257) || (op.getID() == 258)) {
            message = lng("Do you really want to save this authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if ((op.getID() == 260) || 
        		 (op.getID() == 282) ||
        		 (op.getID() == 263)) {
            message = lng("Do you really want to submit this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 261) {
            message = lng("Do you really want to cancel this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 268) {
            message = lng("Do you really want to suspend this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 267) {
            message = lng("Do you really want to extend this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 262) {
            message = lng("Do you really want to accept this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 265) {
            message = lng("Do you really want to reject this express authorisation, date on ") + 
                      formatter.format(wde) + " ?";
        }
        else if (op.getID() == 264) {
            message = lng("Do you really want to submit this request of information, date on ") + 
                      formatter.format(wde) + " ?";
        }
        
        // Any answer except OK consumes the event and cancels the send.
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        if (answer != JOptionPane.OK_OPTION) {
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property); //NOI18N
    }
}
