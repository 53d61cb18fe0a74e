// Stand-in for the host kernel's Document: the root of a document's data, with its rules, operation and server link.
package so.kernel.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import so.kernel.server.ServerStandIn;

public class Document extends DataSet {

    private static final long serialVersionUID = 1L;

    private transient Map<Integer, List<Rule>> rules;
    private transient String operationClassName;
    private transient Operation startedOperation;
    private transient Consumer<KernelEvent> hostListener;
    private transient ParentShortcut parentShortcut;
    private DataSet keys = new DataSet("keys");
    private transient String documentStatus;
    private Set<Integer> hiddenOperationEvents = new HashSet<>();

    public Document() {
        keys.add("INSTANCE_ID");
    }

    /** The binder (document kind) name: the class name without its D_ prefix. */
    public String getBinderName() {
        String n = getClass().getSimpleName();
        return n.startsWith("D_") ? n.substring(2) : n;
    }

    public void addRule(Rule rule, int eventId) {
        if (rules == null) rules = new LinkedHashMap<>();
        rules.computeIfAbsent(eventId, k -> new ArrayList<>()).add(rule);
    }

    /** Runs the rules registered on the event's id: the document's, then the concerned field's. */
    public void fire(KernelEvent e) {
        if (rules != null) {
            for (Rule r : new ArrayList<>(rules.getOrDefault(e.getID(), List.of()))) Rule.run(r, e);
        }
        DataField f = e.getDataField();
        if (f != null) {
            for (Rule r : new ArrayList<>(f.rulesFor(e.getID()))) Rule.run(r, e);
        } else if (e.getSource() == this) {
            fireFields(this, e);
        }
        if (hostListener != null) hostListener.accept(e);
    }

    /** A document's event concerns each of its fields: their rules on it run, each on its own field. */
    private static void fireFields(DataSet set, KernelEvent e) {
        List<DataSet> subs = set instanceof SubDataSet ? set.positional() : new ArrayList<>();
        for (String n : set.names()) {
            Data d = set.get(n);
            if (d instanceof DataSet) {
                subs.add((DataSet) d);
            } else if (d instanceof DataField && !((DataField) d).rulesFor(e.getID()).isEmpty()) {
                KernelEvent fe = new KernelEvent(d, e.getID());
                for (Rule r : new ArrayList<>(((DataField) d).rulesFor(e.getID()))) Rule.run(r, fe);
                if (fe.isConsumed()) e.consume();
            }
        }
        for (DataSet d : subs) fireFields(d, e);
    }

    /** Sends a middle event to the server and returns its answer. */
    public TransactionEvent applyMiddleEvent(int eventId, DataSet source) {
        return ServerStandIn.getInstance().applyMiddleEvent(this, eventId, source);
    }

    /** The lookup model of one column of a reference table, or null when the table is unknown. */
    public HTModel htModel(String table, int column) {
        return HTModel.of(table, column);
    }

    public String getOperationClassName() {
        return operationClassName;
    }

    public Operation getStartedOperation() {
        return startedOperation;
    }

    /** Set by the host when it opens the document. */
    public void setOperation(String operationClassName, Operation startedOperation) {
        this.operationClassName = operationClassName;
        this.startedOperation = startedOperation;
    }

    /** The stored document's status (null for a new one). */
    public String getDocumentStatus() {
        return documentStatus;
    }

    /** Set by the host when it opens a stored document. */
    public void setDocumentStatus(String status) {
        documentStatus = status;
    }

    /** Shows or hides one of the window's operation events (commands). */
    public void setVisibleOperationEvent(int eventId, boolean visible) {
        if (visible) hiddenOperationEvents.remove(eventId);
        else hiddenOperationEvents.add(eventId);
    }

    public boolean isVisibleOperationEvent(int eventId) {
        return !hiddenOperationEvents.contains(eventId);
    }

    /** The host's listener of the events it acts on itself (close, start operation...). */
    public void setHostListener(Consumer<KernelEvent> hostListener) {
        this.hostListener = hostListener;
    }

    /** The stored document's keys (INSTANCE_ID once stored). */
    public DataSet getKeys() {
        return keys;
    }

    public ParentShortcut getParentShortcut() {
        if (parentShortcut == null) parentShortcut = new ParentShortcut(getBinderName(), keys.de("INSTANCE_ID").getString(""));
        return parentShortcut;
    }

    /** The desktop shortcut the document was opened from. */
    public static class ParentShortcut {
        private final String binderName;
        private final String shortcutId;

        public ParentShortcut(String binderName, String shortcutId) {
            this.binderName = binderName;
            this.shortcutId = shortcutId;
        }

        public String getBinderName() {
            return binderName;
        }

        public String getShortcutId() {
            return shortcutId;
        }
    }

    @Override
    public Document clone() {
        Document copy = (Document) super.clone();
        copy.keys = keys.clone();
        copy.rules = null;
        copy.hostListener = null;
        return copy;
    }
}
