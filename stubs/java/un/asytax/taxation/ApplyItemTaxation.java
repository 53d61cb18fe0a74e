// Stand-in for the taxation module's item taxation: fills a tariff document's tax lines (a later issue).
package un.asytax.taxation;

import un.asytar.tariff.D_Tar;
import un.asytar.tariff.client.TAR_TaxationParserInterface;
import un.kernel.core.ArefHTCompatible;
import un.kernel.util.rulecompiler.GlobalVariables;

public class ApplyItemTaxation {

    public ApplyItemTaxation(D_Tar tar, String side, GlobalVariables variables) {
    }

    /** Loads the item taxation rules of the configuration (there are none to load). */
    public void getItemConfigRules(ArefHTCompatible verifier) {
    }

    public void processTaxation(D_Tar tar, TAR_TaxationParserInterface parser, ArefHTCompatible verifier) {
        throw new UnsupportedOperationException("item taxation is not joined yet");
    }
}
