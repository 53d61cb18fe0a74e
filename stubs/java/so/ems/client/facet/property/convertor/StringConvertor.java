// Stand-in for the host's StringConvertor: a file property kept as text.
package so.ems.client.facet.property.convertor;

public final class StringConvertor {

    private static final StringConvertor INSTANCE = new StringConvertor();

    private StringConvertor() {
    }

    public static StringConvertor getInstance() {
        return INSTANCE;
    }

    /** The stored value of what the editor gives: its text, null when blank. */
    public Object toData(Object value) {
        String s = value == null ? "" : value.toString().trim();
        return s.isEmpty() ? null : s;
    }
}
