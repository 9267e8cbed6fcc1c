/*
 * Part of the ERP server stand-in: expense categories (table "expense_categories", status
 * expense_category_status), the expense form's look-up lists, and expenses, kept as EXA017 master
 * records in "masters" — listed one by one or summed per category over a date range, edited and
 * deleted. The list helpers here also serve the capital entries (CapitalApi).
 */
package erpserver;

import static erpserver.Ledger.EXPENSE;
import static erpserver.Ledger.id;
import static erpserver.Ledger.num;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ExpensesApi {

    static final String CATEGORIES = "expense_categories", CATEGORY_ID = "expense_category_id",
            CATEGORY_STATUS = "expense_category_status";
    /** Keys an expense or capital entry keeps as posted. */
    private static final String[] KEPT = {"party_id", "party_name", "employee_id", "employee_name", "admin_id", "admin_name",
            "branch_id", "branch_name", "currency_code", "note", "pay_method_id", "pay_method_name"};

    private ExpensesApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_expense_category_list",
                call -> Envelope.list(new JSONArray(Ledger.active(call.store, CATEGORIES, CATEGORY_STATUS))));
        server.on("user_add_edit_expense_category", ExpensesApi::addEditCategory);
        server.on("user_change_expense_category_status", ExpensesApi::changeCategoryStatus);
        server.on("user_get_expense_filter_list", ExpensesApi::filterLists);
        server.on("user_add_edit_expense", ExpensesApi::addEdit);
        server.on("user_get_expense_list", ExpensesApi::list);
        server.on("user_delete_expense", call -> delete(call, EXPENSE, call.data("entry-data").optString("expense_id")));
    }

    /** A category that is not deleted, by its name (any case). */
    private static JSONObject categoryNamed(Store store, String name) {
        for (JSONObject category : Ledger.active(store, CATEGORIES, CATEGORY_STATUS)) {
            if (category.optString("expense_category_name").equalsIgnoreCase(name)) {
                return category;
            }
        }
        return null;
    }

    private static JSONObject newCategory(Store store, String name) throws Exception {
        JSONObject category = new JSONObject().put(CATEGORY_ID, store.nextId(CATEGORIES)).put("expense_category_name", name)
                .put("expense_category_name_local", "").put("expense_category_image", "").put(CATEGORY_STATUS, 1);
        store.rows(CATEGORIES).add(category);
        return category;
    }

    private static JSONObject addEditCategory(Call call) throws Exception {
        Store store = call.store;
        JSONObject data = call.data("category-data");
        String name = data.optString("category_name").trim();
        if (name.isEmpty()) {
            return Envelope.fail("The category name is required");
        }
        JSONObject category = data.has("category_id") ? store.find(CATEGORIES, CATEGORY_ID, id(data, "category_id")) : null;
        if (data.has("category_id") && (category == null || id(category, CATEGORY_STATUS) == 3)) {
            return Envelope.fail("This category cannot be found");
        }
        JSONObject same = categoryNamed(store, name);
        if (same != null && same != category) {
            return Envelope.fail("A category with this name already exists");
        }
        if (category == null) {
            category = newCategory(store, name);
        }
        category.put("expense_category_name", name);
        category.put("expense_category_name_local", data.optString("category_name_local"));
        if (data.has("category_image")) {
            String path = "uploads/expense_category_" + store.nextId("images") + ".jpg";
            store.files.put(path, Base64.getMimeDecoder().decode(data.getString("category_image")));
            category.put("expense_category_image", path);
        }
        return Envelope.ok(null);
    }

    /** 1 active, 2 blocked, 3 deleted. */
    private static JSONObject changeCategoryStatus(Call call) throws Exception {
        JSONObject data = call.data("category-data");
        JSONObject category = call.store.find(CATEGORIES, CATEGORY_ID, id(data, "category_id"));
        long status = id(data, "status");
        if (category == null || id(category, CATEGORY_STATUS) == 3) {
            return Envelope.fail("This category cannot be found");
        }
        if (status < 1 || status > 3) {
            return Envelope.fail("Unknown status");
        }
        category.put(CATEGORY_STATUS, status);
        return Envelope.ok(null);
    }

    /** Active payment methods. */
    static JSONArray payMethods(Store store) {
        JSONArray rows = new JSONArray();
        for (JSONObject method : store.rows("payment_methods")) {
            if (id(method, "pay_method_status") == 1) {
                rows.put(method);
            }
        }
        return rows;
    }

    /** Active categories, parties, employees (login users not blocked or deleted) and payment methods. */
    private static JSONObject filterLists(Call call) throws Exception {
        Store store = call.store;
        JSONArray categories = new JSONArray();
        for (JSONObject category : store.rows(CATEGORIES)) {
            if (id(category, CATEGORY_STATUS) == 1) {
                categories.put(new JSONObject().put(CATEGORY_ID, id(category, CATEGORY_ID))
                        .put("expense_category_name", category.getString("expense_category_name")));
            }
        }
        JSONArray employees = new JSONArray();
        for (JSONObject user : store.rows("users")) {
            if (id(user, "status") != 2 && id(user, "status") != 3) {
                employees.put(new JSONObject().put("employee_id", id(user, "employee_id")).put("employee_name", user.optString("employee_name")));
            }
        }
        JSONObject reply = Envelope.ok(categories);
        reply.put("values1", BillsApi.parties(store));
        reply.put("values2", employees);
        reply.put("values3", payMethods(store));
        return reply;
    }

    /** Fills a new or edited expense or capital entry from what was posted. */
    static void fill(Call call, JSONObject entry, JSONObject data) throws Exception {
        for (String key : KEPT) {
            entry.put(key, data.opt(key) == null ? "" : data.opt(key));
        }
        entry.put("amount", num(data, "amount"));
        entry.put("net_total", num(data, "amount"));
        entry.put("maked_date", data.optString("date"));
        entry.put("maked_date_time", data.optString("date_time", BillsApi.now()));
        BillsApi.describe(call.store, entry);
    }

    private static JSONObject addEdit(Call call) throws Exception {
        Store store = call.store;
        JSONObject data = call.data("expense-data");
        JSONObject category = store.find(CATEGORIES, CATEGORY_ID, data.optString("category_id"));
        String name = data.optString("category_name").trim();
        if (category == null || id(category, CATEGORY_STATUS) == 3) {
            category = categoryNamed(store, name);
        }
        if (category == null && name.isEmpty()) {
            return Envelope.fail("The category name is required");
        }
        JSONObject expense = data.has("expense_id") ? BillsApi.findMaster(store, EXPENSE, data.optString("expense_id"))
                : BillsApi.newMaster(call, EXPENSE);
        if (expense == null) {
            return Envelope.fail("This expense cannot be found");
        }
        if (category == null) {
            category = newCategory(store, name);
        }
        fill(call, expense, data);
        expense.put("category_id", id(category, CATEGORY_ID));
        expense.put("category_name", category.getString("expense_category_name"));
        return Envelope.ok(row(store, expense));
    }

    /** The entries of a table code in the filter's date range and branch (else the caller's), newest first. */
    static List<JSONObject> entries(Call call, String tableCode, JSONObject filter) throws Exception {
        JSONObject user = HomeApi.user(call);
        String branch = filter.has("branch_id") ? filter.optString("branch_id")
                : user == null ? "" : call.store.profile(user).optString("branch_id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject master : Ledger.masters(call.store)) {
            if (master.optString("table_code").equals(tableCode) && ReportsApi.inRange(master, filter)
                    && (branch.isEmpty() || master.optString("branch_id").equals(branch))) {
                rows.add(master);
            }
        }
        rows.sort((a, b) -> {
            int order = b.optString("maked_date_time").compareTo(a.optString("maked_date_time"));
            return order != 0 ? order : Long.compare(id(b, "activity_id"), id(a, "activity_id"));
        });
        return rows;
    }

    /** An entry as the lists send it: the date as dd-MM-yyyy (the edit forms read it so), the category's current name. */
    static JSONObject row(Store store, JSONObject master) throws Exception {
        JSONObject out = BillsApi.output(store, master);
        String date = master.optString("maked_date");
        if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            out.put("maked_date", date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4));
        }
        JSONObject category = store.find(CATEGORIES, CATEGORY_ID, master.optString("category_id"));
        if (EXPENSE.equals(master.optString("table_code")) && category != null) {
            out.put("category_name", category.getString("expense_category_name"));
        }
        return out;
    }

    private static JSONObject list(Call call) throws Exception {
        Store store = call.store;
        JSONObject filter = call.data("expense-data");
        List<JSONObject> rows = entries(call, EXPENSE, filter);
        rows.removeIf(row -> id(filter, CATEGORY_ID) > 0 && id(row, "category_id") != id(filter, CATEGORY_ID));
        JSONArray values = new JSONArray();
        if ("categorywise".equals(filter.optString("list_type"))) {
            Map<Long, JSONObject> totals = new LinkedHashMap<>();
            for (JSONObject expense : rows) {
                JSONObject total = totals.get(id(expense, "category_id"));
                if (total == null) {
                    total = new JSONObject().put("category_id", id(expense, "category_id"))
                            .put("category_name", row(store, expense).optString("category_name")).put("total_amount", 0d);
                    totals.put(id(expense, "category_id"), total);
                }
                total.put("total_amount", num(total, "total_amount") + num(expense, "amount"));
            }
            List<JSONObject> sums = new ArrayList<>(totals.values());
            sums.sort((a, b) -> a.optString("category_name").compareToIgnoreCase(b.optString("category_name")));
            return Envelope.list(new JSONArray(sums));
        }
        for (JSONObject expense : rows) {
            values.put(row(store, expense));
        }
        return Envelope.list(values);
    }

    /** Marks an expense or capital entry deleted; the message is shown whatever the outcome. */
    static JSONObject delete(Call call, String tableCode, String masterId) throws Exception {
        JSONObject master = BillsApi.findMaster(call.store, tableCode, masterId);
        if (master == null) {
            return Envelope.fail("This entry cannot be found");
        }
        master.put("master_status", 3);
        JSONObject reply = Envelope.ok(null);
        reply.put("errormessage", "Deleted successfully");
        return reply;
    }
}
