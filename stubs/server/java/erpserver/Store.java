/*
 * Part of the ERP server stand-in: the records it keeps in memory, seeded from erp-seed.json.
 */
package erpserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class Store {
    final JSONObject seed;
    final Map<String, JSONObject> tokens = new HashMap<>();
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    private Store(JSONObject seed) {
        this.seed = seed;
    }

    static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/erp-seed.json")) {
            String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            Store store = new Store(new JSONObject(text));
            for (String table : new String[]{"users", "payment_methods", "payment_types", "countries", "states"}) {
                JSONArray rows = store.seed.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    store.rows(table).add(rows.getJSONObject(i));
                }
            }
            // The seeded logins are the branch's employees too, under their own user ids.
            for (JSONObject user : store.rows("users")) {
                store.rows("employees").add(new JSONObject(user, new String[]{"employee_id", "user_id", "employee_code",
                        "employee_name", "employee_name_local", "employee_contact_no", "employee_whatsapp_no",
                        "employee_email", "employee_location", "employee_address"}).put("employee_status", 1)
                        .put("admin_id", store.seed.getJSONObject("admin").get("admin_id"))
                        .put("branch_id", store.seed.getJSONObject("branch").get("branch_id")));
            }
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("erp-seed.json could not be read", e);
        }
    }

    public List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    public JSONObject find(String table, String idKey, Object id) {
        for (JSONObject row : rows(table)) {
            if (row.optString(idKey).equals(String.valueOf(id))) {
                return row;
            }
        }
        return null;
    }

    long nextId(String table) {
        long next = ids.containsKey(table) ? ids.get(table) + 1 : rows(table).size() + 1;
        ids.put(table, next);
        return next;
    }

    byte[] file(String path) {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (path.endsWith("/" + file.getKey())) {
                return file.getValue();
            }
        }
        return null;
    }

    /** The profile ("master data") of a user: the user's row over the branch, admin and settings. */
    JSONObject profile(JSONObject user) throws Exception {
        JSONObject profile = new JSONObject();
        for (String part : new String[]{"admin", "branch", "settings"}) {
            copy(seed.getJSONObject(part), profile);
        }
        copy(user, profile);
        profile.remove("password");
        String username = user.getString("username");
        profile.put("domain", username.substring(username.lastIndexOf('@') + 1));
        return profile;
    }

    static void copy(JSONObject from, JSONObject to) throws Exception {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
