/*
 * Part of the ERP server stand-in: the figures computed from stored records — stock of a product,
 * balance of a party, next invoice numbers — and the value parsing every endpoint shares.
 * Bills, returns and payments live in the "masters" table as master records (table_code SL007,
 * SL007R, PR006, PR006R, CL005, EXA017, CA020), a bill's lines under its "product_list".
 */
package erpserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Ledger {
    public static final String SALE = "SL007", SALE_RETURN = "SL007R", PURCHASE = "PR006", PURCHASE_RETURN = "PR006R",
            PAYMENT = "CL005", EXPENSE = "EXA017", CAPITAL = "CA020";

    private Ledger() {
    }

    /** A number sent as a number, a numeric string, a boolean or nothing. */
    public static double num(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long id(JSONObject o, String key) {
        return (long) num(o, key);
    }

    /** Stored records that are not deleted (status 3). */
    public static List<JSONObject> active(Store store, String table, String statusKey) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.rows(table)) {
            if (id(row, statusKey) != 3) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static List<JSONObject> masters(Store store) {
        return active(store, "masters", "master_status");
    }

    /** +1 where a bill adds to stock, -1 where it takes from it. */
    static int stockSign(String tableCode) {
        return SALE_RETURN.equals(tableCode) || PURCHASE.equals(tableCode) ? 1
                : SALE.equals(tableCode) || PURCHASE_RETURN.equals(tableCode) ? -1 : 0;
    }

    /** Stock moved by the stored bills: quantity x pieces per line. */
    public static double stockMoved(Store store, long productId) {
        double moved = 0;
        for (JSONObject master : masters(store)) {
            int sign = stockSign(master.optString("table_code"));
            JSONArray lines = master.optJSONArray("product_list");
            for (int i = 0; sign != 0 && lines != null && i < lines.length(); i++) {
                JSONObject line = lines.optJSONObject(i);
                if (id(line, "product_id") == productId) {
                    double pieces = num(line, "pieces_count");
                    moved += sign * num(line, "quantity") * (pieces == 0 ? 1 : pieces);
                }
            }
        }
        return moved;
    }

    /** Current stock: the opening stock plus what the bills moved. */
    public static double stock(Store store, JSONObject product) {
        return num(product, "opening_stock") + stockMoved(store, id(product, "product_id"));
    }

    /**
     * Balance of a party: its opening balance, plus (net - paid) of its sales and purchases, less
     * that of its returns, moved by the payments and receipts made outside a bill.
     */
    public static double partyBalance(Store store, long partyId) {
        JSONObject party = store.find("parties", "party_id", partyId);
        if (party == null) {
            return 0;
        }
        double balance = num(party, "opening_balance");
        boolean supplier = id(party, "account_type") == 1;
        for (JSONObject master : masters(store)) {
            if (id(master, "party_id") != partyId) {
                continue;
            }
            String code = master.optString("table_code");
            double unpaid = num(master, "net_total") - num(master, "payment_amount");
            if (SALE.equals(code) || PURCHASE.equals(code)) {
                balance += unpaid;
            } else if (SALE_RETURN.equals(code) || PURCHASE_RETURN.equals(code)) {
                balance -= unpaid;
            } else if (PAYMENT.equals(code) && id(master, "is_bill_payment") == 0) {
                boolean payment = id(master, "pay_type_id") == 1;
                balance += (payment ^ supplier ? 1 : -1) * num(master, "payment_amount");
            }
        }
        return balance;
    }

    /** Next number of a table's invoices for an employee: 1 + the highest one stored. */
    static long nextInvoiceNo(Store store, String prefix, String employeeId) {
        String start = prefix + "/" + employeeId + "/";
        long max = 0;
        for (JSONObject master : store.rows("masters")) {
            String no = master.optString("invoice_no");
            if (no.startsWith(start)) {
                try {
                    max = Math.max(max, Long.parseLong(no.substring(start.length())));
                } catch (NumberFormatException ignored) {
                    // not one of the numbered invoices
                }
            }
        }
        return max + 1;
    }

    /** Dates come as yyyy-MM-dd, and from the tax report as dd-MM-yyyy. */
    static String isoDate(String date) {
        if (date != null && date.matches("\\d{2}-\\d{2}-\\d{4}.*")) {
            return date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
        }
        return date == null ? "" : date;
    }

    /** A party as the lists send it: the stored row with its live balance. */
    public static JSONObject partyRow(Store store, JSONObject party) throws Exception {
        JSONObject row = new JSONObject(party.toString());
        row.put("balance_amount", partyBalance(store, id(party, "party_id")));
        return row;
    }
}
