/*
 * Sets up a new express declaration from the current user's server-side properties. It copies the
 * user name into the representative field. If the user maps to exactly one declarant code, it
 * fixes that code and loads the declarant's authorisations. Each distinct authorisation is
 * appended as a row of the AUTS list. When the server returns exactly one, its values also fill
 * the AUT header.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.kernel.core.Rule;

public class R_InitUserProperties extends Rule {

    private D_expressDeclaration doc;
    /**
     * Holds the declarant code chosen when exactly one is found.
     */
    String dec_cod;
    String user_name;

    public R_InitUserProperties(D_expressDeclaration doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // Runs only during the "New" operation; retrieved or edited declarations keep their own
        // values.
        if (doc == null || doc.getOperationClassName() == null || !doc.getOperationClassName().equals("New")) {
            return;
        }

        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.INIT_USR_PROPERTIES, new DataSet());
        DataSet result = te.getResult();
        if (result == null) {
            return;
        }

        Set<String> declarants = new HashSet<String>();

        // Declarant property
        if (result.de("USR_DEC") != null) {
            String declarantProperty = result.de("USR_DEC").getString("").trim();
            // The property is a comma-separated list. Parts are trimmed, empty parts are dropped,
            // and the Set merges duplicates, so " A, A ,," counts as a single declarant "A".
            String split[] = declarantProperty.split(",");
            for (String dec : split) {
                dec = dec.trim();
                if (!"".equals(dec)) {
                    declarants.add(dec);
                }
            }
        }

        // User Name property
        if (result.de("USER_NAME") != null) {
            String userName = result.de("USER_NAME").getString("");
            if (!"".equals(userName)) {
                doc.ds("DEC").de("REP").tryToSetContent(userName);
                doc.ds("DEC").de("REP").changeOriginalContent();
            }
        }

        // With no declarant or several of them, the user must type the code, so the field stays
        // editable and no authorisations are loaded.
        if (declarants == null || declarants.size() != 1) {
            doc.ds("DEC").de("COD").setEnabled(true);
            return;
        }

        dec_cod = declarants.iterator().next();
        doc.ds("DEC").de("COD").setString(dec_cod);
        doc.ds("DEC").de("COD").changeOriginalContent();
        // Disabled because the single code is the only one allowed for this user, and the
        // authorisations below are loaded for it.
        doc.ds("DEC").de("COD").setEnabled(false);

        DataSet source = new DataSet();
        source.add("DEC").tryToSetContent(doc.ds("DEC").de("COD").getString(""));
        te = doc.applyMiddleEvent(C_expressDeclaration.LOAD_AUTHORIZATIONS, source);

        result = te.getResult();
        if (result == null || result.de("AUT_RESULT") == null || result.de("AUT_RESULT").getContent() == null) {
            return;
        }
        // Each returned entry is a DataSet whose "normal" sub-dataset holds the authorisation
        // fields; entries without it are skipped.
        Data[] auts = (Data[]) result.de("AUT_RESULT").getContent();
        if (auts == null || auts.length <= 0) {
            return;
        }

        String end = "";

        ArrayList<String> autListKeys = new ArrayList<String>();
        // Dates are stored in the list as dd/MM/yyyy strings; any missing date becomes the empty
        // string.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        for (Data aut2 : auts) {
            DataSet aut_ = (DataSet) aut2;
            DataSet aut_normal = aut_.ds("normal");
            if (aut_normal != null) {
                Date regDat = null;
                Date begDat = null;
                Date enddat = null;
                String office = aut_normal.ds("IDE").ds("CUO").de("COD").getString("");
                String submissionYear = aut_normal.ds("IDE").ds("REG").de("YER").getString("");
                String submissionNumber = aut_normal.ds("IDE").ds("REG").de("NBR").getString("");
                String submissionDate;
                if (aut_normal.ds("IDE").ds("REG").de("DAT").getContent() != null) {
                    regDat = (Date) aut_normal.ds("IDE").ds("REG").de("DAT").getContent();
                    submissionDate = formatter.format(regDat);
                } else {
                    submissionDate = "";
                }
                String type = aut_normal.ds("IDE").ds("TYP").de("COD").getString("");
                String beg;
                if (aut_normal.ds("DAT").de("BEG").getContent() != null) {
                    begDat = (Date) aut_normal.ds("DAT").de("BEG").getContent();
                    beg = formatter.format(begDat);
                } else {
                    beg = "";
                }
                // The end date is held outside the loop, but each entry reassigns it through one
                // of these two branches.
                if (aut_normal.ds("DAT").de("END").getContent() != null) {
                    enddat = (Date) aut_normal.ds("DAT").de("END").getContent();
                    if (enddat != null) {
                        end = formatter.format(enddat);
                    }
                } else {
                    end = "";
                }

                String accountRef = aut_normal.ds("IDE").ds("ACC").de("NBR").getString("");
                // A missing account type reads as 0. The value 1 maps to "P", any other positive
                // value to "C", and zero or negative to "".
                Integer accountTypeVal = aut_normal.ds("IDE").ds("ACC").de("TYP").getInt(0);
                String accountType;
                if (accountTypeVal > 0) {
                    if (accountTypeVal == 1) {
                        accountType = "P";
                    } else {
                        accountType = "C";
                    }
                } else {
                    accountType = "";
                }

                String email = aut_normal.ds("CONTACT").de("EMAIL").getString("");

                // Office, year and number joined by "*" identify an authorisation, so "C*Y*N" from
                // a second entry is not added again. A key of "**" means all three parts are
                // empty, and that entry is ignored.
                String key = office + "*" + submissionYear + "*" + submissionNumber;
                if (!"**".equals(key) && !autListKeys.contains(key)) {
                    autListKeys.add(key);

                    KNumberedSubDataSet auts_sds = (KNumberedSubDataSet) doc.ds("AUTS");
                    // Appends at the next 1-based position after the existing rows.
                    DataSet aut = auts_sds.at(auts_sds.countDocuments() + 1);
                    aut.de("CUO_COD").tryToSetContent(office);
                    aut.de("REG_NBR").tryToSetContent(submissionNumber);
                    aut.de("REG_YER").tryToSetContent(submissionYear);
                    aut.de("REG_DAT").tryToSetContent(submissionDate);
                    aut.de("ACC").tryToSetContent(accountRef);
                    aut.de("ACC_TYP").tryToSetContent(accountType);
                    aut.de("TYP").tryToSetContent(type);
                    aut.de("BEG").tryToSetContent(beg);
                    aut.de("END").tryToSetContent(end);
                    aut.de("EMAIL").tryToSetContent(email);

                    // auts.length counts every returned entry, including skipped or duplicate
                    // ones. So the header is filled only when the server sent exactly one. The
                    // header stores the year as an int, while the list row keeps it as a string.
                    if (auts.length == 1) {
                        doc.ds("AUT").de("CUO_COD").tryToSetContent(office);
                        doc.ds("AUT").de("REG_NBR").tryToSetContent(submissionNumber);
                        doc.ds("AUT").de("REG_YER").tryToSetContent(aut_normal.ds("IDE").ds("REG").de("YER").getInt(0));
                        doc.ds("AUT").de("REG_YER").changeOriginalContent();
                        doc.ds("AUT").de("REG_DAT").tryToSetContent(submissionDate);
                        doc.ds("AUT").de("ACC").tryToSetContent(accountRef);
                        doc.ds("AUT").de("ACC_TYP").tryToSetContent(accountType);
                        doc.ds("AUT").de("TYP").tryToSetContent(type);
                        doc.ds("AUT").de("BEG").tryToSetContent(beg);
                        doc.ds("AUT").de("END").tryToSetContent(end);
                        doc.ds("AUT").de("EMAIL").tryToSetContent(email);
                    }
                }
            }
        }
    }
}
