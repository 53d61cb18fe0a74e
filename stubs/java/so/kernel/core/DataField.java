// Stand-in for the host kernel's DataField: a named leaf of a document holding one value.
package so.kernel.core;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataField extends Data implements MessageDestination {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean enabled = true;
    private String error;
    private transient Map<Integer, List<so.kernel.core.Rule>> rules;

    public DataField() {
    }

    public DataField(String name) {
        this.name = name;
    }

    /** A free-standing field whose content is a data set, as the table facets take it. */
    public DataField(String name, DataSet content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean tryToSetContent(Object value) {
        error = null;
        return super.tryToSetContent(value);
    }

    public void tryToSetContentNull() {
        tryToSetContent(null);
    }

    public void setString(String value) {
        tryToSetContent(value);
    }

    public void copyFrom(DataField other) {
        tryToSetContent(other == null ? null : other.getContent());
    }

    public String getString(String def) {
        Object c = content;
        if (c == null) return def;
        if (c instanceof Date) return new SimpleDateFormat("dd/MM/yyyy").format((Date) c);
        if (c instanceof BigDecimal) return ((BigDecimal) c).toPlainString();
        if (c instanceof Double || c instanceof Float) {
            double d = ((Number) c).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return c.toString();
    }

    public int getInt(int def) {
        Object c = content;
        if (c instanceof Number) return ((Number) c).intValue();
        if (c instanceof Boolean) return ((Boolean) c) ? 1 : 0;
        if (c instanceof String) {
            try {
                return new BigDecimal(((String) c).trim()).intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public double getDouble(double def) {
        Object c = content;
        if (c instanceof Number) return ((Number) c).doubleValue();
        if (c instanceof String) {
            try {
                return Double.parseDouble(((String) c).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public boolean getBoolean(boolean def) {
        Object c = content;
        if (c instanceof Boolean) return (Boolean) c;
        if (c instanceof Number) return ((Number) c).intValue() != 0;
        if (c instanceof String) {
            String s = ((String) c).trim();
            if (s.isEmpty()) return def;
            return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y");
        }
        return def;
    }

    /** Makes the present content the one the field started from; the stand-in tracks no changes against it. */
    public void changeOriginalContent() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changed();
    }

    /** The message a rule marked this field with, or null. */
    public String getError() {
        return error;
    }

    public void setError(String message) {
        error = message;
        changed();
    }

    /** The document this field belongs to, or null for a free-standing field. */
    public Document getDocument() {
        DataSet p = parent;
        while (p != null && !(p instanceof Document)) p = p.parent;
        return (Document) p;
    }

    public void addRule(so.kernel.core.Rule rule, int eventId) {
        if (rules == null) rules = new LinkedHashMap<>();
        rules.computeIfAbsent(eventId, k -> new ArrayList<>()).add(rule);
    }

    List<so.kernel.core.Rule> rulesFor(int eventId) {
        if (rules == null) return List.of();
        return rules.getOrDefault(eventId, List.of());
    }

    @Override
    public DataField clone() {
        DataField copy = (DataField) super.clone();
        copy.rules = null;
        copy.error = null;
        return copy;
    }

    @Override
    public String toString() {
        return name + "=" + content;
    }
}
