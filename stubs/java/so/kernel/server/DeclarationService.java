// Stand-in for the host server's Express Declaration part: user, authorisations, traders, manifests with their waybills, reservations, final actions and the release-order print.
package so.kernel.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.Operation;
import so.kernel.core.rules.DocumentRead_Item;

class DeclarationService implements BinderService {

    /** Register columns whose last path part names a number. */
    private static final Set<String> NUMBERS = Set.of("PKA", "WGA", "VAL", "PCE", "WGT", "NBR");

    /** The statuses of a submitted authorisation that is in force. */
    private static final Set<String> IN_FORCE = Set.of("Submitted", "Accepted", "Extended");

    /** The stored status each final action gives; 271 (save modifications) keeps the stored one, 263 (delete) removes it. */
    private static final Map<Integer, String> STATUS = Map.of(257, "Draft", 259, "Submitted", 269, "Submitted", 265, "Released",
            261, "Cancelled");

    private final ServerStandIn server;

    DeclarationService(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public DataSet middle(String event, Document doc, DataSet source) {
        DataSet result = new DataSet();
        switch (event) {
            case "CHK_RESERVATION":
                HashMap<String, String> reserved = new HashMap<>();
                for (DataSet crit : (DataSet[]) source.de("CRIT").getContent()) {
                    DataSet ide = crit.ds("IDE");
                    for (StoredDocument d : server.getStore().list("expressDeclaration")) {
                        if (!d.id.equals(doc.getKeys().de("INSTANCE_ID").getString("")) && same(ide.ds("CUO").de("COD"), d.data.ds("IDE").ds("CUO").de("COD"))
                                && same(ide.de("VOY"), d.data.ds("MAN").de("VOY")) && same(ide.de("DAT"), d.data.ds("MAN").de("DAT"))
                                && selects(d.data, ide.de("REF"))) {
                            reserved.put(ide.de("REF").getString(""), sad(d));
                        }
                    }
                }
                result.add("RESERVATION").tryToSetContent(reserved);
                return result;
            case "PRINT_DIRECT_RELEASE":
            case "PRINT_DIRECT_RELEASE_AFTER_TRANSACTION":
                StoredDocument stored = server.getStore().get("expressDeclaration", source.ds("KEY").de("INSTANCE_ID").getString(""));
                DataSet print = new DataSet();
                if (stored != null) print.add("PDF1").tryToSetContent(ReleaseOrder.zipped(stored));
                result.tryToSetContent(new DocumentRead_Item(stored == null ? 3 : 1, print));
                return result;
            case "INIT_USR_PROPERTIES":
                result.add("USR_DEC").tryToSetContent(String.join(",", Settings.userDeclarants()));
                result.add("USER_NAME").tryToSetContent(Settings.userName());
                return result;
            case "GET_USR_AUTHORIZED_CUOS":
                result.add("User authorized customs offices").tryToSetContent(new ArrayList<>(Settings.userOffices()));
                StoredDocument config = server.getStore().latest("expressConfigurator");
                result.add("CONFIG").tryToSetContent(config == null ? null : config.data);
                return result;
            case "LOAD_AUTHORIZATIONS":
                return authorisations(result, "AUT_RESULT", a -> IN_FORCE.contains(a.status)
                        && a.data.ds("DEC").de("COD").getString("").equals(source.de("DEC").getString(""))
                        && valid(a.data.ds("DAT"), day(new Date(), "yyyyMMdd")));
            case "GET_AUTHORIZATION":
                DataSet reg = source.ds("IDE").ds("REG");
                return authorisations(result, "AUT", a -> a.data.ds("IDE").ds("CUO").de("COD").getString("")
                        .equals(source.ds("IDE").ds("CUO").de("COD").getString(""))
                        && a.data.ds("IDE").ds("REG").de("NBR").getString("").equals(reg.de("NBR").getString(""))
                        && a.data.ds("IDE").ds("REG").de("YER").getInt(0) == reg.de("YER").getInt(-1));
            case "CHK_DEC":
            case "CHK_CMP":
                for (Map<String, String> t : register("traders")) {
                    if (t.get("COD").equals(source.de("COD").getString(""))) {
                        result.add("NAM").tryToSetContent(t.get("NAM"));
                        result.add("ADD").tryToSetContent(t.get("ADD"));
                        result.add("STA").tryToSetContent("A".equals(t.get("STA")));
                    }
                }
                return result;
            case "CHK_MAN":
                return manifest(result, "MANIFEST", sameManifest(source.ds("IDE")));
            case "CHK_BARCODE":
                return manifest(result, "BARCODE", m -> m.get("IDE.BAR").equals(source.ds("IDE").de("BAR").getString("")));
            case "VIEW_AUTHORIZATION":
                return found(result, storedId("expressAuthorization", a -> same(a, source,
                        "IDE.CUO.COD", "IDE.CUO.COD", "IDE.REG.NBR", "IDE.REG.NBR", "IDE.REG.YER", "IDE.REG.YER")));
            case "GET_SAD":
                return found(result, storedId("expressDeclaration", d -> same(d, source, "IDE.CUO.COD", "IDE.CUO.COD",
                        "IDE.REG.SER", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.NBR", "IDE.REG.YER", "DEC.REF.YER",
                        "SAD.TYP", "IDE.TYP.SAD", "SAD.PRC", "IDE.TYP.PRC")));
            case "GET_MAN":
            case "GET_BOL":
                Map<String, String> man = first("manifests", sameManifest(source.ds("IDE")));
                if (man == null || event.equals("GET_MAN")) return found(result, man == null ? null : man.get("IDE.BAR"));
                Map<String, String> bol = first("waybills", w -> w.get("MAN").equals(man.get("IDE.BAR"))
                        && w.get("IDE.REF").equals(source.ds("IDE").de("REF").getString("")));
                return found(result, bol == null ? null : bol.get("ID"));
            default:
                return null;
        }
    }

    /**
     * Stores the declaration with the action's status, or removes it (263); a submit (259, 269)
     * registers it and answers IID, BAR and SAD_REG_DAT, _YER, _NBR, _SER.
     */
    @Override
    public DataSet finalAction(Operation action, Document doc) {
        int id = action.getID();
        String instance = doc.getKeys().de("INSTANCE_ID").getString("");
        DataSet result = new DataSet();
        if (id == 263) {
            server.getStore().delete(doc.getBinderName(), instance);
            doc.setDocumentStatus("Deleted");
            return result;
        }
        if (id != 271 && !STATUS.containsKey(id)) throw new IllegalArgumentException("final action " + id);
        StoredDocument before = server.getStore().get(doc.getBinderName(), instance);
        StoredDocument stored = server.store(doc, id != 271 ? STATUS.get(id) : before == null ? "Draft" : before.status);
        if (id == 259 || id == 269) {
            DataSet ide = stored.data.ds("IDE");
            DataSet reg = ide.ds("REG");
            if (reg.de("NBR").getString("").isEmpty()) {
                register(ide);
                server.getStore().save(stored);
            }
            result.add("IID").tryToSetContent(Integer.valueOf(stored.id));
            result.add("BAR").tryToSetContent(ide.de("BAR").getContent());
            result.add("SAD_REG_DAT").tryToSetContent(reg.de("DAT").getContent());
            result.add("SAD_REG_YER").tryToSetContent(reg.de("YER").getContent());
            result.add("SAD_REG_NBR").tryToSetContent(reg.de("NBR").getContent());
            result.add("SAD_REG_SER").tryToSetContent(reg.de("SER").getContent());
        }
        return result;
    }

    /** Serial C, this year, the next number of the office's serial in the year, today, and the barcode text. */
    private void register(DataSet ide) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String office = ide.ds("CUO").de("COD").getString("");
        int nbr = 1;
        for (StoredDocument d : server.getStore().list("expressDeclaration")) {
            DataSet reg = d.data.ds("IDE").ds("REG");
            if (reg.de("YER").getInt(0) == year && same(ide.ds("CUO").de("COD"), d.data.ds("IDE").ds("CUO").de("COD"))) {
                nbr = Math.max(nbr, reg.de("NBR").getInt(0) + 1);
            }
        }
        ide.ds("REG").de("SER").tryToSetContent("C");
        ide.ds("REG").de("YER").tryToSetContent(year);
        ide.ds("REG").de("NBR").tryToSetContent(String.valueOf(nbr));
        ide.ds("REG").de("DAT").tryToSetContent(new Date());
        ide.de("BAR").tryToSetContent(String.format("%s%dC%06d", office, year, nbr));
    }

