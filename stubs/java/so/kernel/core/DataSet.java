// Stand-in for the host kernel's DataSet: a named node holding ordered fields and sub-sets.
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet extends Data {

    private static final long serialVersionUID = 1L;

    private String name;
    private LinkedHashMap<String, Data> elements = new LinkedHashMap<>();

    public DataSet() {
    }

    public DataSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The sub-set of that name, or null. */
    public DataSet ds(String name) {
        Data d = elements.get(name);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    /** The field of that name, or null. */
    public DataField de(String name) {
        Data d = elements.get(name);
        return d instanceof DataField ? (DataField) d : null;
    }

    /** The sub-set of that name, made when absent. */
    public DataSet seg(String name) {
        DataSet d = ds(name);
        return d != null ? d : (DataSet) put(name, new DataSet(name));
    }

    /** The field of that name, made when absent. */
    public DataField add(String name) {
        DataField d = de(name);
        return d != null ? d : (DataField) put(name, new DataField(name));
    }

    /** Places a node under this set with that name, replacing one of the same name. */
    public Data put(String name, Data node) {
        node.parent = this;
        if (node instanceof DataSet && ((DataSet) node).name == null) ((DataSet) node).name = name;
        elements.put(name, node);
        return node;
    }

    /** The names of the nodes under this set, in order. */
    public List<String> names() {
        return new ArrayList<>(elements.keySet());
    }

    public Data get(String name) {
        return elements.get(name);
    }

    /** The positional elements: the sub-sets in order. */
    protected List<DataSet> positional() {
        List<DataSet> list = new ArrayList<>();
        for (Data d : elements.values()) if (d instanceof DataSet) list.add((DataSet) d);
        return list;
    }

    public int sizePos() {
        return positional().size();
    }

    public Enumeration<DataSet> elementsPos() {
        return Collections.enumeration(positional());
    }

    public DataSet getDataSetAt(int index) {
        List<DataSet> list = positional();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Copies the other set's fields and sub-sets into this one, making what is absent. */
    public void copyFrom(DataSet other) {
        if (other == null) return;
        content = other.content;
        for (Map.Entry<String, Data> e : other.elements.entrySet()) {
            Data src = e.getValue();
            if (src instanceof DataSet) {
                DataSet mine = ds(e.getKey());
                if (mine == null || mine.getClass() != src.getClass()) {
                    put(e.getKey(), src.clone());
                } else {
                    mine.copyFrom((DataSet) src);
                }
            } else if (src instanceof DataField) {
                add(e.getKey()).tryToSetContent(src.content);
            }
        }
        changed();
    }

    @Override
    public DataSet clone() {
        DataSet copy = (DataSet) super.clone();
        copy.elements = new LinkedHashMap<>();
        for (Map.Entry<String, Data> e : elements.entrySet()) copy.put(e.getKey(), e.getValue().clone());
        return copy;
    }

    @Override
    public String toString() {
        return name + elements.values();
    }
}
