/*
 * Part of the ERP server stand-in: capital entries, kept as CA020 master records in "masters" —
 * the form's payment methods, add and edit, the list over a date range (the request names no
 * branch: the caller's is used) and delete.
 */
package erpserver;

import static erpserver.Ledger.CAPITAL;

import org.json.JSONArray;
import org.json.JSONObject;

final class CapitalApi {

    private CapitalApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_capital_filter_list", call -> Envelope.list(ExpensesApi.payMethods(call.store)));
        server.on("user_add_edit_capital", CapitalApi::addEdit);
        server.on("user_get_capital_list", call -> {
            JSONArray values = new JSONArray();
            for (JSONObject capital : ExpensesApi.entries(call, CAPITAL, call.data("capital-data"))) {
                values.put(ExpensesApi.row(call.store, capital));
            }
            return Envelope.list(values);
        });
        server.on("user_delete_capital", call -> ExpensesApi.delete(call, CAPITAL, call.data("capital-data").optString("capital_id")));
    }

    private static JSONObject addEdit(Call call) throws Exception {
        JSONObject data = call.data("capital-data");
        JSONObject capital = data.has("capital_id") ? BillsApi.findMaster(call.store, CAPITAL, data.optString("capital_id"))
                : BillsApi.newMaster(call, CAPITAL);
        if (capital == null) {
            return Envelope.fail("This capital entry cannot be found");
        }
        ExpensesApi.fill(call, capital, data);
        return Envelope.ok(ExpensesApi.row(call.store, capital));
    }
}
