// Stand-in for the host kernel's KernelEvent: an event id with its source (a document, a field or any object).
package so.kernel.core;

public class KernelEvent {

    private final Object source;
    private final int id;
    private boolean consumed;

    public KernelEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    /** The field the event concerns, when its source is a field. */
    public DataField getDataField() {
        return source instanceof DataField ? (DataField) source : null;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
