// Stand-in for the tariff module's tax line (TAX.LIN of a tariff document).
package un.asytar.tariff;

import so.kernel.core.KNumberedSubDocument;

public class DS_Tax extends KNumberedSubDocument {

    private static final long serialVersionUID = 1L;

    public DS_Tax() {
        super("COD", "BSE", "RAT", "AMT", "MOP", "TYP");
    }
}
