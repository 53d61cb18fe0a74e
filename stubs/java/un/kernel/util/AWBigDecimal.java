// Stand-in for the host's AWBigDecimal: a number kept in the precision of a named number format.
package un.kernel.util;

import java.math.BigDecimal;

import un.globalConfig.util.GlobalConfigUtilities;

public class AWBigDecimal extends BigDecimal {

    private static final long serialVersionUID = 1L;

    public AWBigDecimal(BigDecimal value, String format) {
        super(GlobalConfigUtilities.round(value, format).toPlainString());
    }

    /** The exact quotient (ArithmeticException when it does not terminate). */
    public BigDecimal divideWithoutFormat(BigDecimal divisor) {
        return divide(divisor);
    }
}
