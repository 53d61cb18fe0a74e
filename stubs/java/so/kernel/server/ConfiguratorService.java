// Stand-in for the host server's Express Configurator part: the user's offices and storing the configuration.
package so.kernel.server;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

class ConfiguratorService implements BinderService {

    private final ServerStandIn server;

    ConfiguratorService(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public DataSet middle(String event, Document doc, DataSet source) {
        if (!event.equals("GET_USR_AUTHORIZED_CUOS")) return null;
        DataSet result = new DataSet();
        result.add("User authorized customs offices").tryToSetContent(String.join(",", Settings.userOffices()));
        return result;
    }

    @Override
    public DataSet finalAction(Operation action, Document doc) {
        if (action.getID() != 257 && action.getID() != 258) {
            throw new IllegalArgumentException("final action " + action.getID());
        }
        StoredDocument stored = server.store(doc, action.getID() == 257 ? "Created" : "Updated");
        DataSet result = new DataSet();
        result.add("INSTANCE_ID").tryToSetContent(stored.id);
        return result;
    }
}
