/*
 * While the operation class is New or Retrieve, copies the code, name, email and SMS properties of
 * the chosen authority into the document's IDE/ADM block. The choice is a 1-based index read from
 * CHOICE, and zero blanks the four fields. Any other value is looked up in the ExpressConfig
 * stored in CONFIG_TYP_1 when present, otherwise in the AUTHORITIES list of CONFIG_TYP_2. The two
 * static helpers count and fetch entries of a numbered sub data set. When the direct call throws,
 * they fall back to the positional children of its first data set.
 */
package un.asyexpress.authorization.client.rules;

import java.util.Enumeration;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;

import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.configurator.ExpressConfig;
import un.kernel.core.Rule;

/*
 *<p>Description: Rule used on authorities automatic filling</p>
 *<p>When user wants to save or edit a document, it's possible to determine owner
 *authorities properties. the principle is to consume automatically all properties
 *needed fill document with.</p>
 */
public class R_FillAuthority extends Rule {
    private D_expressAuthorization doc;
    public R_FillAuthority(D_expressAuthorization doc) {
        this.doc = doc;
    }

    protected void apply(KernelEvent e) {
        if (doc != null && doc.getOperationClassName() != null &&
                (doc.getOperationClassName().equals("New") || //NOI18N
                doc.getOperationClassName().equals("Retrieve"))) { //NOI18N

            //Get selected authority index
            Integer admIndex = doc.ds("IDE").ds("ADM").de("CHOICE").getInt(0);

            //Get config types
            ExpressConfig config_typ1 = (ExpressConfig) doc.de("CONFIG_TYP_1").getContent();
            DataSet config_typ2 = (DataSet) doc.de("CONFIG_TYP_2").getContent();
            // Only exactly zero clears the fields. A negative index goes on to
            // fillAuthorityProperties, matches no entry there, and leaves the fields as they were.
            if (admIndex.intValue() == 0) {
                doc.ds("IDE").ds("ADM").de("COD").tryToSetContent("");
                doc.ds("IDE").ds("ADM").de("NAM").tryToSetContent("");
                doc.ds("IDE").ds("ADM").de("EMAIL").tryToSetContent("");
                doc.ds("IDE").ds("ADM").de("SMS").tryToSetContent("");
            }
            else {
                fillAuthorityProperties(admIndex, config_typ1, config_typ2);
            }
        }
    }

    /**
     * Entries are numbered from 1, so admIndex 2 with three authorities copies list entry get(1).
     * An index beyond the list size, or a null entry at that position, writes nothing.
     */
    private void fillAuthorityProperties(Integer admIndex, ExpressConfig config_typ1, DataSet config_typ2) {
        DataSet adm = null;
        int index;
        // The ExpressConfig source wins: CONFIG_TYP_2 is consulted only when CONFIG_TYP_1 is null,
        // even if the first source holds no authorities.
        if (config_typ1 != null) {
            boolean found = false;
            List<DataSet> adms = config_typ1.getAuthorities();
            if (adms != null && adms.size() > 0) {
                for (index = 1; index <= adms.size() && !found; index++) {
                    adm = adms.get(index - 1);
                    if (adm != null && index == admIndex.intValue()) {
                        doc.ds("IDE").ds("ADM").de("COD").tryToSetContent(adm.de("COD").getString(""));
                        doc.ds("IDE").ds("ADM").de("NAM").tryToSetContent(adm.de("NAM").getString(""));
                        doc.ds("IDE").ds("ADM").de("EMAIL").tryToSetContent(adm.de("EMAIL").getString(""));
                        doc.ds("IDE").ds("ADM").de("SMS").tryToSetContent(adm.de("SMS").getString(""));
                        found = true;
                    }
                }
            }
        }
        else if (config_typ2 != null) {
            KNumberedSubDataSet sds_adms = (KNumberedSubDataSet) config_typ2.ds("AUTHORITIES");
            // The cast above requires the AUTHORITIES child to be a KNumberedSubDataSet. A count
            // of zero skips the scan and writes nothing.
            int adms_count = getItemsCount(sds_adms);
            if (adms_count > 0) {
                boolean found = false;
                // The found flag ends the loop after the first match, so later entries are never
                // fetched.
                for (index = 1; index <= adms_count && !found; index++) {
                    adm = getSegment(sds_adms, index);
                    if (adm != null && index == admIndex.intValue()) {
                        doc.ds("IDE").ds("ADM").de("COD").tryToSetContent(adm.de("COD").getString(""));
                        doc.ds("IDE").ds("ADM").de("NAM").tryToSetContent(adm.de("NAM").getString(""));
                        doc.ds("IDE").ds("ADM").de("EMAIL").tryToSetContent(adm.de("EMAIL").getString(""));
                        doc.ds("IDE").ds("ADM").de("SMS").tryToSetContent(adm.de("SMS").getString(""));
                        found = true;
                    }
                }
            }
        }
    }

    public static int getItemsCount(KNumberedSubDataSet subDataSet) {
        int count = 0;
        try {
            // countDocuments is tried first. If it throws, the count becomes sizePos of the data
            // set at position 0.
            count = subDataSet.countDocuments();
        }
        catch (Exception exp) {
            DataSet itm_all = subDataSet.getDataSetAt(0);
            count = itm_all.sizePos();
        }

        return count;
    }

    public static DataSet getSegment(KNumberedSubDataSet sds, int i) {
        DataSet dataset = null;
        try {
            // If at(i) throws, the positional elements of the data set at position 0 are walked,
            // counting from 1, and the i-th is returned. With fewer than i elements the last one
            // walked is returned, or null when there are none.
            dataset = sds.at(i);
        }
        catch (Exception exp) {
            int itemsCount = 0;
            DataSet segment = sds.getDataSetAt(0);
            for (Enumeration elements = segment.elementsPos(); elements.hasMoreElements();) {
                dataset = (DataSet) elements.nextElement();
                if (++itemsCount == i) {
                    break;
                }
            }
        }

        return dataset;
    }
}
