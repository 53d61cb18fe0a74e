// Stand-in for the tariff module's document: one item's tariff key and taxation data with its tax lines.
package un.asytar.tariff;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;

public class D_Tar extends Document {

    private static final long serialVersionUID = 1L;

    /** Builds the tree: IDE (KEY, DAT) and TAX with the item's data and LIN, the tax lines. */
    public void define_DataModel() {
        seg("IDE").add("KEY");
        ds("IDE").add("DAT");
        DataSet tax = seg("TAX");
        for (String f : new String[] {"CUO", "INV", "RAT", "WGT"}) tax.add(f);
        tax.seg("COM").add("COD");
        tax.seg("TYP").add("DEC");
        tax.ds("TYP").add("PRC");
        tax.seg("CUS").add("COD");
        tax.ds("CUS").add("VAL");
        tax.ds("CUS").seg("ADT").add("COD");
        tax.seg("CTY").add("COD");
        tax.seg("CUR").add("COD");
        tax.seg("STS").add("UNT");
        tax.ds("STS").seg("UOM").add("COD");
        tax.seg("PRF").add("COD");
        tax.put("LIN", new KNumberedSubDataSet(new DS_Tax()));
    }
}
