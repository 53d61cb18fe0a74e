// Stand-in for the host's dictionary of lookup formats: which table columns a lookup shows.
package so.kernel.client;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class FormatDictionary {

    private static final FormatDictionary INSTANCE = new FormatDictionary();
    private final Properties formats = new Properties();

    private FormatDictionary() {
        try (InputStream in = FormatDictionary.class.getClassLoader().getResourceAsStream("reftables/formats.properties")) {
            if (in != null) formats.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FormatDictionary getInstance() {
        return INSTANCE;
    }

    /** The columns shown by the lookup format of that name (empty when unknown). */
    public List<String> getLookupFormat(String name) {
        String cols = formats.getProperty(name);
        return cols == null ? List.of() : Arrays.asList(cols.split(","));
    }

    /** The number format of that name (property numeric.NAME, a DecimalFormat pattern), or null. */
    public DecimalFormat getNumericFormat(String name) {
        String pattern = formats.getProperty("numeric." + name);
        return pattern == null ? null : new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    /** The column a restricted lookup of that table filters on (property restrict.TABLE), or null. */
    public String getRestrictColumn(String table) {
        String column = formats.getProperty("restrict." + table);
        return column == null || column.isBlank() ? null : column.trim();
    }
}
