package stubserver.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Names for the location ids the app sends (country, state, city). The app picks them from its
 * bundled SQLite database (res/raw/bustr, a zip holding one SQLite file), so the server reads the
 * same file: its country(id, name, iso), state(id, name, country_id) and city(id, name, state_id)
 * tables. The file is found through the system property api.locations or under
 * src/main/res/raw/ of the working directory. Without it, location objects carry the id only.
 * The reader below walks SQLite's table b-trees directly (read-only, rows without overflow).
 */
class Locations {

    /** table -> id -> column -> value */
    private final Map<String, Map<String, Map<String, String>>> tables = new HashMap<>();

    static Locations load() {
        Locations l = new Locations();
        try {
            File f = find();
            if (f != null) l.read(unzip(Files.readAllBytes(f.toPath())));
        } catch (IOException | RuntimeException e) {
            System.err.println("api server: location names unavailable: " + e);
        }
        return l;
    }

    /** Column value for the row with this id, or "" when unknown. */
    String get(String table, String id, String column) {
        Map<String, Map<String, String>> t = tables.get(table);
        Map<String, String> row = t == null || id == null ? null : t.get(id);
        String v = row == null ? null : row.get(column);
        return v == null ? "" : v;
    }

    private static File find() {
        String p = System.getProperty("api.locations");
        if (p != null) return new File(p);
        File[] raw = new File("src/main/res/raw").listFiles((d, n) -> n.startsWith("bustr"));
        return raw == null || raw.length == 0 ? null : raw[0];
    }

    private static byte[] unzip(byte[] data) throws IOException {
        if (data.length < 2 || data[0] != 'P' || data[1] != 'K') return data;
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data))) {
            zis.getNextEntry();
            return zis.readAllBytes();
        }
    }

    // ---- SQLite file format ------------------------------------------------------------------

    private byte[] db;
    private int pageSize;

    private void read(byte[] data) {
        if (!new String(data, 0, 15, StandardCharsets.ISO_8859_1).equals("SQLite format 3")) return;
        db = data;
        pageSize = u16(16) == 1 ? 65536 : u16(16);
        List<Object[]> master = new ArrayList<>();
        walk(1, master);
        for (Object[] row : master) {
            // sqlite_master: type, name, tbl_name, rootpage, sql
            if (!"table".equals(row[1]) || !(row[5] instanceof String)) continue;
            String name = ((String) row[2]).toLowerCase();
            if (!name.equals("country") && !name.equals("state") && !name.equals("city")) continue;
            List<String> cols = columns((String) row[5]);
            List<Object[]> rows = new ArrayList<>();
            walk(((Number) row[4]).intValue(), rows);
            Map<String, Map<String, String>> t = new HashMap<>();
            for (Object[] r : rows) {
                Map<String, String> m = new HashMap<>();
                for (int i = 0; i < cols.size() && i + 1 < r.length; i++) {
                    Object v = r[i + 1];
                    // an INTEGER PRIMARY KEY column is stored as NULL and read from the rowid
                    if (v == null && i == 0 && cols.get(0).equals("id")) v = r[0];
                    if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).longValue();
                    m.put(cols.get(i), v == null ? "" : String.valueOf(v));
                }
                if (m.containsKey("id")) t.put(m.get("id"), m);
            }
            tables.put(name, t);
        }
    }

    /** Column names from a CREATE TABLE statement. */
    private static List<String> columns(String sql) {
        String body = sql.substring(sql.indexOf('(') + 1, sql.lastIndexOf(')'));
        List<String> cols = new ArrayList<>();
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        for (char c : (body + ",").toCharArray()) {
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                String def = cur.toString().trim();
                cur.setLength(0);
                String first = def.split("\\s+")[0].replaceAll("[\"`\\[\\]]", "");
                String up = first.toUpperCase();
                if (up.equals("PRIMARY") || up.equals("UNIQUE") || up.equals("CONSTRAINT")
                        || up.equals("FOREIGN") || up.equals("CHECK") || first.isEmpty()) continue;
                cols.add(first.toLowerCase());
            } else {
                cur.append(c);
            }
        }
        return cols;
    }

    /** Collects the rows of the table b-tree rooted at page; each row is {rowid, col0, col1...}. */
    private void walk(int page, List<Object[]> rows) {
        int base = (page - 1) * pageSize;
        int hdr = page == 1 ? 100 : 0;
        int type = db[base + hdr] & 0xff;
        int cells = u16(base + hdr + 3);
        int ptrs = base + hdr + (type == 0x05 ? 12 : 8);
        for (int i = 0; i < cells; i++) {
            int cell = base + u16(ptrs + 2 * i);
            if (type == 0x05) {
                walk((int) u32(cell), rows);
            } else if (type == 0x0d) {
                long[] size = varint(cell);
                long[] rowid = varint(cell + (int) size[1]);
                int payload = cell + (int) size[1] + (int) rowid[1];
                if (size[0] > pageSize - 35) continue; // overflow rows are not read
                rows.add(record(payload, rowid[0]));
            }
        }
        if (type == 0x05) walk((int) u32(base + hdr + 8), rows);
    }

    private Object[] record(int p, long rowid) {
        long[] hs = varint(p);
        int h = p + (int) hs[1];
        int end = p + (int) hs[0];
        List<Long> types = new ArrayList<>();
        while (h < end) {
            long[] t = varint(h);
            types.add(t[0]);
            h += (int) t[1];
        }
        Object[] r = new Object[types.size() + 1];
        r[0] = rowid;
        int d = end;
        for (int i = 0; i < types.size(); i++) {
            long t = types.get(i);
            int len = t >= 12 ? (int) ((t - 12) / 2) : new int[]{0, 1, 2, 3, 4, 6, 8, 8, 0, 0, 0, 0}[(int) t];
            if (t == 0) r[i + 1] = null;
            else if (t == 8) r[i + 1] = 0L;
            else if (t == 9) r[i + 1] = 1L;
            else if (t == 7) r[i + 1] = Double.longBitsToDouble(signed(d, 8));
            else if (t < 7) r[i + 1] = signed(d, len);
            else if (t % 2 == 1) r[i + 1] = new String(db, d, len, StandardCharsets.UTF_8);
            else r[i + 1] = null; // blob
            d += len;
        }
        return r;
    }

    private long signed(int p, int len) {
        long v = db[p]; // sign-extended first byte
        for (int i = 1; i < len; i++) v = (v << 8) | (db[p + i] & 0xff);
        return v;
    }

    private long[] varint(int p) {
        long v = 0;
        for (int i = 0; i < 9; i++) {
            int b = db[p + i] & 0xff;
            if (i == 8) return new long[]{(v << 8) | b, 9};
            v = (v << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) return new long[]{v, i + 1};
        }
        return new long[]{v, 9};
    }

    private int u16(int p) {
        return ((db[p] & 0xff) << 8) | (db[p + 1] & 0xff);
    }

    private long u32(int p) {
        return ((long) u16(p) << 16) | u16(p + 2);
    }
}
