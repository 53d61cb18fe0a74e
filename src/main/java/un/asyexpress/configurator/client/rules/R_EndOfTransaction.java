/*
 * After a creation or update operation finishes, shows an end-of-transaction dialog naming the
 * operation. When the dialog returns option 1, it fires a close event for the finished document.
 */
package un.asyexpress.configurator.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;

import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.VD_expressConfigurator;
import un.kernel.core.Rule;

public class R_EndOfTransaction extends Rule{
	private D_expressConfigurator doc;
	
	public R_EndOfTransaction(D_expressConfigurator doc,VD_expressConfigurator vd){
		super();
		this.doc = doc;
	}
	
	protected void apply(KernelEvent e){
		// The cast requires the rule to be bound to operation-done events; any other event type
		// throws ClassCastException.
		OperationDoneEvent event = (OperationDoneEvent)e;
		// 257: creation, 258: update
		if((event.getFinalAction().getID()==257)||(event.getFinalAction().getID()==258)){
			String msg=event.getFinalAction().getHumanName()+ " "+lng("is done.");
			KEndOfTransactionDialog dlg=new KEndOfTransactionDialog(DesktopMain.sharedInstance(), msg);
			dlg.show();
			int option=dlg.getOption();
			if(option==1){			
				doc.fire(new DoCloseEvent(event.getDocument()));
			}
		}
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
