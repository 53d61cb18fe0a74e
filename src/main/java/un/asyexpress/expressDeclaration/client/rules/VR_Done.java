/*
 * Handles an operation-done event. When the final action's ID equals 259, it prints the INSTANCE
 * value from the RES data set of the server's result to standard output.
 */
package un.asyexpress.expressDeclaration.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.OperationDoneEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.core.Rule;

public class VR_Done extends Rule implements C_expressDeclaration{

    D_expressDeclaration doc;

    public VR_Done(D_expressDeclaration doc) {
        this.doc = doc;

    }

    @Override
    public void apply(KernelEvent e) {
     // The cast assumes the rule is only registered for OperationDoneEvent, because any other
     // event type would throw a ClassCastException.
     OperationDoneEvent event = (OperationDoneEvent) e;
        if (event.getFinalAction().getID()== 259) {
            DataSet set = event.getServerEvent().getDataSet();
            DataSet result = set.ds("RES");
            System.out.println("instance id=" + result.de("INSTANCE").getString(""));
        }
    }

}
