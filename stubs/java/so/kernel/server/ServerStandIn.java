// Stand-in for the host's server, called in-process: middle events, final actions and the stored documents.
package so.kernel.server;

import java.io.File;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import so.kernel.client.Binder;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;

public final class ServerStandIn {

    private static ServerStandIn instance;

    private final DocumentStore store;
    private final Map<String, BinderService> services = new HashMap<>();

    private ServerStandIn(File storeDir) {
        store = new DocumentStore(storeDir);
        services.put("expressConfigurator", new ConfiguratorService(this));
        services.put("expressAuthorization", new AuthorizationService(this));
        services.put("expressDeclaration", new DeclarationService(this));
    }

    public static synchronized ServerStandIn getInstance() {
        if (instance == null) {
            instance = new ServerStandIn(new File(Settings.get("standin.store",
                    System.getProperty("user.home") + "/.express-customs-standin/store")));
        }
        return instance;
    }

    /** Starts over on another store folder (tests). */
    public static synchronized void reset(File storeDir) {
        instance = new ServerStandIn(storeDir);
    }

    public DocumentStore getStore() {
        return store;
    }

    /** The data of another module's document the desktop views, named by its binder and keys (INSTANCE_ID); or null. */
    public DataSet read(String binder, DataSet keys) {
        return ((DeclarationService) services.get("expressDeclaration")).read(binder, keys.de("INSTANCE_ID").getString(""));
    }

    public TransactionEvent applyMiddleEvent(Document doc, int eventId, DataSet source) {
        String event = eventName(doc, eventId);
        try {
            BinderService s = services.get(doc.getBinderName());
            DataSet result = s == null ? null : s.middle(event, doc, source);
            if (result == null) throw new IllegalArgumentException("no server event " + event + " for " + doc.getBinderName());
            return new TransactionEvent(source, result, null);
        } catch (RuntimeException e) {
            return new TransactionEvent(source, null, e);
        }
    }

    public ServerEvent finalAction(Document doc, Operation action) {
        BinderService s = services.get(doc.getBinderName());
        if (s == null) throw new IllegalStateException("no server for " + doc.getBinderName());
        return new ServerEvent(s.finalAction(action, doc), action.getID());
    }

    /** Answers an event a client sends outside a document's middle events (a print): the reply goes back to the shortcut. */
    public ServerEvent applyEvent(String binder, String shortcutId, ServerEvent event) throws RemoteException {
        BinderService s = services.get(binder);
        DataSet result = s == null ? null
                : s.middle(eventName(Binder.all().get(binder).packageName, binder, event.getID()), null, event.getDataSet());
        if (result == null) throw new RemoteException("no server event " + event.getID() + " for " + binder);
        ServerEvent reply = new ServerEvent(result, event.getID());
        reply.setDestination(shortcutId);
        return reply;
    }

    public void init(Document doc) {
        BinderService s = services.get(doc.getBinderName());
        if (s != null) s.init(doc);
    }

    /** The name of the document's C_ constant holding that id (the event's name), else the id itself. */
    static String eventName(Document doc, int id) {
        return eventName(doc.getClass().getPackageName(), doc.getBinderName(), id);
    }

    static String eventName(String pkg, String binder, int id) {
        try {
            for (Field f : Class.forName(pkg + ".C_" + binder).getFields()) {
                if (f.getType() == int.class && f.getInt(null) == id) return f.getName();
            }
        } catch (ReflectiveOperationException e) {
            // no constants: the id stands for itself
        }
        return String.valueOf(id);
    }

    /** Stores a copy of the document's data under its INSTANCE_ID, giving it one when it has none. */
    StoredDocument store(Document doc, String status) {
        String binder = doc.getBinderName();
        String id = doc.getKeys().de("INSTANCE_ID").getString("");
        if (id.isEmpty()) {
            id = store.nextId(binder);
            doc.getKeys().de("INSTANCE_ID").tryToSetContent(id);
        }
        StoredDocument stored = store.get(binder, id);
        if (stored == null) stored = new StoredDocument(binder, id);
        stored.status = status;
        stored.date = new java.util.Date();
        stored.data = doc.clone();
        doc.setDocumentStatus(status);
        store.save(stored);
        return stored;
    }
}
