/*
 * Part of the ERP server stand-in: sales, purchases and their returns, payments and receipts, the
 * look-up lists the billing screens load, and the bills' info reads and deletes.
 */
package erpserver;

import static erpserver.Ledger.PAYMENT;
import static erpserver.Ledger.PURCHASE;
import static erpserver.Ledger.PURCHASE_RETURN;
import static erpserver.Ledger.SALE;
import static erpserver.Ledger.SALE_RETURN;
import static erpserver.Ledger.id;
import static erpserver.Ledger.num;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class BillsApi {

    private static final List<String> NOT_COPIED = Arrays.asList("product_list", "date", "date_time", "ip_address",
            "latitude", "longitude", "master_id", "activity_id", "req_id", "auth");

    private BillsApi() {
    }

    static void register(ErpServer server) {
        server.on("user_make_sale", call -> make(call, "sales-data", SALE));
        server.on("user_make_sale_return", call -> make(call, "sales-data", SALE_RETURN));
        server.on("user_make_purchase", call -> make(call, "purchase-data", PURCHASE));
        server.on("user_make_purchase_return", call -> make(call, "purchase-data", PURCHASE_RETURN));
        server.on("user_get_sales_info", call -> info(call, "sales-info", "sales_master_id", SALE));
        server.on("user_get_sales_return_info", call -> info(call, "sales-info", "sales_master_id", SALE_RETURN));
        server.on("user_get_purchase_info", call -> info(call, "purchase-info", "purchase_master_id", PURCHASE));
        server.on("user_get_purchase_return_info", call -> info(call, "purchase-info", "purchase_master_id", PURCHASE_RETURN));
        server.on("user_delete_sales", call -> delete(call, "sales_master_id", SALE));
        server.on("user_delete_sales_return", call -> delete(call, "sales_master_id", SALE_RETURN));
        server.on("user_delete_purchase", call -> delete(call, "purchase_master_id", PURCHASE));
        server.on("user_delete_purchase_return", call -> delete(call, "purchase_master_id", PURCHASE_RETURN));
        server.on("user_delete_payment", call -> delete(call, "payment_id", PAYMENT));
        server.on("user_make_payment", BillsApi::makePayment);
        server.on("user_party_and_pay_method_list", BillsApi::partiesAndPayMethods);
        server.on("user_payment_method_and_type", call -> {
            JSONObject reply = Envelope.ok(parties(call.store));
            reply.put("values1", new JSONArray(call.store.rows("payment_types")));
            reply.put("values2", new JSONArray(call.store.rows("payment_methods")));
            return reply;
        });
        server.on("user_get_party_last_price", BillsApi::partyLastPrice);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject findMaster(Store store, String tableCode, String masterId) {
        for (JSONObject master : Ledger.masters(store)) {
            if (master.optString("table_code").equals(tableCode) && master.optString("master_id").equals(masterId)) {
                return master;
            }
        }
        return null;
    }

    /** A stored record as the client reads it: without its lines, with the party's live balance. */
    static JSONObject output(Store store, JSONObject master) throws Exception {
        JSONObject out = new JSONObject(master.toString());
        out.remove("product_list");
        out.put("party_current_balance", Ledger.partyBalance(store, id(master, "party_id")));
        return out;
    }

    /** A new record: its ids, the time it was added and who added it. */
    static JSONObject newMaster(Call call, String tableCode) throws Exception {
        JSONObject master = new JSONObject();
        long masterId = call.store.nextId("masters:" + tableCode);
        long activityId = call.store.nextId("activity");
        master.put("table_code", tableCode);
        master.put("master_id", String.valueOf(masterId));
        master.put("activity_id", activityId);
        master.put("req_id", "REQ" + activityId);
        master.put("activity_code", tableCode + "/" + masterId);
        master.put("added_date_time", now());
        master.put("added_user_id", call.auth.has("user_id") ? id(call.auth, "user_id") : 0);
        call.store.rows("masters").add(master);
        return master;
    }

    /** Party, payment method and author details that the receipts print. */
    static void describe(Store store, JSONObject master) throws Exception {
        JSONObject party = store.find("parties", "party_id", id(master, "party_id"));
        master.put("party_id", id(master, "party_id"));
        if (party != null) {
            for (String key : new String[]{"party_code", "party_name", "party_name_local", "party_type_id", "country_name",
                    "state_name", "location", "party_tax_no"}) {
                master.put(key, party.opt(key) == null ? "" : party.opt(key));
            }
        }
        master.put("party_type_id", id(master, "party_type_id")); // an integer field: never ""
        JSONObject method = store.find("payment_methods", "pay_method_id", id(master, "pay_method_id"));
        master.put("pay_method_id", id(master, "pay_method_id"));
        if (method != null) {
            master.put("pay_method_name", method.getString("pay_method_name"));
            master.put("pay_method_name_local", method.getString("pay_method_name_local"));
        }
        JSONObject user = store.find("users", "employee_id", master.optString("employee_id"));
        master.put("employee_id", id(master, "employee_id"));
        if (user != null) {
            master.put("employee_name_local", user.optString("employee_name_local"));
            master.put("employee_contact_no", user.optString("employee_contact_no"));
        }
        master.put("master_status", 1);
        master.put("is_synced", 1);
    }

    private static JSONObject make(Call call, String key, String tableCode) throws Exception {
        Store store = call.store;
        JSONObject data = call.data(key);
        boolean isReturn = SALE_RETURN.equals(tableCode) || PURCHASE_RETURN.equals(tableCode);
        JSONObject master = isReturn ? null : findMaster(store, tableCode, data.optString("master_id"));
        long partyId = id(data, "party_id");
        if (master != null) {
            master.put("master_status", 3); // left out of the balance before this bill
        }
        double balanceBefore = Ledger.partyBalance(store, partyId);
        if (master == null) {
            master = newMaster(call, tableCode);
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // whether a sale or purchase has been returned is the server's to say, not the edit's
            if (!NOT_COPIED.contains(k) && (isReturn || !k.equals("is_return") && !k.equals("return_type"))) {
                master.put(k, data.get(k));
            }
        }
        JSONArray lines = data.optJSONArray("product_list");
        master.put("product_list", lines == null ? new JSONArray() : lines);
        master.put("number_of_products", master.getJSONArray("product_list").length());
        master.put("maked_date", data.optString("date"));
        master.put("maked_date_time", data.optString("date_time", now()));
        master.put("party_balance", balanceBefore);
        master.put("is_skip", (int) num(data, "is_skip"));
        master.put("is_return", isReturn ? 1 : id(master, "is_return"));
        if (!isReturn) {
            master.put("returned_master_id", "");
            master.put("returned_invoice_no", "");
        }
        describe(store, master);
        if (isReturn) {
            linkReturn(store, master, tableCode);
        }
        billPayment(call, master);
        return Envelope.ok(output(store, master));
    }

    /** The original of a return: marked returned, and named on the return. */
    private static void linkReturn(Store store, JSONObject ret, String tableCode) throws Exception {
        String forward = SALE_RETURN.equals(tableCode) ? SALE : PURCHASE;
        JSONObject original = findMaster(store, forward, ret.optString("returned_master_id"));
        for (JSONObject master : Ledger.masters(store)) {
            if (original == null && master.optString("table_code").equals(forward)
                    && master.optString("invoice_no").equals(ret.optString("returned_invoice_no"))) {
                original = master;
            }
        }
        if (original == null) {
            ret.put("returned_master_id", "");
            ret.put("returned_invoice_no", "");
            return;
        }
        original.put("is_return", 1);
        original.put("return_type", ret.optString("return_type"));
        ret.put("returned_master_id", original.getString("master_id"));
        ret.put("returned_invoice_no", original.optString("invoice_no"));
    }

    private static JSONObject billPaymentOf(Store store, JSONObject bill) {
        for (JSONObject master : Ledger.masters(store)) {
            if (id(master, "is_bill_payment") == 1 && master.optString("parent_id").equals(bill.optString("master_id"))
                    && master.optString("parent_table_code").equals(bill.optString("table_code"))) {
                return master;
            }
        }
        return null;
    }

    /** What was paid at billing, kept as a payment or receipt record linked to the bill. */
    private static void billPayment(Call call, JSONObject bill) throws Exception {
        JSONObject payment = billPaymentOf(call.store, bill);
        double amount = num(bill, "payment_amount");
        if (amount <= 0) {
            if (payment != null) {
                payment.put("master_status", 3);
            }
            return;
        }
        if (payment == null) {
            payment = newMaster(call, PAYMENT);
            payment.put("is_bill_payment", 1);
        }
        String code = bill.getString("table_code");
        boolean moneyIn = SALE.equals(code) || PURCHASE_RETURN.equals(code);
        JSONObject type = call.store.find("payment_types", "pay_type_id", moneyIn ? 2 : 1);
        for (String key : new String[]{"party_id", "party_name", "pay_method_id", "pay_method_name", "employee_id", "employee_name",
                "admin_id", "branch_id", "currency_code", "maked_date", "maked_date_time", "invoice_no"}) {
            payment.put(key, bill.opt(key) == null ? "" : bill.opt(key));
        }
        payment.put("pay_type_id", type.getInt("pay_type_id"));
        payment.put("pay_type_name", type.getString("pay_type_name"));
        payment.put("pay_type_name_local", type.getString("pay_type_name_local"));
        payment.put("payment_amount", amount);
        payment.put("net_total", amount);
        parent(call.store, payment, bill);
        describe(call.store, payment);
        payment.put("party_balance", bill.opt("party_balance"));
        payment.put("balance_amount", Ledger.partyBalance(call.store, id(bill, "party_id")));
    }

    private static void parent(Store store, JSONObject payment, JSONObject bill) throws Exception {
        payment.put("parent_id", bill == null ? "0" : bill.getString("master_id"));
        payment.put("parent_table_code", bill == null ? "" : bill.getString("table_code"));
        payment.put("parent_invoice_no", bill == null ? "" : bill.optString("invoice_no"));
        payment.put("parent_req_id", bill == null ? "" : bill.optString("req_id"));
        payment.put("parent_maked_date_time", bill == null ? "" : bill.optString("maked_date_time"));
        payment.put("parent_payment_method_id", bill == null ? "" : bill.optString("pay_method_id"));
        payment.put("parent_net_total", bill == null ? "" : String.valueOf(num(bill, "net_total")));
        if (bill == null) {
            payment.put("parent_payment_amount", "");
            return;
        }
        double paid = num(bill, "payment_amount");
        for (JSONObject master : Ledger.masters(store)) {
            if (PAYMENT.equals(master.optString("table_code")) && id(master, "is_bill_payment") == 0
                    && master.optString("parent_id").equals(bill.getString("master_id"))
                    && master.optString("parent_table_code").equals(bill.getString("table_code"))) {
                paid += num(master, "payment_amount");
            }
        }
        payment.put("parent_payment_amount", String.valueOf(paid));
    }

    private static JSONObject makePayment(Call call) throws Exception {
        Store store = call.store;
        JSONObject data = call.data("payment-data");
        JSONObject payment = findMaster(store, PAYMENT, data.optString("payment_id"));
        if (id(data, "party_id") <= 0) {
            return Envelope.fail("Please choose a party");
        }
        JSONObject type = store.find("payment_types", "pay_type_id", id(data, "pay_type_id"));
        if (type == null) {
            return Envelope.fail("Please choose a payment type");
        }
        // a bill's own payment stays the bill's: its amount is what the bill counts as paid
        JSONObject paidBill = payment == null || id(payment, "is_bill_payment") == 0 ? null
                : findMaster(store, payment.optString("parent_table_code"), payment.optString("parent_id"));
        if (payment != null) {
            payment.put("master_status", 3); // left out of the balance before this payment
        }
        if (paidBill != null) {
            paidBill.put("payment_amount", 0);
        }
        double balanceBefore = Ledger.partyBalance(store, id(data, "party_id"));
        if (payment == null) {
            payment = newMaster(call, PAYMENT);
        }
        for (String key : new String[]{"party_id", "party_name", "currency_code", "note", "pay_method_id", "pay_method_name",
                "employee_id", "employee_name", "admin_id", "admin_name", "branch_id", "branch_name"}) {
            payment.put(key, data.opt(key) == null ? "" : data.opt(key));
        }
        payment.put("pay_type_id", type.getInt("pay_type_id"));
        payment.put("pay_type_name", type.getString("pay_type_name"));
        payment.put("pay_type_name_local", type.getString("pay_type_name_local"));
        payment.put("payment_amount", num(data, "payment_amount"));
        payment.put("net_total", num(data, "payment_amount"));
        payment.put("maked_date", data.optString("payment_date"));
        payment.put("maked_date_time", data.optString("payment_date_time", now()));
        payment.put("is_bill_payment", paidBill == null ? 0 : 1);
        JSONObject bill = paidBill;
        for (JSONObject master : Ledger.masters(store)) {
            if (paidBill == null && !PAYMENT.equals(master.optString("table_code")) && !data.optString("invoice_no").isEmpty()
                    && master.optString("invoice_no").equals(data.optString("invoice_no"))) {
                bill = master;
            }
        }
        if (paidBill != null) {
            paidBill.put("payment_amount", num(data, "payment_amount"));
        }
        payment.put("invoice_no", bill == null ? "" : bill.optString("invoice_no"));
        describe(store, payment);
        parent(store, payment, bill);
        payment.put("party_balance", balanceBefore);
        payment.put("balance_amount", Ledger.partyBalance(store, id(data, "party_id")));
        return Envelope.ok(output(store, payment));
    }

    private static JSONObject info(Call call, String key, String idKey, String tableCode) throws Exception {
        JSONObject master = findMaster(call.store, tableCode, call.data(key).optString(idKey));
        if (master == null) {
            return Envelope.fail("This record cannot be found");
        }
        JSONObject reply = Envelope.ok(master.getJSONArray("product_list"));
        reply.put("info", output(call.store, master));
        return reply;
    }

    private static JSONObject delete(Call call, String idKey, String tableCode) throws Exception {
        Store store = call.store;
        JSONObject master = findMaster(store, tableCode, call.data("entry-data").optString(idKey));
        if (master == null) {
            return Envelope.fail("This record cannot be found");
        }
        String returnCode = SALE.equals(tableCode) ? SALE_RETURN : PURCHASE.equals(tableCode) ? PURCHASE_RETURN : null;
        for (JSONObject other : Ledger.masters(store)) {
            if (returnCode != null && returnCode.equals(other.optString("table_code"))
                    && other.optString("returned_master_id").equals(master.getString("master_id"))) {
                return Envelope.fail("This bill has returns; delete its returns first");
            }
        }
        master.put("master_status", 3);
        JSONObject paidBill = id(master, "is_bill_payment") == 1
                ? findMaster(store, master.optString("parent_table_code"), master.optString("parent_id")) : null;
        if (paidBill != null) {
            paidBill.put("payment_amount", 0); // the bill is no longer paid
        }
        JSONObject payment = billPaymentOf(store, master);
        if (payment != null) {
            payment.put("master_status", 3);
        }
        if (SALE_RETURN.equals(tableCode) || PURCHASE_RETURN.equals(tableCode)) {
            unlinkReturn(store, master, SALE_RETURN.equals(tableCode) ? SALE : PURCHASE);
        }
        JSONObject reply = Envelope.ok(null);
        reply.put("errormessage", "Deleted successfully");
        return reply;
    }

    /** The original of a deleted return is no longer returned once none of its returns is left. */
    private static void unlinkReturn(Store store, JSONObject ret, String forward) throws Exception {
        JSONObject original = findMaster(store, forward, ret.optString("returned_master_id"));
        if (original == null) {
            return;
        }
        for (JSONObject other : Ledger.masters(store)) {
            if (other.optString("table_code").equals(ret.optString("table_code"))
                    && other.optString("returned_master_id").equals(original.optString("master_id"))) {
                return;
            }
        }
        original.put("is_return", 0);
        original.remove("return_type");
    }

    /** Active parties of both account types, with their live balances. */
    static JSONArray parties(Store store) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject party : store.rows("parties")) {
            if (id(party, "party_status") == 1) {
                rows.put(Ledger.partyRow(store, party));
            }
        }
        return rows;
    }

    private static JSONObject partiesAndPayMethods(Call call) throws Exception {
        Store store = call.store;
        JSONObject data = call.data("party-pay-data");
        JSONObject reply = Envelope.ok(parties(store));
        reply.put("values1", new JSONArray(store.rows("payment_methods")));
        String employeeId = data.optString("employee_id");
        JSONObject seed = new JSONObject(store.seed.getJSONObject("invoice_prefixes").toString());
        seed.put("invoice_no_id", 1);
        seed.put("branch_id", data.optString("branch_id"));
        seed.put("employee_id", employeeId);
        for (String table : new String[]{"sales", "sales_return", "purchase", "purchase_return", "stock_transfer", "expense", "capital"}) {
            seed.put(table + "_invoice_no", String.valueOf(Ledger.nextInvoiceNo(store, seed.getString(table + "_prefix_text"), employeeId)));
        }
        reply.put("values2", new JSONArray().put(seed));
        return reply;
    }

    /** The price each product last had in the party's bills of the asked kind. */
    private static JSONObject partyLastPrice(Call call) throws Exception {
        JSONObject filter = call.data("filter");
        JSONObject prices = new JSONObject();
        for (JSONObject master : Ledger.masters(call.store)) {
            if (id(master, "party_id") == id(filter, "party_id") && master.optString("table_code").equals(filter.optString("table_code"))) {
                JSONArray lines = master.getJSONArray("product_list");
                for (int i = 0; i < lines.length(); i++) {
                    prices.put(lines.getJSONObject(i).optString("product_id"), num(lines.getJSONObject(i), "unit_amt"));
                }
            }
        }
        JSONArray rows = new JSONArray();
        Iterator<String> ids = prices.keys();
        while (ids.hasNext()) {
            String productId = ids.next();
            rows.put(new JSONObject().put("product_id", productId).put("party_price", prices.get(productId)));
        }
        return Envelope.list(rows);
    }
}
