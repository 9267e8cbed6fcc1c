/*
 * Part of the ERP server stand-in: the reports, computed from the stored records — the bill and
 * payment lists over a date range, profit and loss sums, stock and price-change (batch) lists.
 */
package erpserver;

import static erpserver.Ledger.CAPITAL;
import static erpserver.Ledger.EXPENSE;
import static erpserver.Ledger.PAYMENT;
import static erpserver.Ledger.PURCHASE;
import static erpserver.Ledger.PURCHASE_RETURN;
import static erpserver.Ledger.SALE;
import static erpserver.Ledger.SALE_RETURN;
import static erpserver.Ledger.id;
import static erpserver.Ledger.num;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ReportsApi {

    private ReportsApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_sales_report", call -> documents(call, "sales-data", SALE, SALE_RETURN));
        server.on("user_get_sales_return_report", call -> documents(call, "sales-data", SALE_RETURN, null));
        server.on("user_get_purchase_report", call -> documents(call, "purchase-data", PURCHASE, PURCHASE_RETURN));
        server.on("user_get_purchase_return_report", call -> documents(call, "purchase-data", PURCHASE_RETURN, null));
        server.on("user_get_payment_report", call -> documents(call, "payment-data", PAYMENT, null));
        server.on("user_get_profit_and_lose_report", ReportsApi::profitAndLoss);
        server.on("user_get_product_stock_expiry_report", ReportsApi::stock);
        server.on("user_get_products_batch_report", ReportsApi::batches);
    }

    /** Is the record's date inside the asked range (both ends included, either end optional)? */
    static boolean inRange(JSONObject master, JSONObject filter) {
        String date = master.optString("maked_date");
        String start = Ledger.isoDate(filter.optString("start_date"));
        String end = Ledger.isoDate(filter.optString("end_date"));
        return (start.isEmpty() || date.compareTo(start) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0);
    }

    /** The stored records of the given tables in the filter's range, by its user and party. */
    static List<JSONObject> select(Store store, JSONObject filter, List<String> tableCodes) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject master : Ledger.masters(store)) {
            if (tableCodes.contains(master.optString("table_code")) && inRange(master, filter)
                    && (id(filter, "added_user_id") <= 0 || id(master, "added_user_id") == id(filter, "added_user_id"))
                    && (id(filter, "party_id") <= 0 || id(master, "party_id") == id(filter, "party_id"))
                    && (id(filter, "avoid_skip_invoice") != 1 || id(master, "is_skip") != 1)) {
                rows.add(master);
            }
        }
        return rows;
    }

    private static JSONObject documents(Call call, String key, String tableCode, String returnCode) throws Exception {
        JSONObject filter = call.data(key);
        List<String> codes = new ArrayList<>(Arrays.asList(tableCode));
        if (returnCode != null && filter.has("avoid_return_invoice") && id(filter, "avoid_return_invoice") == 0) {
            codes.add(returnCode);
        }
        List<JSONObject> rows = select(call.store, filter, codes);
        boolean ascending = "asc".equalsIgnoreCase(filter.optString("order_by"));
        rows.sort((a, b) -> {
            int order = a.optString("maked_date_time").compareTo(b.optString("maked_date_time"));
            order = order != 0 ? order : Long.compare(id(a, "activity_id"), id(b, "activity_id"));
            return ascending ? order : -order;
        });
        JSONArray values = new JSONArray();
        for (JSONObject row : rows) {
            values.put(BillsApi.output(call.store, row));
        }
        return Envelope.list(values);
    }

    private static JSONObject profitAndLoss(Call call) throws Exception {
        JSONObject filter = call.data("filter");
        JSONObject sums = new JSONObject();
        String[][] totals = {{"sales", SALE}, {"sales_return", SALE_RETURN}, {"purchase", PURCHASE}, {"purchase_return", PURCHASE_RETURN}};
        for (String[] total : totals) {
            double net = 0, tax = 0;
            for (JSONObject master : select(call.store, filter, Arrays.asList(total[1]))) {
                net += num(master, "net_total");
                tax += num(master, "tax_total");
            }
            sums.put(total[0], new JSONObject().put("net_total", net).put("tax_total", tax));
        }
        double payment = 0, receipt = 0, expense = 0, capital = 0;
        for (JSONObject master : select(call.store, filter, Arrays.asList(PAYMENT, EXPENSE, CAPITAL))) {
            String code = master.optString("table_code");
            if (PAYMENT.equals(code) && id(master, "pay_type_id") == 1) {
                payment += num(master, "payment_amount");
            } else if (PAYMENT.equals(code)) {
                receipt += num(master, "payment_amount");
            } else if (EXPENSE.equals(code)) {
                expense += num(master, "amount");
            } else {
                capital += num(master, "amount");
            }
        }
        sums.put("payment", new JSONObject().put("amount", payment));
        sums.put("receipt", new JSONObject().put("amount", receipt));
        sums.put("expense", new JSONObject().put("amount", expense));
        sums.put("capital", new JSONObject().put("amount", capital));
        return Envelope.ok(sums);
    }

    /** Every product of the branch with its current stock, whatever it is. */
    private static JSONObject stock(Call call) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject product : Ledger.active(call.store, "products", "product_status")) {
            JSONObject row = new JSONObject(product.toString());
            row.put("stock_user_wise", Ledger.stock(call.store, product));
            row.remove("multi_units");
            rows.put(row);
        }
        return Envelope.list(rows);
    }

    /** Keeps a product's price change for the batch report: the old price as mrp, the new one as price. */
    static void priceChanged(Store store, JSONObject product, double before, double after) throws Exception {
        if (before != after) {
            String now = BillsApi.now();
            store.rows("product_batches").add(new JSONObject().put("product_batch_id", store.nextId("product_batches"))
                    .put("product_id", product.getLong("product_id")).put("product_name", product.optString("product_name"))
                    .put("mrp", before).put("price", after).put("added_date_time", now).put("updated_date_time", now));
        }
    }

    /** The price changes of the products in the range. */
    private static JSONObject batches(Call call) throws Exception {
        JSONObject filter = call.data("filter");
        JSONArray rows = new JSONArray();
        for (JSONObject batch : call.store.rows("product_batches")) {
            String date = batch.optString("updated_date_time");
            String start = Ledger.isoDate(filter.optString("start_date"));
            String end = Ledger.isoDate(filter.optString("end_date"));
            if ((id(filter, "product_id") <= 0 || id(batch, "product_id") == id(filter, "product_id"))
                    && (start.isEmpty() || date.compareTo(start) >= 0) && (end.isEmpty() || date.substring(0, 10).compareTo(end) <= 0)) {
                rows.put(batch);
            }
        }
        return Envelope.list(rows);
    }
}
