// Stand-in for the tariff module's link between the taxation rules and a tariff document (a later issue).
package un.asytar.tariff.client;

import un.asytar.tariff.D_Tar;
import un.kernel.core.ArefHTCompatible;

public class TAR_TaxationParserInterface {

    public TAR_TaxationParserInterface(Object parent, D_Tar source, D_Tar target, int rank, ArefHTCompatible verifier,
            String side) {
    }
}
