/*
 * Asks the user to confirm before the document is sent, naming the action and the date of the
 * operation. The date comes from PTY.WDE, else from the server calendar, else from the local
 * clock. Unlike the other rules here, this one does not limit itself to the "New" and "Update"
 * operation classes.
 */
package un.asyexpress.configurator.client.rules;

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

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.Rule;

public class R_Final_Action extends Rule{
	
	private D_expressConfigurator doc;
	
	
	public R_Final_Action(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
	}
	
	
	protected void apply(KernelEvent e){				
		if(doc==null) return;
		if(doc.getOperationClassName()==null) return;

		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
		Operation op = ev.getOperation();

		
		Date date = (Date)doc.ds("PTY").de("WDE").getContent();
		if(date == null){
			Calendar cal = AWTimeUtil.getServerCalendar();
			date = cal.getTime();
		}
		if(date == null) date = Calendar.getInstance().getTime(); 
		String message="";
		// The pattern gives day/month/year followed by 24-hour time to the second.
		SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		// 257: creation, 258: update
		if (op.getID() == 257){
			message=lng("Do you really want to create this express configuration, date on ")+formatter.format(date)+" ?";
		}else if (op.getID() == 258){
			message=lng("Do you really want to update this express configuration, date on ")+formatter.format(date)+" ?";
		}			
		
		// For any operation ID other than 257 or 258 the message stays empty, yet the confirmation
		// dialog is still shown and its answer still decides.
		int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Confirmation"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
		// Any answer but OK, including closing the dialog, consumes the event and stops the send.
		if(answer != JOptionPane.OK_OPTION){
			e.consume();
		}
		
		
	}

	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
