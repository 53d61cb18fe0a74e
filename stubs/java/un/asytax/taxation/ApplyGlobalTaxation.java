// Stand-in for the taxation module's global (declaration-level) taxation: the tariff's global taxes (TAX_LVL G).
package un.asytax.taxation;

import so.kernel.core.DataSet;
import un.asytar.tariff.client.TAR_TaxationParserInterface;
import un.kernel.core.ArefHTCompatible;
import un.kernel.util.rulecompiler.GlobalVariables;

public class ApplyGlobalTaxation {

    private final TAR_TaxationParserInterface parser;

    public ApplyGlobalTaxation(DataSet declaration, TAR_TaxationParserInterface parser, String side,
            GlobalVariables variables) {
        this.parser = parser;
    }

    /**
     * Writes the global taxes of the tariff key into the parser's tariff document. The tariff
     * repeats them on every code; the caller keeps one line a tax code for the declaration.
     */
    public void processTaxation(ArefHTCompatible verifier) {
        ApplyItemTaxation.fill(parser.getTarget(), "G", verifier);
    }
}
