// Stand-in for the host's reference data: small tab-separated tables read from reftables/ on the class path.
package un.kernel.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RefTables {

    /** One reference table: its column names and rows. */
    public static final class Table {
        public final String name;
        public final List<String> columns;
        public final List<String[]> rows;

        Table(String name, List<String> columns, List<String[]> rows) {
            this.name = name;
            this.columns = columns;
            this.rows = rows;
        }

        /** The index of that column, or -1. */
        public int column(String columnName) {
            return columns.indexOf(columnName);
        }

        public String value(String[] row, int column) {
            return column >= 0 && column < row.length ? row[column] : "";
        }
    }

    private static final Map<String, Table> TABLES = new ConcurrentHashMap<>();
    private static final Table ABSENT = new Table("", List.of(), List.of());

    private RefTables() {
    }

    /** The table of that name (or of a path such as registers/traders), or null when there is none. */
    public static Table get(String name) {
        Table t = TABLES.computeIfAbsent(name, RefTables::load);
        return t == ABSENT ? null : t;
    }

    private static Table load(String name) {
        InputStream in = RefTables.class.getClassLoader().getResourceAsStream((name.contains("/") ? "" : "reftables/") + name + ".tsv");
        if (in == null) return ABSENT;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<String> columns = Arrays.asList(r.readLine().split("\t", -1));
            List<String[]> rows = new ArrayList<>();
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank()) rows.add(line.split("\t", -1));
            }
            return new Table(name, columns, rows);
        } catch (IOException e) {
            throw new IllegalStateException("reference table " + name, e);
        }
    }
}
