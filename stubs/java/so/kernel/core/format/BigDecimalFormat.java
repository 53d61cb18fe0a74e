// Stand-in for the host's BigDecimalFormat: a DecimalFormat pattern that parses to BigDecimal ('.' decimal separator).
package so.kernel.core.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BigDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    public BigDecimalFormat(String pattern) {
        super(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        setParseBigDecimal(true);
    }
}
