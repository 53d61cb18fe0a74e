// Stand-in for the tariff module's link between the taxation rules and a tariff document: the document the taxes are written to.
package un.asytar.tariff.client;

import un.asytar.tariff.D_Tar;
import un.kernel.core.ArefHTCompatible;

public class TAR_TaxationParserInterface {

    private final D_Tar target;

    public TAR_TaxationParserInterface(Object parent, D_Tar source, D_Tar target, int rank, ArefHTCompatible verifier,
            String side) {
        this.target = target;
    }

    /** The tariff document whose tax lines the taxation fills. */
    public D_Tar getTarget() {
        return target;
    }
}
