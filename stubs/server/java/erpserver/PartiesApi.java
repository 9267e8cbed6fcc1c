/*
 * Part of the ERP server stand-in: party types, parties, and the country, state and party filter
 * look-up lists of the party form.
 */
package erpserver;

import static erpserver.Ledger.id;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class PartiesApi {

    /** Party fields stored as posted (the rest are renamed, computed or ignored). */
    private static final String[] PARTY_KEYS = {"party_name", "party_name_local", "party_code", "contact_person", "contact_no",
            "whatsapp_no", "email", "license_no", "location", "currency_code", "country_code", "account_type_name",
            "party_type_id", "country_id", "country_name", "state_id", "state_name"};

    private PartiesApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_party_types_list", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject type : Ledger.active(call.store, "party_types", "party_type_status")) {
                rows.put(type);
            }
            return Envelope.list(rows);
        });
        server.on("user_add_edit_party_types", PartiesApi::addEditPartyType);
        server.on("user_change_party_type_status", call ->
                changeStatus(call, "party-type-data", "party_types", "party_type_id", "party_type_status"));
        server.on("user_get_party_filter_lists", call -> {
            JSONArray types = new JSONArray();
            for (JSONObject type : call.store.rows("party_types")) {
                if (id(type, "party_type_status") == 1) {
                    types.put(new JSONObject().put("party_type_id", id(type, "party_type_id"))
                            .put("party_type_name", type.optString("party_type_name")));
                }
            }
            JSONObject reply = Envelope.ok(types);
            reply.put("values1", new JSONArray(call.store.rows("countries")));
            reply.put("values2", new JSONArray()
                    .put(new JSONObject().put("account_type_id", 1).put("account_type_name", "Supplier"))
                    .put(new JSONObject().put("account_type_id", 2).put("account_type_name", "Customer")));
            return reply;
        });
        server.on("user_get_country_list", call -> Envelope.list(new JSONArray(call.store.rows("countries"))));
        server.on("user_get_state_list", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject state : call.store.rows("states")) {
                if (id(state, "country_id") == id(call.data("state-data"), "country_id")) {
                    rows.put(state);
                }
            }
            return Envelope.list(rows);
        });
        server.on("user_get_party_list", PartiesApi::partyList);
        server.on("user_add_edit_party", PartiesApi::addEditParty);
        server.on("user_change_party_status", call ->
                changeStatus(call, "party-data", "parties", "party_id", "party_status"));
    }

    private static JSONObject addEditPartyType(Call call) throws Exception {
        JSONObject data = call.data("party-type-data");
        if (data.optString("party_type_name").trim().isEmpty()) {
            return Envelope.fail("Party type name is required");
        }
        JSONObject type = edited(call.store, "party_types", "party_type_id", data, "party_type_status");
        if (type == null) {
            return Envelope.fail("Party type not found");
        }
        type.put("party_type_name", data.getString("party_type_name"));
        if (data.has("party_type_name_local")) {
            type.put("party_type_name_local", data.getString("party_type_name_local"));
        }
        if (data.has("party_type_image")) {
            type.put("party_type_image", ProductsApi.saveImage(call.store, data.getString("party_type_image"), "party_type"));
        }
        return Envelope.ok(type);
    }

    private static JSONObject partyList(Call call) throws Exception {
        JSONObject data = call.data("party-data");
        List<JSONObject> parties = Ledger.active(call.store, "parties", "party_status");
        parties.sort((a, b) -> a.optString("party_name").compareToIgnoreCase(b.optString("party_name")));
        JSONArray rows = new JSONArray();
        for (JSONObject party : parties) {
            if ((id(data, "status") <= 0 || id(party, "party_status") == id(data, "status"))
                    && (id(data, "account_type_id") <= 0 || id(party, "account_type") == id(data, "account_type_id"))) {
                rows.put(Ledger.partyRow(call.store, party));
            }
        }
        return Envelope.list(rows);
    }

    private static JSONObject addEditParty(Call call) throws Exception {
        JSONObject data = call.data("party-data");
        long accountType = id(data, "account_type_id");
        if (data.optString("party_name").trim().isEmpty()) {
            return Envelope.fail("Party name is required");
        }
        if (accountType != 1 && accountType != 2) {
            return Envelope.fail("Account type is required");
        }
        boolean added = !data.has("party_id");
        JSONObject party = edited(call.store, "parties", "party_id", data, "party_status");
        if (party == null) {
            return Envelope.fail("Party not found");
        }
        if (added) {
            // The balance is the opening one only when the party is made: the edit form re-sends the
            // current balance, which already holds the bills.
            party.put("opening_balance", Ledger.num(data, "balance_amount"));
            party.put("activity_id", call.store.nextId("activity"));
            for (String key : new String[]{"party_type_id", "country_id", "state_id"}) {
                party.put(key, 0);
            }
            party.put("latitude", data.optString("latitude"));
            party.put("longitude", data.optString("longitude"));
        }
        for (String key : PARTY_KEYS) {
            if (data.has(key)) {
                party.put(key, key.endsWith("_id") ? id(data, key) : data.get(key));
            }
        }
        party.put("account_type", accountType);
        party.put("party_tax_no", data.optString("tax_no"));
        if (data.has("party_type")) {
            party.put("party_type_name", data.getString("party_type"));
        }
        if (data.has("party_image")) {
            party.put("party_image", ProductsApi.saveImage(call.store, data.getString("party_image"), "party"));
        }
        return Envelope.ok(Ledger.partyRow(call.store, party));
    }

    /** The row named by the posted id, or a new active row with the next id when none is posted. */
    private static JSONObject edited(Store store, String table, String idKey, JSONObject data, String statusKey) throws Exception {
        if (data.has(idKey)) {
            JSONObject row = store.find(table, idKey, id(data, idKey));
            return row == null || id(row, statusKey) == 3 ? null : row;
        }
        JSONObject row = new JSONObject();
        row.put(idKey, store.nextId(table));
        row.put(statusKey, 1);
        store.rows(table).add(row);
        return row;
    }

    /** Sets status 1 (active), 2 (blocked) or 3 (deleted) of a stored row. */
    private static JSONObject changeStatus(Call call, String key, String table, String idKey, String statusKey) throws Exception {
        JSONObject data = call.data(key);
        long status = id(data, "status");
        JSONObject row = call.store.find(table, idKey, id(data, idKey));
        if (row == null || id(row, statusKey) == 3) {
            return Envelope.fail("Record not found");
        }
        if (status < 1 || status > 3) {
            return Envelope.fail("Invalid status");
        }
        row.put(statusKey, status);
        return Envelope.ok(null);
    }
}
