/*
 * Asks the user to confirm a final operation before the document is sent. The prompt is chosen by
 * operation id and shows the declaration's WDE date. Any answer other than OK consumes the event.
 */
package un.asyexpress.expressDeclaration.client.rules;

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

import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

/**
 * utiliser le WDE
 */
public class R_FinalAction extends Rule
{
    D_expressDeclaration doc;
    VD_expressDeclaration vd;

    public R_FinalAction(D_expressDeclaration doc,VD_expressDeclaration vd)
    {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e)
    {
        // Nothing is asked when there is no document or it has no operation class name.
        if((doc == null) || (doc.getOperationClassName() == null))
        return;
        PrepareDocumentToSendEvent ev=(PrepareDocumentToSendEvent)e;
        Operation op = ev.getOperation();

        // WDE falls back first to the server calendar and then to the local clock, so the prompt
        // always has a date to format.
        Date wde = (Date)doc.de("WDE").getContent();
        if(wde == null)
        {
            Calendar cal = AWTimeUtil.getServerCalendar();
            wde = cal.getTime();
        }
        if(wde == null)
        wde = Calendar.getInstance().getTime();

        String message = "";
        // Prints day/month/year with 24-hour time down to seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Ids other than 257, 259, 261, 263, 265, 269 and 271 leave the message empty, but the
        // dialog is still shown.
        if( (op.getID() == 257) || (op.getID() == 271) )
        {
            message = lng("Do you really want to save this express declaration, date on ") + formatter.format(wde) + " ?";
        }
        else
        if((op.getID() == 259) || (op.getID() == 269))
        {
            message = lng("Do you really want to submit this express declaration, date on ") + formatter.format(wde) + " ?";
        }
        else
        if(op.getID() == 265)
        {
            message = lng("Do you really want to release goods for this express declaration, date on ") + formatter.format(wde) + " ?";
        }
        else
        if(op.getID() == 261)
        {
            message = lng("Do you really want to cancel this express declaration, date on ") + formatter.format(wde) + " ?";
        }
        else
        if(op.getID() == 263)
        {
            message = lng("Do you really want to delete this express declaration, date on ") + formatter.format(wde) + " ?";
        }
        // The dialog offers OK and Cancel and has the application desktop as its parent.
        int answer =  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),message,lng("Confirmation"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        // Any answer other than OK cancels the operation.
        if(answer != JOptionPane.OK_OPTION)
        e.consume();
    }

    /**
     * Translates a key through the un.asyexpress message bundle.
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyexpress", property);
    }

}
