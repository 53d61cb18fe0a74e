// Stand-in for the host's settings and signed-in user: standin.properties on the class path, overridden by system properties.
package so.kernel.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Settings {

    private static final Properties FILE = new Properties();

    static {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("standin.properties")) {
            if (in != null) FILE.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Settings() {
    }

    public static String get(String key, String def) {
        return System.getProperty(key, FILE.getProperty(key, def));
    }

    /** A comma-separated setting as a list of trimmed, non-empty values. */
    public static List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : get(key, "").split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    /** The signed-in user's name. */
    public static String userName() {
        return get("standin.user", "");
    }

    /** The declarant codes the user acts for. */
    public static List<String> userDeclarants() {
        return list("standin.declarants");
    }

    /** The customs offices the user is authorised for. */
    public static List<String> userOffices() {
        return list("standin.offices");
    }
}
