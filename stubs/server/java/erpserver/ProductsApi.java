/*
 * Part of the ERP server stand-in: product categories, brands, unit types, products, their extra
 * units, prices and the lists the product screens and the scanner read.
 * Status: 1 active, 2 blocked, 3 deleted (never listed).
 */
package erpserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class ProductsApi {

    private ProductsApi() {
    }

    static void register(ErpServer server) {
        items(server, "category", "categories", "category-data", true);
        items(server, "brand", "brands", "brand-data", true);
        items(server, "unit_type", "unit_types", "unit-type-data", false);

        server.on("user_get_product_filter_lists", call -> {
            JSONObject data = call.data("product-filter-data");
            JSONObject reply = Envelope.ok(pairs(call.store, "categories", "category", data.optLong("sel_category_id")));
            reply.put("values1", pairs(call.store, "brands", "brand", data.optLong("sel_brand_id")));
            reply.put("values2", pairs(call.store, "unit_types", "unit_type", data.optLong("sel_unit_type_id")));
            long barcode = 0;
            for (JSONObject product : call.store.rows("products")) {
                if (product.optString("barcode").matches("\\d{1,18}")) {
                    barcode = Math.max(barcode, Long.parseLong(product.optString("barcode")));
                }
            }
            reply.put("values3", new JSONObject().put("barcode", barcode));
            JSONArray rates = new JSONArray();
            JSONArray seeded = call.store.seed.optJSONArray("tax_rates");
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                JSONObject rate = seeded.getJSONObject(i);
                if (rate.optLong("country_id") == data.optLong("country_id") && rate.optInt("tax_percentage_status") == 1) {
                    rates.put(new JSONObject().put("tax_percentage_name", rate.getString("tax_percentage_name"))
                            .put("tax_percentage_value", rate.getString("tax_percentage_value")));
                }
            }
            reply.put("values4", rates);
            return reply;
        });

        server.on("user_add_edit_product", call -> {
            JSONObject data = call.data("product-data");
            if (data.optString("product_name").isEmpty()) {
                return Envelope.fail("Product name is required");
            }
            JSONObject category = call.store.find("categories", "category_id", data.optLong("category_id"));
            JSONObject unitType = call.store.find("unit_types", "unit_type_id", data.optLong("unit_type_id"));
            if (category == null || unitType == null) {
                return Envelope.fail("Choose a category and a unit type");
            }
            JSONObject product = data.has("product_id") ? call.store.find("products", "product_id", data.optLong("product_id")) : null;
            if (data.has("product_id") && product == null) {
                return Envelope.fail("Product not found");
            }
            String barcode = data.optString("barcode");
            for (JSONObject other : call.store.rows("products")) {
                if (other != product && other.optInt("product_status") != 3 && other.optString("barcode").equals(barcode)) {
                    return Envelope.fail("The barcode " + barcode + " is already used by " + other.optString("product_name"));
                }
            }
            JSONObject before = product == null ? null : new JSONObject(product.toString());
            if (product == null) {
                product = new JSONObject().put("product_id", call.store.nextId("products")).put("product_status", 1)
                        .put("opening_stock", number(data, "stock")).put("product_image", "")
                        .put("entity_type", "").put("discount_type", "").put("discount_value", 0).put("expire_date", "")
                        .put("mrp", 0).put("sale_price_user_wise", 0).put("purchase_price_user_wise", 0);
                call.store.rows("products").add(product);
            }
            for (String key : new String[]{"product_name", "product_name_local", "barcode", "hsn_sac_code", "serial_no", "product_type"}) {
                if (data.has(key)) {
                    product.put(key, data.getString(key));
                }
            }
            product.put("category_id", category.getLong("category_id")).put("category_name", category.getString("category_name"));
            JSONObject brand = call.store.find("brands", "brand_id", data.optLong("brand_id"));
            product.put("brand_id", brand != null ? brand.getLong("brand_id") : 0).put("brand_name", brand != null ? brand.getString("brand_name") : "");
            product.put("unit_type_id", unitType.getLong("unit_type_id")).put("unit_type_name", unitType.getString("unit_type_name"))
                    .put("unit_type_short_name", unitType.getString("unit_type_name"));
            product.put("price", number(data, "price")).put("buy_price", number(data, "buy_price"))
                    .put("stock_user_wise", number(data, "stock")).put("tax", number(data, "tax"))
                    .put("tax_percentage", number(data, "tax_percentage"))
                    .put("have_tax", data.optInt("have_tax")).put("tax_include", data.optInt("tax_include"));
            if (data.has("product_image")) {
                product.put("product_image", saveImage(call.store, data.getString("product_image"), "product"));
            }
            replaceUnits(call.store, product, data.optJSONArray("multi_units"));
            if (before != null) {
                ReportsApi.priceChanged(call.store, product, before.optDouble("price"), product.getDouble("price"));
                ReportsApi.priceChanged(call.store, product, before.optDouble("buy_price"), product.getDouble("buy_price"));
            }
            return Envelope.ok(productRow(call.store, product, 0));
        });

        server.on("user_get_product_list", call -> {
            JSONObject data = call.data("product-data");
            JSONArray rows = new JSONArray();
            for (JSONObject product : products(call.store, data)) {
                String type = product.optString("product_type", "all");
                String wanted = data.optString("product_type");
                if (wanted.isEmpty() || type.equals("all") || type.equals(wanted)) {
                    rows.put(productRow(call.store, product, data.optLong("party_id")));
                }
            }
            return Envelope.list(rows);
        });

        server.on("user_get_barcode_wise_product_list", call -> {
            JSONObject data = call.data("product-data");
            JSONArray rows = new JSONArray();
            for (JSONObject product : products(call.store, data)) {
                JSONObject base = productRow(call.store, product, data.optLong("party_id"));
                JSONArray units = (JSONArray) base.remove("multi_units");
                base.put("is_multi_unit", 0);
                rows.put(new JSONObject(base.toString()).put("pieces_count", 1));
                for (int i = 0; i < units.length(); i++) {
                    JSONObject unit = units.getJSONObject(i);
                    rows.put(new JSONObject(base.toString()).put("barcode", unit.getString("barcode"))
                            .put("unit_type_id", unit.getLong("unit_type_id")).put("unit_type_name", unit.getString("unit_type_name"))
                            .put("price", unit.getDouble("price")).put("buy_price", unit.getDouble("cost"))
                            .put("party_price", 0).put("pieces_count", unit.getDouble("quantity")));
                }
            }
            return Envelope.list(rows);
        });

        server.on("user_change_product_status", call -> {
            JSONObject data = call.data("product-data");
            JSONObject product = call.store.find("products", "product_id", data.optLong("product_id"));
            if (product == null || product.optInt("product_status") == 3) {
                return Envelope.fail("Product not found");
            }
            int status = data.optInt("status");
            if (status < 1 || status > 3) {
                return Envelope.fail("Unknown status " + data.opt("status"));
            }
            product.put("product_status", status);
            return Envelope.ok(null);
        });

        server.on("user_update_product_price", call -> {
            JSONObject data = call.data("product-info");
            JSONObject product = call.store.find("products", "product_id", data.optLong("product_id"));
            if (product == null || product.optInt("product_status") == 3) {
                return Envelope.fail("Product not found");
            }
            boolean sales = "sales".equals(data.optString("price_type"));
            if (!sales && !"purchase".equals(data.optString("price_type"))) {
                return Envelope.fail("Unknown price type " + data.optString("price_type"));
            }
            double price;
            try {
                price = Double.parseDouble(data.optString("price"));
            } catch (NumberFormatException e) {
                return Envelope.fail("Enter a valid price");
            }
            JSONObject target = product;
            if (data.optLong("multi_unit_id") > 0) {
                target = call.store.find("multi_units", "multi_unit_id", data.optLong("multi_unit_id"));
                if (target == null || target.getLong("product_id") != product.getLong("product_id")) {
                    return Envelope.fail("Unit not found");
                }
                target.put(sales ? "price" : "cost", price);
            } else {
                ReportsApi.priceChanged(call.store, product, target.optDouble(sales ? "price" : "buy_price"), price);
                target.put(sales ? "price" : "buy_price", price);
            }
            return Envelope.ok(productRow(call.store, product, 0));
        });

        server.on("user_add_product_multi_unit", call -> {
            JSONObject data = call.data("multi-unit-data");
            JSONObject product = call.store.find("products", "product_id", data.optLong("product_id"));
            JSONObject unitType = call.store.find("unit_types", "unit_type_id", data.optLong("unit_type_id"));
            if (product == null || unitType == null) {
                return Envelope.fail("Choose a product and a unit type");
            }
            JSONObject unit = data.optLong("multi_unit_id") > 0 ? call.store.find("multi_units", "multi_unit_id", data.optLong("multi_unit_id")) : null;
            if (unit == null) {
                unit = new JSONObject().put("multi_unit_id", call.store.nextId("multi_units"));
                call.store.rows("multi_units").add(unit);
            }
            unit.put("product_id", product.getLong("product_id")).put("product_name", product.getString("product_name"))
                    .put("unit_type_id", unitType.getLong("unit_type_id")).put("unit_type_name", unitType.getString("unit_type_name"))
                    .put("barcode", data.optString("barcode")).put("quantity", number(data, "quantity"))
                    .put("cost", number(data, "cost")).put("price", number(data, "price")).put("is_default", 0);
            return Envelope.ok(unit);
        });

        server.on("user_delete_product_multi_unit", call -> {
            JSONObject data = call.data("multi-unit-data");
            JSONObject unit = call.store.find("multi_units", "multi_unit_id", data.optLong("multi_unit_id"));
            if (unit == null || unit.getLong("product_id") != data.optLong("product_id")) {
                return Envelope.fail("Unit not found");
            }
            call.store.rows("multi_units").remove(unit);
            return Envelope.ok(null);
        });
    }

    /** List, add-edit and status change of a named item (category, brand, unit type). */
    private static void items(ErpServer server, String key, String table, String dataKey, boolean image) {
        server.on("user_get_" + key + "_list", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject row : sorted(call.store.rows(table), key + "_name")) {
                if (row.getInt(key + "_status") != 3) {
                    rows.put(row);
                }
            }
            return Envelope.list(rows);
        });
        server.on("user_add_edit_" + key, call -> {
            JSONObject data = call.data(dataKey);
            if (data.optString(key + "_name").trim().isEmpty()) {
                return Envelope.fail("Name is required");
            }
            JSONObject row;
            if (data.has(key + "_id")) {
                row = call.store.find(table, key + "_id", data.optLong(key + "_id"));
                if (row == null || row.getInt(key + "_status") == 3) {
                    return Envelope.fail("Not found");
                }
            } else {
                row = new JSONObject().put(key + "_id", call.store.nextId(table)).put(key + "_name_local", "")
                        .put(key + "_image", "").put(key + "_status", 1);
                call.store.rows(table).add(row);
            }
            row.put(key + "_name", data.getString(key + "_name"));
            if (data.has(key + "_name_local")) {
                row.put(key + "_name_local", data.getString(key + "_name_local"));
            }
            if (image && data.has(key + "_image")) {
                row.put(key + "_image", saveImage(call.store, data.getString(key + "_image"), key));
            }
            for (JSONObject product : call.store.rows("products")) {
                if (product.optLong(key + "_id") == row.getLong(key + "_id")) {
                    product.put(key + "_name", row.getString(key + "_name"));
                }
            }
            return Envelope.ok(row);
        });
        server.on("user_change_" + key + "_status", call -> {
            JSONObject data = call.data(dataKey);
            JSONObject row = call.store.find(table, key + "_id", data.optLong(key + "_id"));
            if (row == null || row.getInt(key + "_status") == 3) {
                return Envelope.fail("Not found");
            }
            int status = data.optInt("status");
            if (status < 1 || status > 3) {
                return Envelope.fail("Unknown status " + data.opt("status"));
            }
            row.put(key + "_status", status);
            return Envelope.ok(null);
        });
    }

    /** Active rows of an item table as {id, name} pairs, plus the row asked for by id. */
    private static JSONArray pairs(Store store, String table, String key, long selected) throws Exception {
        JSONArray pairs = new JSONArray();
        for (JSONObject row : sorted(store.rows(table), key + "_name")) {
            if (row.getInt(key + "_status") == 1 || (selected > 0 && row.getLong(key + "_id") == selected)) {
                pairs.put(new JSONObject().put(key + "_id", row.getLong(key + "_id")).put(key + "_name", row.getString(key + "_name")));
            }
        }
        return pairs;
    }

    /** Products that are not deleted, with the status filter when one is asked for, by name. */
    private static List<JSONObject> products(Store store, JSONObject data) {
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject product : sorted(store.rows("products"), "product_name")) {
            int status = product.optInt("product_status");
            if (status != 3 && (data.optInt("status") <= 0 || status == data.optInt("status"))) {
                products.add(product);
            }
        }
        return products;
    }

    /** A stored product as the lists send it: its extra units, the party's last price and the live stock added. */
    private static JSONObject productRow(Store store, JSONObject product, long partyId) throws Exception {
        JSONObject row = new JSONObject(product.toString());
        JSONArray units = new JSONArray();
        for (JSONObject unit : store.rows("multi_units")) {
            if (unit.getLong("product_id") == product.getLong("product_id")) {
                units.put(new JSONObject(unit.toString()).put("product_name", product.getString("product_name")));
            }
        }
        row.put("multi_units", units).put("is_multi_unit", units.length() > 0 ? 1 : 0);
        row.put("party_price", partyPrice(store, partyId, product.getLong("product_id")));
        row.put("stock_user_wise", Ledger.stock(store, product));
        return row;
    }

    /**
     * The price (as entered, tax included) the party was last billed for the product: the
     * exact_amt of the product's line in the party's latest stored sale or purchase document
     * (table "masters", lines under "product_list"); 0 without a party or such a line.
     */
    private static double partyPrice(Store store, long partyId, long productId) throws Exception {
        double price = 0;
        if (partyId <= 0) {
            return price;
        }
        for (JSONObject master : store.rows("masters")) {
            JSONArray lines = master.optJSONArray("product_list");
            if (master.optLong("party_id") != partyId || master.optInt("master_status", 1) == 3 || lines == null) {
                continue;
            }
            for (int i = 0; i < lines.length(); i++) {
                if (lines.getJSONObject(i).optLong("product_id") == productId) {
                    price = lines.getJSONObject(i).optDouble("exact_amt", 0);
                }
            }
        }
        return price;
    }

    /** The extra (non-default) units sent with a product replace its stored ones. */
    private static void replaceUnits(Store store, JSONObject product, JSONArray sent) throws Exception {
        long productId = product.getLong("product_id");
        List<JSONObject> old = new ArrayList<>();
        for (JSONObject unit : store.rows("multi_units")) {
            if (unit.getLong("product_id") == productId) {
                old.add(unit);
            }
        }
        store.rows("multi_units").removeAll(old);
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject data = sent.getJSONObject(i);
            if (data.optInt("is_default") == 1) {
                continue;
            }
            JSONObject unitType = store.find("unit_types", "unit_type_id", data.optLong("unit_type_id"));
            String barcode = data.optString("barcode");
            for (JSONObject before : old) {
                if (barcode.isEmpty() && before.getLong("unit_type_id") == data.optLong("unit_type_id")) {
                    barcode = before.getString("barcode");
                }
            }
            store.rows("multi_units").add(new JSONObject().put("multi_unit_id", store.nextId("multi_units"))
                    .put("product_id", productId).put("product_name", product.getString("product_name"))
                    .put("unit_type_id", data.optLong("unit_type_id"))
                    .put("unit_type_name", unitType != null ? unitType.getString("unit_type_name") : data.optString("unit_type_name"))
                    .put("quantity", number(data, "quantity")).put("cost", number(data, "cost"))
                    .put("price", number(data, "price")).put("is_default", 0).put("barcode", barcode));
        }
    }

    /** An uploaded image (raw Base64 JPEG) kept as a file; answers its path relative to the server. */
    static String saveImage(Store store, String base64, String prefix) {
        String path = "uploads/" + prefix + "_" + store.nextId("images") + ".jpg";
        store.files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    /** A number sent as a number or a numeric string; missing or empty is 0. */
    private static double number(JSONObject data, String key) {
        String text = data.optString(key).trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String nameKey) {
        List<JSONObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparing(row -> row.optString(nameKey).toLowerCase()));
        return copy;
    }
}
