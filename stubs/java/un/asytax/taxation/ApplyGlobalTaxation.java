// Stand-in for the taxation module's global (declaration-level) taxation (a later issue).
package un.asytax.taxation;

import so.kernel.core.DataSet;
import un.asytar.tariff.client.TAR_TaxationParserInterface;
import un.kernel.core.ArefHTCompatible;
import un.kernel.util.rulecompiler.GlobalVariables;

public class ApplyGlobalTaxation {

    public ApplyGlobalTaxation(DataSet declaration, TAR_TaxationParserInterface parser, String side,
            GlobalVariables variables) {
    }

    public void processTaxation(ArefHTCompatible verifier) {
        throw new UnsupportedOperationException("global taxation is not joined yet");
    }
}
