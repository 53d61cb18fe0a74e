// Stand-in for the host's global configuration: properties (standin.properties) and number formats (formats.properties).
package un.globalConfig.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import so.kernel.client.FormatDictionary;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.server.Settings;

public final class GlobalConfigUtilities {

    private GlobalConfigUtilities() {
    }

    /** The property, or null when it is not set. */
    public static String getProperty(String key) {
        return Settings.get(key, null);
    }

    public static String getProperty(Document doc, String key) {
        return getProperty(key);
    }

    /** The field's number in the format's precision, 0 when it holds none. */
    public static BigDecimal getBigDecimal(DataField field, String format) {
        return getBigDecimal(field, format, BigDecimal.ZERO);
    }

    /** The field's number rounded to the format's decimals, or def when it holds none. */
    public static BigDecimal getBigDecimal(DataField field, String format, BigDecimal def) {
        Object c = field == null ? null : field.getContent();
        try {
            return round(c instanceof BigDecimal ? (BigDecimal) c : new BigDecimal(String.valueOf(c).trim()), format);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The number rounded half up to the decimals of the named format (unchanged for an unknown format). */
    public static BigDecimal round(BigDecimal n, String format) {
        DecimalFormat f = FormatDictionary.getInstance().getNumericFormat(format);
        return f == null ? n : n.setScale(f.getMaximumFractionDigits(), RoundingMode.HALF_UP);
    }
}
