// Stand-in for the host's document registry entry: a document kind read from binders.properties.
package so.kernel.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import so.kernel.core.Operation;

public class Binder {

    public final String name;
    public final String packageName;
    public final String title;
    public final List<String> operations = new ArrayList<>();
    private final Properties props;

    private Binder(String name, Properties props) {
        this.name = name;
        this.props = props;
        packageName = props.getProperty(name + ".package");
        title = props.getProperty(name + ".title", name);
        operations.addAll(list(name + ".operations"));
    }

    /** Every binder the plug-in's binders.properties names, in order. */
    public static Map<String, Binder> all() {
        Properties p = new Properties();
        try (InputStream in = Binder.class.getClassLoader().getResourceAsStream("binders.properties")) {
            if (in != null) p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Binder> out = new LinkedHashMap<>();
        for (String s : p.getProperty("binders", "").split(",")) {
            if (!s.isBlank()) out.put(s.trim(), new Binder(s.trim(), p));
        }
        return out;
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : props.getProperty(key, "").split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    /** The final actions of an operation class. */
    public List<Operation> finalActions(String operation) {
        List<Operation> out = new ArrayList<>();
        for (String s : list(name + "." + operation + ".actions")) {
            String[] p = s.split(":", 2);
            out.add(new Operation(Integer.parseInt(p[0].trim()), p[1].trim(), p[1].trim()));
        }
        return out;
    }

    /** The window's commands: C_ constant name to label. */
    public Map<String, String> commands() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String s : list(name + ".commands")) {
            String[] p = s.split(":", 2);
            out.put(p[0].trim(), p[1].trim());
        }
        return out;
    }

    /** The commands the server answers with a print of the stored document. */
    public List<String> printCommands() {
        return list(name + ".printCommands");
    }

    public Class<?> type(String prefix, boolean client) throws ClassNotFoundException {
        return Class.forName(packageName + (client ? ".client." : ".") + prefix + name);
    }

    /** The id of a C_ constant of the binder. */
    public int constant(String constantName) {
        try {
            return type("C_", false).getField(constantName).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(constantName, e);
        }
    }
}