    private static boolean same(DataField a, DataField b) {
        return a.getString("").equalsIgnoreCase(b.getString(""));
    }

    /** Whether the declaration's selected waybills hold that reference. */
    private static boolean selects(DataSet declaration, DataField ref) {
        KNumberedSubDataSet bols = (KNumberedSubDataSet) declaration.ds("SEL_BOLS");
        for (int i = 1; i <= bols.countDocuments(); i++) if (same(bols.at(i).de("REF"), ref)) return true;
        return false;
    }

    /** The declaration's registration (office year serial number), else its instance id. */
    private static String sad(StoredDocument d) {
        DataSet ide = d.data.ds("IDE");
        DataSet reg = ide.ds("REG");
        return reg.de("NBR").getString("").isEmpty() ? d.id : ide.ds("CUO").de("COD").getString("") + " " + reg.de("YER").getString("")
                + " " + reg.de("SER").getString("") + " " + reg.de("NBR").getString("");
    }

    /**
     * The stored authorisations that pass the test, each as keys (INSTANCE_ID) and normal (the
     * stored data), under the element name; no element when none passes.
     */
    private DataSet authorisations(DataSet result, String name, Predicate<StoredDocument> test) {
        List<Data> found = new ArrayList<>();
        for (StoredDocument a : server.getStore().list("expressAuthorization")) {
            if (!test.test(a)) continue;
            DataSet aut = new DataSet();
            aut.seg("keys").add("INSTANCE_ID").tryToSetContent(a.id);
            aut.seg("normal").copyFrom(a.data);
            found.add(aut);
        }
        if (!found.isEmpty()) result.add(name).tryToSetContent(found.toArray(new Data[0]));
        return result;
    }

