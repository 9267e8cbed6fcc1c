/*
 * Part of the ERP server stand-in: the branch's employees (table "employees", status
 * employee_status), their login users and permissions. (The country and state lists their form
 * loads are PartiesApi's.)
 * Each added employee gets a login user (user_type 3) in "users": username
 * <emp_contact_no>@<domain>, password = the contact number. Its employee_id and user_id follow the
 * highest in use, so they never clash with the seeded logins. Status changes also block or delete
 * that login; permissions are kept on the user row, so they are in the employee's profile.
 */
package erpserver;

import static erpserver.Ledger.id;
import static erpserver.Ledger.num;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class EmployeesApi {

    /** Form keys (request) and the employee's keys (stored and listed). */
    private static final String[][] FIELDS = {{"employee_name", "employee_name"},
            {"employee_name_local", "employee_name_local"}, {"emp_contact_no", "employee_contact_no"},
            {"emp_whatsapp_no", "employee_whatsapp_no"}, {"emp_email", "employee_email"}, {"emp_dob", "employee_dob"},
            {"emp_location", "employee_location"}, {"emp_address", "employee_address"},
            {"country_name", "employee_country_name"}, {"state_name", "employee_state_name"},
            {"currency_code", "employee_currency_code"}};
    /** The profile's permission flags (settings in the seed). */
    private static final String[] PERMISSIONS = {"make_sales", "make_purchase", "make_payment", "add_product", "add_party",
            "edit_sales", "edit_purchase", "edit_payment", "edit_product", "edit_party", "delete_sales",
            "delete_purchase", "delete_payment", "delete_product", "delete_party"};

    private EmployeesApi() {
    }

    static void register(ErpServer server) {
        server.on("user_get_employee_list", call -> Envelope.list(list(call.store, call.data("employee-data"))));
        server.on("user_add_edit_employee", EmployeesApi::addEdit);
        server.on("user_change_employee_status", EmployeesApi::changeStatus);
        server.on("user_get_employee_permissions", call -> {
            JSONObject user = user(call.store, call.data("employee-data"));
            if (user == null) {
                return Envelope.fail("This employee cannot be found");
            }
            JSONObject flags = new JSONObject().put("employee_id", id(user, "employee_id"));
            for (String flag : PERMISSIONS) {
                flags.put(flag, (int) num(user.has(flag) ? user : call.store.seed.getJSONObject("settings"), flag));
            }
            return Envelope.ok(flags);
        });
        server.on("user_update_employee_permissions", call -> {
            JSONObject data = call.data("employee-data");
            JSONObject user = user(call.store, data);
            if (user == null) {
                return Envelope.fail("This employee cannot be found");
            }
            for (String flag : PERMISSIONS) {
                if (data.has(flag)) {
                    user.put(flag, String.valueOf(id(data, flag)));
                }
            }
            return Envelope.ok(null);
        });
    }

    /** The branch's employees that are not deleted, by name. */
    private static JSONArray list(Store store, JSONObject filter) {
        List<JSONObject> rows = Ledger.active(store, "employees", "employee_status");
        rows.removeIf(row -> filter.has("branch_id") && id(row, "branch_id") != id(filter, "branch_id"));
        rows.sort((a, b) -> a.optString("employee_name").compareToIgnoreCase(b.optString("employee_name")));
        return new JSONArray(rows);
    }

    /** The login user of the employee named by the request's employee_id. */
    private static JSONObject user(Store store, JSONObject data) {
        JSONObject employee = store.find("employees", "employee_id", id(data, "employee_id"));
        return employee == null ? null : store.find("users", "user_id", employee.optString("user_id"));
    }

    private static long highest(Store store, String table, String key) {
        long max = 0;
        for (JSONObject row : store.rows(table)) {
            max = Math.max(max, id(row, key));
        }
        return max;
    }

    private static JSONObject addEdit(Call call) throws Exception {
        Store store = call.store;
        JSONObject data = call.data("employee-data");
        if (data.optString("employee_name").trim().isEmpty()) {
            return Envelope.fail("The employee's name is required");
        }
        JSONObject employee;
        JSONObject user;
        if (data.has("employee_id")) {
            employee = store.find("employees", "employee_id", id(data, "employee_id"));
            if (employee == null || id(employee, "employee_status") == 3) {
                return Envelope.fail("This employee cannot be found");
            }
            user = store.find("users", "user_id", employee.optString("user_id"));
        } else {
            String domain = call.auth.optString("domain");
            if (domain.isEmpty()) {
                domain = call.auth.optString("username").replaceAll("^.*@", "");
            }
            String username = data.optString("emp_contact_no") + "@" + domain;
            if (store.find("users", "username", username) != null) {
                return Envelope.fail("An employee with this contact number already exists");
            }
            long employeeId = Math.max(highest(store, "users", "employee_id"), highest(store, "employees", "employee_id")) + 1;
            long userId = highest(store, "users", "user_id") + 1;
            employee = new JSONObject().put("employee_id", employeeId).put("user_id", userId)
                    .put("employee_code", String.format("E%03d", employeeId)).put("employee_status", 1)
                    .put("admin_id", data.optString("admin_id")).put("branch_id", data.optString("branch_id"))
                    .put("employee_latitude", data.optString("latitude")).put("employee_longitude", data.optString("longitude"));
            user = new JSONObject().put("user_id", String.valueOf(userId)).put("username", username)
                    .put("password", data.optString("emp_contact_no")).put("user_type", "3").put("user_role", "employee")
                    .put("user_code", String.format("U%03d", userId)).put("employee_id", String.valueOf(employeeId))
                    .put("employee_code", employee.getString("employee_code")).put("login_type", "default").put("status", "1");
            store.rows("employees").add(employee);
            store.rows("users").add(user);
        }
        for (String[] field : FIELDS) {
            employee.put(field[1], data.optString(field[0]));
        }
        employee.put("employee_base_salary", num(data, "base_salary"));
        employee.put("employee_country_id", id(data, "country_id"));
        employee.put("employee_state_id", id(data, "state_id"));
        employee.put("employee_country_code", data.optString("country_code").replaceAll("[+\\s]", ""));
        for (String key : new String[]{"employee_name", "employee_name_local", "employee_contact_no", "employee_whatsapp_no",
                "employee_email", "employee_location", "employee_address"}) {
            user.put(key, employee.getString(key));
        }
        return Envelope.ok(null);
    }

    /** 1 active, 2 blocked, 3 deleted; the login follows. Answers with the refreshed list. */
    private static JSONObject changeStatus(Call call) throws Exception {
        JSONObject data = call.data("employee-data");
        JSONObject employee = call.store.find("employees", "employee_id", id(data, "employee_id"));
        long status = id(data, "status");
        if (employee == null) {
            return Envelope.fail("This employee cannot be found");
        }
        if (status < 1 || status > 3) {
            return Envelope.fail("Unknown status " + status);
        }
        employee.put("employee_status", status);
        JSONObject user = call.store.find("users", "user_id", employee.optString("user_id"));
        if (user != null) {
            user.put("status", String.valueOf(status));
        }
        return Envelope.ok(list(call.store, new JSONObject().put("branch_id", employee.optString("branch_id"))));
    }
}
