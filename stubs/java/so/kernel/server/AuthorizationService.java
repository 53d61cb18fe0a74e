// Stand-in for the host server's Express Authorisation part: what the page reads at opening, the user's properties, the traders and accounts registers, and the final actions with the registration.
package so.kernel.server;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import un.asyexpress.configurator.ExpressConfig;
import un.kernel.core.RefTables;

class AuthorizationService implements BinderService {

    /** The stored status each final action gives; 258 (save modifications) keeps the stored one. */
    private static final Map<Integer, String> STATUS = Map.of(257, "Draft", 260, "Submitted", 282, "Submitted", 263, "Submitted",
            261, "Cancelled", 262, "Accepted", 264, "Information requested", 265, "Rejected", 267, "Extended",
            268, "Suspended");

    private final ServerStandIn server;

    AuthorizationService(ServerStandIn server) {
        this.server = server;
    }

    /** The stored configuration (typed and as data) and the user's offices. */
    @Override
    public void init(Document doc) {
        StoredDocument config = server.getStore().latest("expressConfigurator");
        if (config != null) {
            doc.de("CONFIG_TYP_1").tryToSetContent(new ExpressConfig(config.data));
            doc.de("CONFIG_TYP_2").tryToSetContent(config.data);
        }
        Data offices = new Data();
        offices.tryToSetContent(Settings.userOffices().toArray(new String[0]));
        doc.de("USR_AUTHORIZED_CUOS").tryToSetContent(offices);
    }

    @Override
    public DataSet middle(String event, Document doc, DataSet source) {
        DataSet result = new DataSet();
        if (event.equals("INIT_USR_PROPERTIES")) {
            result.add("USR_DEC").tryToSetContent(String.join(",", Settings.userDeclarants()));
            result.add("USER_NAME").tryToSetContent(Settings.userName());
        } else if (event.equals("CHK_DEC") || event.equals("CHK_CMP")) {
            RefTables.Table t = RefTables.get("registers/traders");
            String[] trader = find(t, source.de("COD").getString(""));
            if (trader != null) {
                String name = t.value(trader, t.column("NAM"));
                if (event.equals("CHK_CMP")) {
                    result.add("NAM").tryToSetContent(name);
                } else {
                    result.add("NAM").tryToSetContent(name + "\n" + t.value(trader, t.column("ADD")));
                    result.add("STA").tryToSetContent("A".equals(t.value(trader, t.column("STA"))));
                }
            }
        } else if (event.equals("CHK_ACC")) {
            RefTables.Table t = RefTables.get("registers/accounts");
            String[] account = find(t, source.ds("ACC").de("COD").getString(""));
            result.add("VLD").tryToSetContent(account == null ? "0" : t.value(account, t.column("VLD")));
        } else {
            return null;
        }
        return result;
    }

    /** The register's row of that code (first column), or null. */
    private static String[] find(RefTables.Table t, String code) {
        for (String[] r : t.rows) if (r[0].equalsIgnoreCase(code.trim())) return r;
        return null;
    }

    /** Stores the authorisation with the action's status; a submit (260, 282) registers it and answers BAR, DAT, YER, NBR. */
    @Override
    public DataSet finalAction(Operation action, Document doc) {
        int id = action.getID();
        if (id != 258 && !STATUS.containsKey(id)) throw new IllegalArgumentException("final action " + id);
        StoredDocument before = server.getStore().get(doc.getBinderName(), doc.getKeys().de("INSTANCE_ID").getString(""));
        StoredDocument stored = server.store(doc, id != 258 ? STATUS.get(id) : before == null ? "Draft" : before.status);
        DataSet result = new DataSet();
        result.add("INSTANCE_ID").tryToSetContent(stored.id);
        if (id == 260 || id == 282) {
            DataSet ide = stored.data.ds("IDE");
            if (ide.ds("REG").de("NBR").getString("").isEmpty()) {
                register(ide);
                server.getStore().save(stored);
            }
            result.add("BAR").tryToSetContent(ide.de("BAR").getContent());
            result.add("DAT").tryToSetContent(ide.ds("REG").de("DAT").getContent());
            result.add("YER").tryToSetContent(ide.ds("REG").de("YER").getContent());
            result.add("NBR").tryToSetContent(ide.ds("REG").de("NBR").getContent());
        }
        return result;
    }

    /** This year, the next number of the year among the stored authorisations, today, and the barcode text. */
    private void register(DataSet ide) {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int year = cal.get(Calendar.YEAR);
        int nbr = 1;
        for (StoredDocument d : server.getStore().list("expressAuthorization")) {
            DataSet reg = d.data.ds("IDE").ds("REG");
            if (reg.de("YER").getInt(0) == year) nbr = Math.max(nbr, reg.de("NBR").getInt(0) + 1);
        }
        ide.ds("REG").de("YER").tryToSetContent(year);
        ide.ds("REG").de("NBR").tryToSetContent(String.valueOf(nbr));
        ide.ds("REG").de("DAT").tryToSetContent(now);
        ide.de("BAR").tryToSetContent(String.format("%s%d%06d", ide.ds("CUO").de("COD").getString(""), year, nbr));
    }
}
