/*
 * Part of the ERP server stand-in: the home screens' reads — the activity feed, bookmarked records,
 * counts — and the signed-in user's profile and password.
 */
package erpserver;

import static erpserver.Ledger.id;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class HomeApi {

    private static final List<String> FEED = Arrays.asList(Ledger.PURCHASE, Ledger.PURCHASE_RETURN, Ledger.SALE,
            Ledger.SALE_RETURN, Ledger.PAYMENT, Ledger.EXPENSE, Ledger.CAPITAL);

    private HomeApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_all_activity", HomeApi::allActivity);
        server.on("user_get_all_bookmarks_by_local_data", HomeApi::bookmarks);
        server.on("user_get_counts", call -> Envelope.ok(new JSONObject()
                .put("total_products", Ledger.active(call.store, "products", "product_status").size())
                .put("total_parties", Ledger.active(call.store, "parties", "party_status").size())
                .put("total_employees", Ledger.active(call.store, "employees", "employee_status").size())));
        server.on("user_update_profile", HomeApi::updateProfile);
        server.on("user_change_password", call -> {
            JSONObject user = user(call);
            JSONObject data = call.data("user-data");
            if (user == null || !user.getString("password").equals(data.optString("old_password"))) {
                return Envelope.fail("The old password is not correct");
            }
            user.put("password", data.optString("new_password"));
            return Envelope.ok(null);
        });
    }

    /** The signed-in user: by the session's token, else by the user id the auth block names. */
    static JSONObject user(Call call) {
        JSONObject user = call.store.tokens.get(call.auth.optString("access_token"));
        return user != null ? user : call.store.find("users", "user_id", call.auth.optString("user_id"));
    }

    /** The branch's bills, payments, expenses and capital entries of the range, newest first. */
    private static JSONObject allActivity(Call call) throws Exception {
        JSONObject user = user(call);
        List<JSONObject> rows = ReportsApi.select(call.store, call.data("filter-data"), FEED);
        if (user != null && "3".equals(user.optString("user_type"))) {
            rows.removeIf(row -> id(row, "added_user_id") != id(user, "user_id"));
        }
        rows.sort((a, b) -> {
            int order = b.optString("maked_date_time").compareTo(a.optString("maked_date_time"));
            return order != 0 ? order : Long.compare(id(b, "activity_id"), id(a, "activity_id"));
        });
        JSONArray values = new JSONArray();
        for (JSONObject row : rows) {
            values.put(BillsApi.output(call.store, row));
        }
        JSONObject reply = Envelope.ok(values);
        if (user != null) {
            reply.put("values1", call.store.profile(user));
        }
        return reply;
    }

    private static JSONObject bookmarks(Call call) throws Exception {
        JSONArray asked = call.data("filter").optJSONArray("bookmark_list");
        JSONArray values = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject mark = asked.getJSONObject(i);
            for (JSONObject master : Ledger.masters(call.store)) {
                if (id(master, "activity_id") == id(mark, "activity_id")
                        || (master.optString("master_id").equals(mark.optString("master_id"))
                        && master.optString("table_code").equals(mark.optString("table_code")))) {
                    values.put(BillsApi.output(call.store, master));
                    break;
                }
            }
        }
        return Envelope.list(values);
    }

    private static JSONObject updateProfile(Call call) throws Exception {
        JSONObject user = user(call);
        if (user == null) {
            return Envelope.fail("This user cannot be found");
        }
        JSONObject data = call.data("profile-data");
        for (String key : new String[]{"employee_name", "employee_contact_no", "employee_whatsapp_no", "employee_location",
                "employee_address", "employee_email"}) {
            if (data.has(key)) {
                user.put(key, data.get(key));
            }
        }
        return Envelope.ok(call.store.profile(user));
    }
}
