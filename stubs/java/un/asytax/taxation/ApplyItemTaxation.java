// Stand-in for the taxation module's item taxation: fills a tariff document's tax lines from the tariff data (reftables/TARIFF.tsv).
package un.asytax.taxation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import un.asytar.tariff.D_Tar;
import un.asytar.tariff.client.TAR_TaxationParserInterface;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.RefTables;
import un.kernel.util.rulecompiler.GlobalVariables;

public class ApplyItemTaxation {

    public ApplyItemTaxation(D_Tar tar, String side, GlobalVariables variables) {
    }

    /** Loads the item taxation rules of the configuration (there are none to load). */
    public void getItemConfigRules(ArefHTCompatible verifier) {
    }

    /** Writes the item taxes (TAX_LVL I) of the tariff key into the tariff document's tax lines. */
    public void processTaxation(D_Tar tar, TAR_TaxationParserInterface parser, ArefHTCompatible verifier) {
        fill(tar, "I", verifier);
    }

    /**
     * Writes each tax of that level of the tariff key (IDE.KEY) on the next free line of TAX.LIN:
     * type A a percent of the value in national currency (TAX.INV at TAX.RAT for the currency's
     * CUR_REF units), S an amount per supplementary unit (TAX.STS.UNT), F a fixed amount.
     */
    static void fill(D_Tar tar, String level, ArefHTCompatible verifier) {
        DataSet tax = tar.ds("TAX");
        KNumberedSubDataSet lines = (KNumberedSubDataSet) tax.ds("LIN");
        RefTables.Table t = RefTables.get("TARIFF");
        String key = tar.ds("IDE").de("KEY").getString("");
        int n = 1;
        for (String[] row : t.rows) {
            if (!t.value(row, t.column("HSC")).equals(key) || !t.value(row, t.column("TAX_LVL")).equals(level)) continue;
            BigDecimal rate = new BigDecimal(t.value(row, t.column("TAX_RAT")));
            String type = t.value(row, t.column("TAX_TYP"));
            BigDecimal base = null;
            BigDecimal amount = rate;
            if (type.equals("A")) {
                Iterator<?> ref = verifier.find("UN_RAT_TAB", null, "CUR_REF", "CUR_COD", tax.ds("CUR").de("COD").getString(""));
                base = ((BigDecimal) tax.de("INV").getContent()).multiply((BigDecimal) tax.de("RAT").getContent())
                        .divide(ref.hasNext() ? new BigDecimal(ref.next().toString()) : BigDecimal.ONE, 6, RoundingMode.HALF_UP);
                amount = base.multiply(rate).movePointLeft(2);
                base = GlobalConfigUtilities.round(base, "NMU");
            } else if (type.equals("S")) {
                base = (BigDecimal) tax.ds("STS").de("UNT").getContent();
                amount = base.multiply(rate);
            }
            while (!lines.at(n).de("COD").getString("").isEmpty()) n++;
            DataSet line = lines.at(n);
            line.de("COD").tryToSetContent(t.value(row, t.column("TAX_COD")));
            line.de("BSE").tryToSetContent(base);
            line.de("RAT").tryToSetContent(rate);
            line.de("AMT").tryToSetContent(GlobalConfigUtilities.round(amount, "Taxes"));
            line.de("MOP").tryToSetContent(t.value(row, t.column("MOP")));
            line.de("TYP").tryToSetContent(type);
        }
    }
}
