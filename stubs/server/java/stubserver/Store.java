// Stand-in for the app's web service: the server's in-memory store, kept as JSON in the data
// directory, plus the catalogue data shipped in stubs/server/data.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Holds every record as plain JSON-like maps and lists, so the answers keep the exact key names
 * the app's response classes read. All access goes through the server's single lock.
 */
public class Store {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Mutable record tables, saved to store.json after each change. */
    static final String[] TABLES = {"users", "passwords", "sessions", "accounts", "charges", "orders",
            "invites", "appointments", "opinions", "withdrawals", "trades", "payorders", "weixin", "deblocks"};

    final File dataDir;
    final File catalogueDir;
    private final File file;
    private Map<String, Object> state;
    private final Map<String, Object> catalogue = new LinkedHashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public Store(File dataDir, File catalogueDir) throws IOException {
        this.dataDir = dataDir;
        this.catalogueDir = catalogueDir;
        dataDir.mkdirs();
        file = new File(dataDir, "store.json");
        state = file.exists() ? MAPPER.readValue(file, LinkedHashMap.class) : new LinkedHashMap<String, Object>();
        for (String t : TABLES) {
            if (!state.containsKey(t)) {
                state.put(t, new LinkedHashMap<String, Object>());
            }
        }
        if (!state.containsKey("seq")) {
            state.put("seq", 0);
        }
        File[] files = catalogueDir.listFiles();
        if (files == null) {
            throw new IOException("no catalogue data in " + catalogueDir);
        }
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                catalogue.put(f.getName().substring(0, f.getName().length() - 5), MAPPER.readValue(f, Object.class));
            }
        }
    }

    /** A table of records keyed by id. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> table(String name) {
        return (Map<String, Map<String, Object>>) state.get(name);
    }

    /** A shipped data file (stubs/server/data/NAME.json). */
    public Object data(String name) {
        return catalogue.get(name);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> dataMap(String name) {
        return (Map<String, Object>) catalogue.get(name);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> dataList(String name) {
        Object o = catalogue.get(name);
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    /** A fresh id: prefix plus a number that never repeats in this data directory. */
    public String nextId(String prefix) {
        long n = ((Number) state.get("seq")).longValue() + 1;
        state.put("seq", n);
        return prefix + n;
    }

    public void save() throws IOException {
        File tmp = new File(dataDir, "store.json.tmp");
        MAPPER.writeValue(tmp, state);
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        }
    }
}