    /** The data of another module's document the desktop views: a manifest or waybill of the registers, a stored declaration (SAD); or null. */
    DataSet read(String binder, String id) {
        if (binder.equals("un.asybrk B_asysad")) {
            StoredDocument d = server.getStore().get("expressDeclaration", id);
            return d == null ? null : d.data;
        }
        Map<String, String> row = binder.equals("un.asyman B_Manifest") ? first("manifests", m -> m.get("IDE.BAR").equals(id))
                : binder.equals("un.asyman B_Bol") ? first("waybills", w -> w.get("ID").equals(id)) : null;
        return row == null ? null : data(row);
    }

    /** The answer naming the document found (its id; null: none): a read item whose data holds its keys. */
    private static DataSet found(DataSet result, Object id) {
        if (id == null) return result;
        DataSet item = new DataSet();
        item.seg("keys").add("INSTANCE_ID").tryToSetContent(id);
        result.tryToSetContent(new DocumentRead_Item(0, item));
        return result;
    }

    /** The id of the first stored document of the binder whose data passes the test, or null. */
    private String storedId(String binder, Predicate<DataSet> test) {
        for (StoredDocument d : server.getStore().list(binder)) if (test.test(d.data)) return d.id;
        return null;
    }

    /** Whether the data's fields equal the source's, by pairs of dotted paths (data's, source's). */
    private static boolean same(DataSet data, DataSet source, String... paths) {
        for (int i = 0; i < paths.length; i += 2) if (!text(data, paths[i]).equals(text(source, paths[i + 1]))) return false;
        return true;
    }

    private static String text(DataSet d, String path) {
        String[] p = path.split("\\.");
        for (int i = 0; d != null && i < p.length - 1; i++) d = d.ds(p[i]);
        return d == null || d.de(p[p.length - 1]) == null ? "" : d.de(p[p.length - 1]).getString("");
    }

