// Stand-in for the host kernel's Data: a node of a document tree holding a content object.
package so.kernel.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected Object content;
    DataSet parent;
    private transient List<Runnable> listeners;

    public Object getContent() {
        return content;
    }

    public boolean tryToSetContent(Object value) {
        content = value;
        changed();
        return true;
    }

    public DataSet getParent() {
        return parent;
    }

    /** Runs when this node or a node under it changes (the facets listen here). */
    public void addChangeListener(Runnable listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    protected void changed() {
        if (listeners != null) {
            for (Runnable r : new ArrayList<>(listeners)) r.run();
        }
        if (parent != null) parent.changed();
    }

    @Override
    public Data clone() {
        try {
            Data copy = (Data) super.clone();
            copy.parent = null;
            copy.listeners = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
