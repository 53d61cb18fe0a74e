/*
 * While the operation class is New or Retrieve, fills the document's IDE/TYP block with the chosen
 * authorisation type's code, description and OPEN and RENEWAL flags. The choice is a 1-based index
 * from CHOICE. It is looked up in the ExpressConfig types from CONFIG_TYP_1 when present,
 * otherwise in the TYPES list of CONFIG_TYP_2. The OPEN flag written here is what R_DocumentVerify
 * reads to decide whether a validity end date is required.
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
 *<p>Description: Rule used on type automatic filling</p>
 *<p>When user wants to save or edit a document, it's possible to determine owner
 *express authorisation-types properties. the principle is to consume automatically
 *all properties needed fill document with.</p>
 */
public class R_FillType extends Rule {
    private D_expressAuthorization doc;
    public R_FillType(D_expressAuthorization doc) {
        this.doc = doc;
    }

    protected void apply(KernelEvent e) {
        if (doc != null && doc.getOperationClassName() != null &&
                (doc.getOperationClassName().equals("New") || //NOI18N
                doc.getOperationClassName().equals("Retrieve"))) { //NOI18N

            //Get selected type index
            Integer typeIndex = doc.ds("IDE").ds("TYP").de("CHOICE").getInt(0);

            //Get config types
            ExpressConfig config_typ1 = (ExpressConfig) doc.de("CONFIG_TYP_1").getContent();
            DataSet config_typ2 = (DataSet) doc.de("CONFIG_TYP_2").getContent();

            // Nothing is cleared for index 0, unlike in the authority rule. Zero or an
            // out-of-range index matches no entry, so the previous type values stay in place.
            fillTypeProperties(typeIndex, config_typ1, config_typ2);
        }
    }

    private void fillTypeProperties(Integer typeIndex, ExpressConfig config_typ1, DataSet config_typ2) {
        DataSet type = null;
        int index;
        // CONFIG_TYP_2 is used only when CONFIG_TYP_1 is null.
        if (config_typ1 != null) {
            boolean found = false;
            List<DataSet> types = config_typ1.getTypes();
            if (types != null && types.size() > 0) {
                // Example: typeIndex 3 with five types reads types.get(2) on the third pass, and
                // the found flag then ends the loop.
                for (index = 1; index <= types.size() && !found; index++) {
                    type = types.get(index - 1);
                    if (type != null && index == typeIndex.intValue()) {
                        doc.ds("IDE").ds("TYP").de("COD").tryToSetContent(type.de("COD").getString(""));
                        doc.ds("IDE").ds("TYP").de("DSC").tryToSetContent(type.de("DSC").getString(""));
                        // Missing flags default to false, so an entry without OPEN makes the type
                        // count as not open in the end-date check.
                        doc.ds("IDE").ds("TYP").de("OPEN").tryToSetContent(type.de("OPEN").getBoolean(false));
                        doc.ds("IDE").ds("TYP").de("RENEWAL").tryToSetContent(type.de("RENEWAL").getBoolean(false));
                        found = true;
                    }
                }
            }
        }
        else if (config_typ2 != null) {
            // The cast requires the TYPES child to be a KNumberedSubDataSet. Counting and fetching
            // go through this class's own static helpers.
            KNumberedSubDataSet sds_types = (KNumberedSubDataSet) config_typ2.ds("TYPES");
            int types_count = getItemsCount(sds_types);
            if (types_count > 0) {
                boolean found = false;
                for (index = 1; index <= types_count && !found; index++) {
                    type = getSegment(sds_types, index);
                    if (type != null && index == typeIndex.intValue()) {
                        doc.ds("IDE").ds("TYP").de("COD").tryToSetContent(type.de("COD").getString(""));
                        doc.ds("IDE").ds("TYP").de("DSC").tryToSetContent(type.de("DSC").getString(""));
                        doc.ds("IDE").ds("TYP").de("OPEN").tryToSetContent(type.de("OPEN").getBoolean(false));
                        doc.ds("IDE").ds("TYP").de("RENEWAL").tryToSetContent(type.de("RENEWAL").getBoolean(false));
                        found = true;
                    }
                }
            }
        }
    }

    public static int getItemsCount(KNumberedSubDataSet subDataSet) {
        int count = 0;
        try {
            // Counts the same way as R_FillAuthority: countDocuments, or sizePos of the data set
            // at position 0 if that throws.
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
            // The fallback enumerates the positional elements of the first data set and stops at
            // the i-th, counting from 1. With fewer elements, the last one seen is returned, or
            // null when there are none.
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