    /** The register's manifest of the office, voyage and departure date under IDE. */
    private static Predicate<Map<String, String>> sameManifest(DataSet ide) {
        return m -> m.get("IDE.CUO.COD").equals(ide.ds("CUO").de("COD").getString(""))
                && m.get("IDE.VOY").equalsIgnoreCase(ide.de("VOY").getString(""))
                && m.get("IDE.DAT").equals(day((Date) ide.de("DAT").getContent(), "dd/MM/yyyy"));
    }

    /** The register's first row that passes the test, or null. */
    private static Map<String, String> first(String register, Predicate<Map<String, String>> test) {
        return register(register).stream().filter(test).findFirst().orElse(null);
    }

    /** Valid on that day: begun (or no start) and not ended (or no end). */
    private static boolean valid(DataSet dates, String today) {
        Date beg = (Date) dates.de("BEG").getContent();
        Date end = (Date) dates.de("END").getContent();
        return (beg == null || day(beg, "yyyyMMdd").compareTo(today) <= 0)
                && (end == null || day(end, "yyyyMMdd").compareTo(today) >= 0);
    }

    /**
     * The first manifest of the register that passes the test, under the element name, with its
     * category 3 waybills (BOLS: keys.INSTANCE_ID, normal with the RATING and HS6 lines); no
     * element when none passes.
     */
    private static DataSet manifest(DataSet result, String name, Predicate<Map<String, String>> test) {
        for (Map<String, String> m : register("manifests")) {
            if (!test.test(m)) continue;
            result.add(name).tryToSetContent(data(m));
            ArrayList<DataSet> bols = new ArrayList<>();
            for (Map<String, String> w : register("waybills")) {
                if (!w.get("MAN").equals(m.get("IDE.BAR")) || !"3".equals(w.get("CAT"))) continue;
                DataSet bol = new DataSet();
                bol.seg("keys").add("INSTANCE_ID").tryToSetContent(Integer.valueOf(w.get("ID")));
                DataSet normal = data(w);
                bol.put("normal", normal);
                for (Map<String, String> line : register("waybill_lines")) {
                    if (!line.get("WAYBILL").equals(w.get("ID"))) continue;
                    if (normal.ds(line.get("LIST")) == null) {
                        normal.put(line.get("LIST"), new KNumberedSubDataSet(new KNumberedSubDocument()));
                    }
                    KNumberedSubDataSet list = (KNumberedSubDataSet) normal.ds(line.get("LIST"));
                    list.at(list.countDocuments() + 1).copyFrom(data(line));
                }
                bols.add(bol);
            }
            result.add("BOLS").tryToSetContent(bols);
            return result;
        }
        return result;
    }

    /** A data set holding each column of the row at its dotted path: dates (DAT), numbers, texts ("\n" a new line). */
    private static DataSet data(Map<String, String> row) {
        DataSet ds = new DataSet();
        row.forEach((path, v) -> {
            String[] p = path.split("\\.");
            DataSet d = ds;
            for (int i = 0; i < p.length - 1; i++) d = d.seg(p[i]);
            String leaf = p[p.length - 1];
            d.add(leaf).tryToSetContent(v.isEmpty() ? null : leaf.equals("DAT")
                    ? new SimpleDateFormat("dd/MM/yyyy").parse(v, new ParsePosition(0))
                    : NUMBERS.contains(leaf) ? new BigDecimal(v) : v.replace("\\n", "\n"));
        });
        return ds;
    }

    private static String day(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The rows of registers/NAME.tsv (first line: the column names), each a map of column to value. */
    static List<Map<String, String>> register(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                DeclarationService.class.getClassLoader().getResourceAsStream("registers/" + name + ".tsv"),
                StandardCharsets.UTF_8))) {
            String[] columns = r.readLine().split("\t", -1);
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank()) continue;
                String[] v = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], i < v.length ? v[i] : "");
                rows.add(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException("register " + name, e);
        }
        return rows;
    }
}
