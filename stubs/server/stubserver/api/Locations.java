package stubserver.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * Names for the location ids the app sends (country, state, city). The app picks them from its
 * bundled SQLite database (res/raw/bustr, a zip holding one SQLite file), so the server reads the
 * same file: its country(id, name, iso), state(id, name, country_id) and city(id, name, state_id,
 * lat, lon) tables; a position is placed in its nearest city. The file is found through the system
 * property api.locations or under src/main/res/raw/ of the working directory. Without it, location
 * objects carry the id only. The file is read with the SQLite JDBC driver.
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

    /** The id of the city nearest to the position, or null when no city has coordinates. */
    String nearestCity(double lat, double lon) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, String> city : tables.getOrDefault("city", Map.of()).values()) {
            if (city.get("lat") == null || city.get("lon") == null) continue;
            double dLat = Double.parseDouble(city.get("lat")) - lat;
            double dLon = (Double.parseDouble(city.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city.get("id");
            }
        }
        return best;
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

    private void read(byte[] data) throws IOException {
        // The SQLite JDBC driver opens the unzipped copy; each table is read once into memory.
        File copy = File.createTempFile("bustr", ".db");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + copy.getPath())) {
            for (String name : new String[]{"country", "state", "city"}) {
                Map<String, Map<String, String>> t = new HashMap<>();
                try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + name)) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, String> row = new HashMap<>();
                        for (int i = 1; i <= md.getColumnCount(); i++)
                            row.put(md.getColumnName(i).toLowerCase(), rs.getString(i));
                        t.put(row.get("id"), row);
                    }
                }
                tables.put(name, t);
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
