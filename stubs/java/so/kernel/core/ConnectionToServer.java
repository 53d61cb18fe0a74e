// Stand-in for the host's connection to the server for events outside a document's middle events.
package so.kernel.core;

import java.rmi.RemoteException;

import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.server.ServerStandIn;

public final class ConnectionToServer {

    private static final ConnectionToServer INSTANCE = new ConnectionToServer();

    public static ConnectionToServer getConnection() {
        return INSTANCE;
    }

    /** Sends the event to the binder's server part and returns its reply. */
    public ServerEvent applyEvent(String binder, String shortcutId, ServerEvent event)
            throws RemoteException, ServerTemporaryOutException {
        return ServerStandIn.getInstance().applyEvent(binder, shortcutId, event);
    }
}
