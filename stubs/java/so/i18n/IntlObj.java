// Stand-in for the host's message bundles: the bundle's entry for a key, else the key itself.
package so.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class IntlObj {

    private IntlObj() {
    }

    public static String createMessage(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
