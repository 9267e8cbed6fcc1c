/*
 * Keeps the app's local SQLite store as one shared SQLiteOpenHelper: it creates eleven tables on
 * first install, upgrades older schemas step by step, and wraps every read and write the rest of
 * the app needs. Reference lists from the server (products with their multi-unit rows, parties,
 * payment methods and types, invoice counters) are bulk-loaded inside transactions and read back
 * as JSONArray through AppUtils.cursorToJsonArray. Each activity master record is written together
 * with its product lines, which point back to it through master_id, table_code and parent_id.
 * Invoice numbers are built by getInvoiceNo and advanced by incrementInvoiceNo, and the is_synced
 * and is_updated columns track which masters still have to reach the server. Most readers take a
 * raw SQL suffix that is appended straight after "SELECT * FROM <table>".
 */
package com.sydevia.caproerp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.BookmarkModel;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.NotificationModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.PaymentMethodModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method opens its database through getWritableDatabase or getReadableDatabase on
 * this single helper, so all callers share one connection that the helper manages. The DBHelper
 * interface is implemented here, but its members are not shown in this class.
 */
public class DatabaseHandler extends SQLiteOpenHelper implements DBHelper {

    /**
     * Holds the lazily created single instance that getInstance hands out. It stays null until the
     * first call and is never reset, so the first Context passed in is the one the helper keeps
     * for the life of the process.
     */
    private static DatabaseHandler _self;

    /**
     * Synchronized so that two threads racing on the first call cannot each build a helper and end
     * up with two connections to the same file. After the first call, the Context argument is
     * ignored and the stored instance is returned.
     */
    public static synchronized DatabaseHandler getInstance(Context mContext) {
        if (_self == null) {
            _self = new DatabaseHandler(mContext);
        }
        return _self;
    }

    /**
     * Private so that getInstance is the only way in. The version number 5 passed to super decides
     * whether SQLiteOpenHelper calls onCreate (no file yet) or onUpgrade (file at a lower
     * version). Raising it requires a matching case in onUpgrade.
     */
    private DatabaseHandler(Context context) {
        // The null argument selects the default cursor factory, so rawQuery returns ordinary
        // SQLite cursors.
        super(context, "CaproErpDB", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when no database file exists, and builds the final version-5 schema in one
        // pass; onUpgrade is not called afterwards for such installs. Every table definition here
        // must therefore match what the cumulative upgrade steps produce, or fresh installs and
        // upgraded installs will end up with different columns.
        AppLogger.log("OnCreate", "DataBaseHandler");
        /*TABLE NOTIFICATIONS*/
        String TABLE_NOTIFICATIONS = "CREATE TABLE notifications(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "title TEXT," +
                "body TEXT," +
                "posted_time TEXT," +
                "image_url TEXT," +
                "created_at TEXT)";
        // Many money and quantity columns in the following tables are declared TEXT with DEFAULT
        // 0. SQLite then stores values as text, so ORDER BY or comparisons on them are string
        // comparisons unless a query casts them; for example '10' sorts before '9'.
        sqLiteDatabase.execSQL(TABLE_NOTIFICATIONS);

        /*TABLE ERP PRODUCTS*/
        String TABLE_CAPRO_ERP_PRODUCTS = "CREATE TABLE erp_products(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "product_id INTEGER DEFAULT 0," +
                "product_code TEXT," +
                "product_name TEXT," +
                "product_name_local TEXT," +
                "barcode TEXT," +
                "hsn_sac_code TEXT," +
                "serial_no TEXT," +
                "category_id INTEGER DEFAULT 0," +
                "category_name TEXT," +
                "brand_id INTEGER DEFAULT 0," +
                "brand_name TEXT," +
                "unit_type_id INTEGER DEFAULT 0," +
                "unit_type_name TEXT," +
                "unit_type_short_name TEXT," +
                "currency_code TEXT," +
                "mrp TEXT DEFAULT 0," +
                "buy_price TEXT DEFAULT 0," +
                "price TEXT DEFAULT 0," +
                "tax TEXT DEFAULT 0," +
                "discount_type TEXT," +
                "discount_value TEXT DEFAULT 0," +
                "stock TEXT DEFAULT 0," +
                "opening_stock TEXT DEFAULT 0," +
                "product_image TEXT," +
                "quantity TEXT DEFAULT 0," +
                "product_status INTEGER DEFAULT 0," +
                "expire_date TEXT," +
                "tax_percentage TEXT DEFAULT 0," +
                "tax_include INTEGER DEFAULT 0," +
                "have_tax INTEGER DEFAULT 0," +
                "stock_user_wise TEXT DEFAULT 0," +
                "sale_price_user_wise TEXT DEFAULT 0," +
                "purchase_price_user_wise TEXT DEFAULT 0," +
                "party_price TEXT DEFAULT 0," +
                "product_type TEXT," +
                "entity_type TEXT," +
                "is_multi_unit INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Products are stored with the server's product_id next to the local autoincrement id.
        // Reads and deletes elsewhere key on product_id, and getAllDataInProductTableBy attaches
        // multi-unit rows by matching that same column.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PRODUCTS);

        /*TABLE ERP PRODUCT MULTI UNITS*/
        String TABLE_CAPRO_ERP_PRODUCT_MULTI_UNITS = "CREATE TABLE erp_product_multi_units(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "multi_unit_id INTEGER DEFAULT 0," +
                "product_id INTEGER DEFAULT 0," +
                "barcode TEXT," +
                "unit_type_id INTEGER DEFAULT 0," +
                "unit_type_name TEXT," +
                "quantity TEXT DEFAULT 0," +
                "cost TEXT DEFAULT 0," +
                "price TEXT DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Holds the alternative units of a product, linked only by product_id. There is no foreign
        // key, so deleting a product row leaves its units in place until
        // deleteDataInMultiUnitTableBy or clearMultiUnitTable removes them.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PRODUCT_MULTI_UNITS);

        /*TABLE ERP PARTYS*/
        String TABLE_CAPRO_ERP_PARTYS = "CREATE TABLE erp_parties(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "party_id INTEGER DEFAULT 0," +
                "party_code TEXT DEFAULT 0," +
                "party_name TEXT," +
                "party_name_local TEXT," +
                "party_type_id INTEGER DEFAULT 0," +
                "party_type_name TEXT," +
                "account_type INTEGER DEFAULT 0," +
                "account_type_name TEXT," +
                "balance_amount TEXT DEFAULT 0," +
                "contact_no TEXT," +
                "whatsapp_no TEXT," +
                "email TEXT," +
                "license_no TEXT," +
                "party_tax_no TEXT," +
                "contact_person TEXT," +
                "location TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "activity_id INTEGER DEFAULT 0," +
                "country_id INTEGER DEFAULT 0," +
                "country_name TEXT," +
                "currency_code TEXT," +
                "country_code TEXT," +
                "state_id INTEGER DEFAULT 0," +
                "state_name TEXT," +
                "party_image TEXT," +
                "party_status INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Parties are keyed for reads and deletes by the server's party_id. party_status is the
        // column counted by getCountInPartyTable.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PARTYS);

        /*TABLE ERP PAYMENT METHODS*/
        String TABLE_CAPRO_ERP_PAYMENT_METHODS = "CREATE TABLE erp_payment_methods(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "pay_method_id INTEGER DEFAULT 0," +
                "pay_method_name TEXT," +
                "pay_method_name_local TEXT," +
                "pay_method_status INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Payment methods mirror the server list, and deletions key on pay_method_id.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PAYMENT_METHODS);

        /*TABLE ERP PAYMENT TYPE*/
        String TABLE_CAPRO_ERP_PAYMENT_TYPE = "CREATE TABLE erp_payment_type(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "pay_type_id INTEGER DEFAULT 0," +
                "pay_type_name TEXT," +
                "pay_type_name_local TEXT," +
                "pay_type_status INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Payment types are filled from KeyValueModel pairs; insertBulkDataToPaymentTypeTable
        // never writes pay_type_name_local, so that column stays NULL.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PAYMENT_TYPE);

        /*TABLE ERP INVOICE NUMBER GENERATOR*/
        String TABLE_CAPRO_ERP_INVOICE_NO_GENERATOR = "CREATE TABLE erp_invoice_no_generator(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "invoice_no_id INTEGER DEFAULT 0," +
                "branch_id INTEGER DEFAULT 0," +
                "employee_id INTEGER DEFAULT 0," +
                "sales_prefix_text TEXT," +
                "sales_invoice_no INTEGER DEFAULT 0," +
                "sales_return_prefix_text TEXT," +
                "sales_return_invoice_no INTEGER DEFAULT 0," +
                "purchase_prefix_text TEXT," +
                "purchase_invoice_no INTEGER DEFAULT 0," +
                "purchase_return_prefix_text TEXT," +
                "purchase_return_invoice_no INTEGER DEFAULT 0," +
                "stock_transfer_prefix_text TEXT," +
                "stock_transfer_invoice_no INTEGER DEFAULT 0," +
                "expense_prefix_text TEXT," +
                "expense_invoice_no INTEGER DEFAULT 0," +
                "capital_prefix_text TEXT," +
                "capital_invoice_no INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Each row carries a prefix and a running counter per document type. getInvoiceNo reads
        // only the first row returned, while incrementInvoiceNo updates every row, so the code
        // effectively treats this table as holding one active set of counters.
        sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_INVOICE_NO_GENERATOR);

        /*TABLE ERP ACTIVITY*/
        String TABLE_ACTIVITY = "CREATE TABLE erp_activity(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "table_code TEXT," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Stores only a table_code with the local date and time, written by
        // insertDataToActivityTable.
        sqLiteDatabase.execSQL(TABLE_ACTIVITY);

        /*TABLE ERP ACTIVITY MASTER*/
        String TABLE_ACTIVITY_MASTER = "CREATE TABLE erp_activity_master(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "master_id TEXT DEFAULT 0," +
                "req_id TEXT DEFAULT 0," +
                "invoice_no TEXT DEFAULT 0," +
                "activity_id TEXT DEFAULT 0," +
                "activity_code TEXT DEFAULT 0," +
                "returned_master_id TEXT DEFAULT 0," +
                "returned_invoice_no TEXT DEFAULT 0," +
                "npurchase_invoice_no TEXT," +
                "npurchase_date TEXT," +
                "net_total TEXT DEFAULT 0," +
                "sub_total TEXT DEFAULT 0," +
                "cost_total TEXT DEFAULT 0," +
                "tax_total TEXT DEFAULT 0," +
                "discount_amount TEXT DEFAULT 0," +
                "payment_amount TEXT DEFAULT 0," +
                "number_of_products INTEGER DEFAULT 0," +
                "party_id INTEGER DEFAULT 0," +
                "party_code TEXT DEFAULT 0," +
                "party_name TEXT," +
                "party_name_local TEXT," +
                "party_balance TEXT DEFAULT 0," +
                "party_current_balance TEXT DEFAULT 0," +
                "party_type_id INTEGER DEFAULT 0," +
                "party_type_name TEXT," +
                "party_type_name_local TEXT," +
                "country_id INTEGER DEFAULT 0," +
                "country_name TEXT," +
                "country_name_local TEXT," +
                "state_id INTEGER DEFAULT 0," +
                "state_name TEXT," +
                "state_name_local TEXT," +
                "location TEXT," +
                "party_tax_no TEXT," +
                "pay_method_id INTEGER DEFAULT 0," +
                "pay_method_name TEXT," +
                "pay_method_name_local TEXT," +
                "note TEXT," +
                "is_return INTEGER DEFAULT 0," +
                "return_type TEXT," +
                "is_skip INTEGER DEFAULT 0," +
                "added_user_id INTEGER DEFAULT 0," +
                "employee_id INTEGER DEFAULT 0," +
                "employee_name TEXT," +
                "employee_contact_no TEXT," +
                "branch_id INTEGER DEFAULT 0," +
                "branch_name TEXT," +
                "admin_id INTEGER DEFAULT 0," +
                "admin_name TEXT," +
                "master_status INTEGER DEFAULT 1," +
                "pay_type_id INTEGER DEFAULT 0," +
                "pay_type_name TEXT," +
                "pay_type_name_local TEXT," +
                "balance_amount TEXT," +

                "parent_id INTEGER DEFAULT 0," +
                "parent_maked_date_time TEXT," +
                "parent_net_total TEXT DEFAULT 0," +
                "parent_payment_amount TEXT DEFAULT 0," +
                "parent_payment_method_id INTEGER DEFAULT 0," +
                "parent_invoice_no TEXT DEFAULT 0," +
                "parent_req_id TEXT," +

                "category_id INTEGER DEFAULT 0," +
                "category_name TEXT," +
                "currency_code TEXT," +
                "table_code TEXT," +
                "is_synced INTEGER DEFAULT 0," +
                "is_updated INTEGER DEFAULT 0," +
                "activity_type INTEGER DEFAULT 1," +
                "ip_address TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "added_date_time TEXT," +
                "maked_date TEXT," +
                "maked_date_time TEXT)";
        // master_id is TEXT, so lookups bind it as a string: insertDataToActivityMasterTable
        // quotes it with sqlEscapeString, and the update and delete methods pass it as a ?
        // argument. activity_type defaults to 1, which is what bulk-inserted masters get because
        // insertBulkDataToActivityMasterTable never sets it.
        sqLiteDatabase.execSQL(TABLE_ACTIVITY_MASTER);

        /*TABLE ERP ACTIVITY MASTER PRODUCTS*/
        String TABLE_ACTIVITY_MASTER_PRODUCTS = "CREATE TABLE erp_activity_master_product(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "product_id INTEGER DEFAULT 0," +
                "product_name TEXT," +
                "product_name_local TEXT," +
                "barcode TEXT," +
                "hsn_sac_code TEXT," +
                "serial_no TEXT," +
                "unit_type_id INTEGER DEFAULT 0," +
                "unit_type_name TEXT," +
                "net_total TEXT DEFAULT 0," +
                "sub_total TEXT DEFAULT 0," +
                "exact_amt TEXT DEFAULT 0," +
                "pieces_count INTEGER DEFAULT 0," +
                "cost TEXT DEFAULT 0," +
                "unit_amt TEXT DEFAULT 0," +
                "quantity TEXT DEFAULT 0," +
                "tax_percentage TEXT DEFAULT 0," +
                "tax_amt TEXT DEFAULT 0," +
                "unit_total TEXT DEFAULT 0," +
                "cost_total TEXT DEFAULT 0," +
                "tax_amt_total TEXT DEFAULT 0," +
                "discount TEXT DEFAULT 0," +
                "discount_total TEXT DEFAULT 0," +
                "table_code TEXT," +
                "parent_id TEXT," +
                "master_id TEXT," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Each product line links to its master twice: parent_id receives the result of the master
        // insert or update, and master_id with table_code repeats the master's keys.
        // deleteDataInActivityMasterProductTableBy removes lines by the master_id and table_code
        // pair.
        sqLiteDatabase.execSQL(TABLE_ACTIVITY_MASTER_PRODUCTS);

        /*TABLE ERP BOOKMARK*/
        String TABLE_ERP_BOOKMARK = "CREATE TABLE erp_bookmarks(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "bookmark_id TEXT," +
                "bookmark_code TEXT," +
                "master_id INTEGER DEFAULT 0," +
                "activity_id INTEGER DEFAULT 0," +
                "table_code TEXT," +
                "user_id INTEGER DEFAULT 0," +
                "admin_id INTEGER DEFAULT 0," +
                "branch_id INTEGER DEFAULT 0," +
                "employee_id INTEGER DEFAULT 0," +
                "is_synced INTEGER DEFAULT 0," +
                "date TEXT," +
                "added_date_time TEXT)";
        // Bookmarks reference a master by master_id and activity_id. The existence check and
        // delete methods key only on activity_id.
        sqLiteDatabase.execSQL(TABLE_ERP_BOOKMARK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // SQLiteOpenHelper wraps this call in a transaction, so an exception from any step rolls
        // the whole upgrade back and the stored version stays at oldVersion.
        AppLogger.log("OnUpgrade from " + oldVersion + " to " + newVersion, "DataBaseHandler");
        // Applies every step between the stored version and the new one in order. For example,
        // oldVersion 1 and newVersion 5 run cases 2, 3, 4 and 5, while oldVersion 3 runs only
        // cases 4 and 5. Each step must therefore assume only the tables left by the earlier
        // steps.
        for (int n = oldVersion + 1; n <= newVersion; n++) {
            switch (n) {
                // Version 2 adds the product, multi-unit, party and payment-method tables. The DDL
                // repeats onCreate's text, and any column change must be made in both places.
                case 2:
                    AppLogger.log("CASE 2 RUNNING..");
                    /*TABLE ERP PRODUCTS*/
                    String TABLE_CAPRO_ERP_PRODUCTS = "CREATE TABLE erp_products(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "product_id INTEGER DEFAULT 0," +
                            "product_code TEXT," +
                            "product_name TEXT," +
                            "product_name_local TEXT," +
                            "barcode TEXT," +
                            "hsn_sac_code TEXT," +
                            "serial_no TEXT," +
                            "category_id INTEGER DEFAULT 0," +
                            "category_name TEXT," +
                            "brand_id INTEGER DEFAULT 0," +
                            "brand_name TEXT," +
                            "unit_type_id INTEGER DEFAULT 0," +
                            "unit_type_name TEXT," +
                            "unit_type_short_name TEXT," +
                            "currency_code TEXT," +
                            "mrp TEXT DEFAULT 0," +
                            "buy_price TEXT DEFAULT 0," +
                            "price TEXT DEFAULT 0," +
                            "tax TEXT DEFAULT 0," +
                            "discount_type TEXT," +
                            "discount_value TEXT DEFAULT 0," +
                            "stock TEXT DEFAULT 0," +
                            "opening_stock TEXT DEFAULT 0," +
                            "product_image TEXT," +
                            "quantity TEXT DEFAULT 0," +
                            "product_status INTEGER DEFAULT 0," +
                            "expire_date TEXT," +
                            "tax_percentage TEXT DEFAULT 0," +
                            "tax_include INTEGER DEFAULT 0," +
                            "have_tax INTEGER DEFAULT 0," +
                            "stock_user_wise TEXT DEFAULT 0," +
                            "sale_price_user_wise TEXT DEFAULT 0," +
                            "purchase_price_user_wise TEXT DEFAULT 0," +
                            "party_price TEXT DEFAULT 0," +
                            "product_type TEXT," +
                            "entity_type TEXT," +
                            "is_multi_unit INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    // CREATE TABLE without IF NOT EXISTS throws if the table is already present,
                    // so this step relies on the version-1 schema not having erp_products.
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PRODUCTS);

                    /*TABLE ERP PRODUCT MULTI UNITS*/
                    String TABLE_CAPRO_ERP_PRODUCT_MULTI_UNITS = "CREATE TABLE erp_product_multi_units(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "multi_unit_id INTEGER DEFAULT 0," +
                            "product_id INTEGER DEFAULT 0," +
                            "barcode TEXT," +
                            "unit_type_id INTEGER DEFAULT 0," +
                            "unit_type_name TEXT," +
                            "quantity TEXT DEFAULT 0," +
                            "cost TEXT DEFAULT 0," +
                            "price TEXT DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PRODUCT_MULTI_UNITS);

                    /*TABLE ERP PARTYS*/
                    String TABLE_CAPRO_ERP_PARTYS = "CREATE TABLE erp_parties(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "party_id INTEGER DEFAULT 0," +
                            "party_code TEXT DEFAULT 0," +
                            "party_name TEXT," +
                            "party_name_local TEXT," +
                            "party_type_id INTEGER DEFAULT 0," +
                            "party_type_name TEXT," +
                            "account_type INTEGER DEFAULT 0," +
                            "account_type_name TEXT," +
                            "balance_amount TEXT DEFAULT 0," +
                            "contact_no TEXT," +
                            "whatsapp_no TEXT," +
                            "email TEXT," +
                            "license_no TEXT," +
                            "party_tax_no TEXT," +
                            "contact_person TEXT," +
                            "location TEXT," +
                            "latitude TEXT," +
                            "longitude TEXT," +
                            "activity_id INTEGER DEFAULT 0," +
                            "country_id INTEGER DEFAULT 0," +
                            "country_name TEXT," +
                            "currency_code TEXT," +
                            "country_code TEXT," +
                            "state_id INTEGER DEFAULT 0," +
                            "state_name TEXT," +
                            "party_image TEXT," +
                            "party_status INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PARTYS);

                    /*TABLE ERP PAYMENT METHODS*/
                    String TABLE_CAPRO_ERP_PAYMENT_METHODS = "CREATE TABLE erp_payment_methods(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "pay_method_id INTEGER DEFAULT 0," +
                            "pay_method_name TEXT," +
                            "pay_method_name_local TEXT," +
                            "pay_method_status INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PAYMENT_METHODS);
                    break;

                // Version 3 adds payment types, invoice counters, the activity log and both
                // activity master tables, already with the columns that case 5 would otherwise
                // add.
                case 3:
                    AppLogger.log("CASE 3 RUNNING..");
                    /*TABLE ERP PAYMENT TYPE*/
                    String TABLE_CAPRO_ERP_PAYMENT_TYPE = "CREATE TABLE erp_payment_type(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "pay_type_id INTEGER DEFAULT 0," +
                            "pay_type_name TEXT," +
                            "pay_type_name_local TEXT," +
                            "pay_type_status INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_PAYMENT_TYPE);

                    /*TABLE ERP INVOICE NUMBER GENERATOR*/
                    String TABLE_CAPRO_ERP_INVOICE_NO_GENERATOR = "CREATE TABLE erp_invoice_no_generator(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "invoice_no_id INTEGER DEFAULT 0," +
                            "branch_id INTEGER DEFAULT 0," +
                            "employee_id INTEGER DEFAULT 0," +
                            "sales_prefix_text TEXT," +
                            "sales_invoice_no INTEGER DEFAULT 0," +
                            "sales_return_prefix_text TEXT," +
                            "sales_return_invoice_no INTEGER DEFAULT 0," +
                            "purchase_prefix_text TEXT," +
                            "purchase_invoice_no INTEGER DEFAULT 0," +
                            "purchase_return_prefix_text TEXT," +
                            "purchase_return_invoice_no INTEGER DEFAULT 0," +
                            "stock_transfer_prefix_text TEXT," +
                            "stock_transfer_invoice_no INTEGER DEFAULT 0," +
                            "expense_prefix_text TEXT," +
                            "expense_invoice_no INTEGER DEFAULT 0," +
                            "capital_prefix_text TEXT," +
                            "capital_invoice_no INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_CAPRO_ERP_INVOICE_NO_GENERATOR);

                    /*TABLE ERP ACTIVITY*/
                    String TABLE_ACTIVITY = "CREATE TABLE erp_activity(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "table_code TEXT," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_ACTIVITY);

                    /*TABLE ERP ACTIVITY MASTER*/
                    String TABLE_ACTIVITY_MASTER = "CREATE TABLE erp_activity_master(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "master_id TEXT DEFAULT 0," +
                            "req_id TEXT DEFAULT 0," +
                            "invoice_no TEXT DEFAULT 0," +
                            "activity_id TEXT DEFAULT 0," +
                            "activity_code TEXT DEFAULT 0," +
                            "returned_master_id TEXT DEFAULT 0," +
                            "returned_invoice_no TEXT DEFAULT 0," +
                            "npurchase_invoice_no TEXT," +
                            "npurchase_date TEXT," +
                            "net_total TEXT DEFAULT 0," +
                            "sub_total TEXT DEFAULT 0," +
                            "cost_total TEXT DEFAULT 0," +
                            "tax_total TEXT DEFAULT 0," +
                            "discount_amount TEXT DEFAULT 0," +
                            "payment_amount TEXT DEFAULT 0," +
                            "number_of_products INTEGER DEFAULT 0," +
                            "party_id INTEGER DEFAULT 0," +
                            "party_code TEXT DEFAULT 0," +
                            "party_name TEXT," +
                            "party_name_local TEXT," +
                            "party_balance TEXT DEFAULT 0," +
                            "party_current_balance TEXT DEFAULT 0," +
                            "party_type_id INTEGER DEFAULT 0," +
                            "party_type_name TEXT," +
                            "party_type_name_local TEXT," +
                            "country_id INTEGER DEFAULT 0," +
                            "country_name TEXT," +
                            "country_name_local TEXT," +
                            "state_id INTEGER DEFAULT 0," +
                            "state_name TEXT," +
                            "state_name_local TEXT," +
                            "location TEXT," +
                            "party_tax_no TEXT," +
                            "pay_method_id INTEGER DEFAULT 0," +
                            "pay_method_name TEXT," +
                            "pay_method_name_local TEXT," +
                            "note TEXT," +
                            "is_return INTEGER DEFAULT 0," +
                            "return_type TEXT," +
                            "is_skip INTEGER DEFAULT 0," +
                            "added_user_id INTEGER DEFAULT 0," +
                            "employee_id INTEGER DEFAULT 0," +
                            "employee_name TEXT," +
                            "employee_contact_no TEXT," +
                            "branch_id INTEGER DEFAULT 0," +
                            "branch_name TEXT," +
                            "admin_id INTEGER DEFAULT 0," +
                            "admin_name TEXT," +
                            "master_status INTEGER DEFAULT 1," +
                            "pay_type_id INTEGER DEFAULT 0," +
                            "pay_type_name TEXT," +
                            "pay_type_name_local TEXT," +
                            "balance_amount TEXT," +

                            "parent_id INTEGER DEFAULT 0," +
                            "parent_maked_date_time TEXT," +
                            "parent_net_total TEXT DEFAULT 0," +
                            "parent_payment_amount TEXT DEFAULT 0," +
                            "parent_payment_method_id INTEGER DEFAULT 0," +
                            "parent_invoice_no TEXT DEFAULT 0," +
                            "parent_req_id TEXT," +

                            "category_id INTEGER DEFAULT 0," +
                            "category_name TEXT," +
                            "currency_code TEXT," +
                            "table_code TEXT," +
                            "is_synced INTEGER DEFAULT 0," +
                            "is_updated INTEGER DEFAULT 0," +
                            "activity_type INTEGER DEFAULT 1," +
                            "ip_address TEXT," +
                            "latitude TEXT," +
                            "longitude TEXT," +
                            "added_date_time TEXT," +
                            "maked_date TEXT," +
                            "maked_date_time TEXT)";
                    // Creates erp_activity_master with is_updated already present; this is why
                    // case 5 must skip its ALTER statements when this step ran in the same
                    // upgrade.
                    sqLiteDatabase.execSQL(TABLE_ACTIVITY_MASTER);

                    /*TABLE ERP ACTIVITY MASTER PRODUCTS*/
                    String TABLE_ACTIVITY_MASTER_PRODUCTS = "CREATE TABLE erp_activity_master_product(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "product_id INTEGER DEFAULT 0," +
                            "product_name TEXT," +
                            "product_name_local TEXT," +
                            "barcode TEXT," +
                            "hsn_sac_code TEXT," +
                            "serial_no TEXT," +
                            "unit_type_id INTEGER DEFAULT 0," +
                            "unit_type_name TEXT," +
                            "net_total TEXT DEFAULT 0," +
                            "sub_total TEXT DEFAULT 0," +
                            "exact_amt TEXT DEFAULT 0," +
                            "pieces_count INTEGER DEFAULT 0," +
                            "cost TEXT DEFAULT 0," +
                            "unit_amt TEXT DEFAULT 0," +
                            "quantity TEXT DEFAULT 0," +
                            "tax_percentage TEXT DEFAULT 0," +
                            "tax_amt TEXT DEFAULT 0," +
                            "unit_total TEXT DEFAULT 0," +
                            "cost_total TEXT DEFAULT 0," +
                            "tax_amt_total TEXT DEFAULT 0," +
                            "discount TEXT DEFAULT 0," +
                            "discount_total TEXT DEFAULT 0," +
                            "table_code TEXT," +
                            "parent_id TEXT," +
                            "master_id TEXT," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    // Creates erp_activity_master_product with net_total, sub_total,
                    // product_name_local and exact_amt already defined, matching what case 5 adds
                    // for databases that were at version 3 or later.
                    sqLiteDatabase.execSQL(TABLE_ACTIVITY_MASTER_PRODUCTS);
                    break;

                // Version 4 adds only the bookmarks table.
                case 4:
                    AppLogger.log("CASE 4 RUNNING..");
                    /*TABLE ERP BOOKMARK*/
                    String TABLE_ERP_BOOKMARK = "CREATE TABLE erp_bookmarks(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "bookmark_id TEXT," +
                            "bookmark_code TEXT," +
                            "master_id INTEGER DEFAULT 0," +
                            "activity_id INTEGER DEFAULT 0," +
                            "table_code TEXT," +
                            "user_id INTEGER DEFAULT 0," +
                            "admin_id INTEGER DEFAULT 0," +
                            "branch_id INTEGER DEFAULT 0," +
                            "employee_id INTEGER DEFAULT 0," +
                            "is_synced INTEGER DEFAULT 0," +
                            "date TEXT," +
                            "added_date_time TEXT)";
                    sqLiteDatabase.execSQL(TABLE_ERP_BOOKMARK);
                    break;

                // Version 5 only adds columns. ALTER TABLE ... ADD fails when the column already
                // exists, so the guard above sends installs that passed through case 3 in this run
                // past these statements. Example: oldVersion 2 runs case 3 and then breaks here;
                // oldVersion 3 or 4 runs the ALTERs.
                case 5:
                    AppLogger.log("CASE 5 RUNNING..");
                    // Tables created by case 3 in this same upgrade already have these columns.
                    if (oldVersion < 3) break;
                    // SQLite adds the column to existing rows with its DEFAULT, so older product
                    // lines read '0' for net_total, sub_total and exact_amt and NULL for
                    // product_name_local.
                    sqLiteDatabase.execSQL("ALTER TABLE erp_activity_master_product" +
                            " ADD net_total TEXT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE erp_activity_master_product" +
                            " ADD sub_total TEXT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE erp_activity_master_product" +
                            " ADD product_name_local TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE erp_activity_master_product" +
                            " ADD exact_amt TEXT DEFAULT 0");

                    // Existing masters get is_updated 0, the same value
                    // updateSyncDataToActivityMasterTable writes after a successful sync.
                    sqLiteDatabase.execSQL("ALTER TABLE erp_activity_master" +
                            " ADD is_updated INTEGER DEFAULT 0");
                    break;

                // Any step number without a case passes through unchanged, so raising the
                // constructor's version without adding a case upgrades nothing but the stored
                // version.
                default:
                    break;
            }
        }
    }

    // METHODS
    public String getCurrentDateAndTime() {
        // Supplies the added_date_time stamp that the insert methods write. The pattern passed
        // asks for date and time to the second.
        return AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd HH:mm:ss");
    }

    public String getCurrentDate() {
        // Supplies the value for the date columns: the same pattern cut to year, month and day.
        return AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
    }

    /* TABLE 1-> NOTIFICATION */
    public long insertDataToNotificationTable(String title, String body, String image_url, String posted_time) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
        // created_at is stamped locally, while posted_time is stored exactly as the caller gives
        // it.
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("body", body);
        v.put("image_url", image_url);
        v.put("posted_time", posted_time);
        v.put("created_at", getCurrentDateAndTime());
        result = db.insert("notifications", null, v);
        AppLogger.log("Data Inserted to Notification Table Id is " + result);
        AppLogger.log("Inserted Data is " + body);
        return result;
    }

    /**
     * query is appended as is after the table name, so it must start with a space. Example: "
     * WHERE id=3 ORDER BY id DESC" gives "SELECT * FROM notifications WHERE id=3 ORDER BY id
     * DESC", and null selects every row. Unlike the JSON readers below, this returns null rather
     * than an empty list when no row matches, so callers must null-check.
     */
    public List<NotificationModel> getAllDataInNotificationTableBy(String query) {
        List<NotificationModel> notificationModels = null;
        String SELECT_QUERRY = "SELECT * FROM notifications" + (query == null ? "" : query);
        AppLogger.log(SELECT_QUERRY, "DataBaseHandler");
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        if (cursor != null && cursor.moveToFirst()) {
            notificationModels = new ArrayList<>();
            do {
                NotificationModel notificationModel = new NotificationModel();
                // Columns are looked up by name on a SELECT * cursor, so the order of columns in
                // the table does not matter, but renaming a column breaks these lookups.
                notificationModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                notificationModel.title = cursor.getString(cursor.getColumnIndex("title"));
                notificationModel.body = cursor.getString(cursor.getColumnIndex("body"));
                notificationModel.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                notificationModel.postedTime = cursor.getString(cursor.getColumnIndex("posted_time"));
                notificationModel.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
                notificationModels.add(notificationModel);
            } while (cursor.moveToNext());
        }
        // The cursor is closed on both paths: after the loop, or straight away when moveToFirst
        // finds no rows.
        if (cursor != null) cursor.close();
        return notificationModels;
    }

    /**
     * Deletes by the local autoincrement id and returns the number of rows removed, 0 when the id
     * is absent.
     */
    public long deleteDataInNotificationTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("notifications", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A null where clause removes every row; the returned value is the number of rows deleted.
     */
    public long clearNotificationTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("notifications", null, null);
    }

    /* BOOKMARK TABLE */
    public long insertDataToBookmarksTable(SuperActivity _activity, MasterModel masterModel) {
        // The four ids are parsed before the database is touched. If any stored value is missing
        // or not an integer, Integer.parseInt throws and no row is written.
        long result;
        int userId = Integer.parseInt(_activity.getValuesFromSharedPref("user_id"));
        int adminId = Integer.parseInt(_activity.getValuesFromSharedPref("admin_id"));
        int branchId = Integer.parseInt(_activity.getValuesFromSharedPref("branch_id"));
        int employeeId = Integer.parseInt(_activity.getValuesFromSharedPref("employee_id"));

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("master_id", masterModel.masterId);
        v.put("activity_id", masterModel.activityId);
        v.put("table_code", masterModel.tableCode);
        v.put("user_id", userId);
        v.put("admin_id", adminId);
        v.put("branch_id", branchId);
        v.put("employee_id", employeeId);
        v.put("date", getCurrentDate());
        v.put("added_date_time", getCurrentDateAndTime());
        // bookmark_id and bookmark_code are never set here, so they stay NULL in new rows. Returns
        // the new row id or -1.
        result = db.insert("erp_bookmarks", null, v);
        return result;
    }

    /**
     * Always returns a list, empty when nothing matches, which differs from
     * getAllDataInNotificationTableBy. query follows the same leading-space suffix rule, for
     * example " WHERE table_code='SL007'".
     */
    public List<BookmarkModel> getAllDataInBookmarkTableBy(String query) {
        List<BookmarkModel> bookmarkModels = new ArrayList<>();

        String SELECT_QUERRY = "SELECT * FROM erp_bookmarks" + (query == null ? "" : query);

        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BookmarkModel bookmarkModel = new BookmarkModel();
                bookmarkModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                // bookmark_id and bookmark_code are TEXT columns but are read with getLong, so
                // they come back as numbers.
                bookmarkModel.bookmarkId = cursor.getLong(cursor.getColumnIndex("bookmark_id"));
                bookmarkModel.bookmarkCode = cursor.getLong(cursor.getColumnIndex("bookmark_code"));
                bookmarkModel.masterId = cursor.getString(cursor.getColumnIndex("master_id"));
                bookmarkModel.activityId = cursor.getLong(cursor.getColumnIndex("activity_id"));
                bookmarkModel.tableCode = cursor.getString(cursor.getColumnIndex("table_code"));
                bookmarkModel.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                bookmarkModel.adminId = cursor.getLong(cursor.getColumnIndex("admin_id"));
                bookmarkModel.branchId = cursor.getLong(cursor.getColumnIndex("branch_id"));
                bookmarkModel.employeeId = cursor.getLong(cursor.getColumnIndex("employee_id"));
                bookmarkModel.date = cursor.getString(cursor.getColumnIndex("date"));
                bookmarkModel.dateTime = cursor.getString(cursor.getColumnIndex("added_date_time"));
                bookmarkModels.add(bookmarkModel);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return bookmarkModels;

    }

    /**
     * Counts rows with the given activity_id using a selection built by concatenation, for example
     * activity_id=27. A result above 0 means a bookmark exists; duplicates show up as a count
     * above 1.
     */
    public long checkingBookmarkAlreadyExistOrNot(long activityId) {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_bookmarks", "activity_id=" + activityId);
        db.close();
        return count;
    }

    /**
     * Removes every bookmark with this activity_id, so duplicates counted by the check above are
     * all deleted together.
     */
    public long deleteDataInBookmarkTableBy(long activityId) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_bookmarks", "activity_id = ?", new String[]{String.valueOf(activityId)});
    }

    /**
     * Empties the bookmarks table and returns how many rows were removed.
     */
    public long clearBookmarkTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_bookmarks", null, null);
    }

    /* TABLE 2-> ERP PRODUCT TABLE */

    public void insertBulkDataToProductTable(List<ProductModel> productModels) {
        // The whole batch runs in one transaction, which is much faster than committing row by row
        // and makes the batch all or nothing for exceptions. The ContentValues object is reused,
        // and every key is put again on each pass, so no value carries over between products.
        AppLogger.log("On Insert to Table", "DataBaseHandler");
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (ProductModel model : productModels) {
                contentValues.put("product_id", model.productId);
                // product_code is always written as "0", whatever the model holds.
                contentValues.put("product_code", "0");
                contentValues.put("product_name", model.productName);
                contentValues.put("product_name_local", model.productNameLocal);
                contentValues.put("barcode", model.barcode);
                contentValues.put("hsn_sac_code", model.hsnSacCode);
                contentValues.put("serial_no", model.serialNo);
                contentValues.put("category_id", model.categoryId);
                contentValues.put("category_name", model.categoryName);
                contentValues.put("brand_id", model.brandId);
                contentValues.put("brand_name", model.brandName);
                contentValues.put("unit_type_id", model.unitTypeId);
                contentValues.put("unit_type_name", model.unitTypeName);
                contentValues.put("unit_type_short_name", model.unitTypeShortName);
                contentValues.put("currency_code", model.currencyCode);
                contentValues.put("mrp", model.mrp);
                contentValues.put("buy_price", model.buyPrice);
                // The price column is filled from exactPrice, not from a field named price, and
                // the four user-wise and party price columns come from the temp fields. Readers of
                // these columns get those values.
                contentValues.put("price", model.exactPrice);
                contentValues.put("tax", model.tax);
                contentValues.put("discount_type", model.discountType);
                contentValues.put("discount_value", model.discountValue);
                contentValues.put("stock", model.stock);
                contentValues.put("opening_stock", model.openingStock);
                contentValues.put("product_image", model.nImageUrl);
                contentValues.put("quantity", model.quantity);
                contentValues.put("product_status", model.statusId);
                contentValues.put("expire_date", model.expireDate);
                contentValues.put("tax_percentage", model.taxPercentage);
                contentValues.put("tax_include", model.taxInclude);
                contentValues.put("have_tax", model.haveTax);
                contentValues.put("stock_user_wise", model.tempStockUserWise);
                contentValues.put("sale_price_user_wise", model.tempSalePriceUserWise);
                contentValues.put("purchase_price_user_wise", model.tempPurchasePriceUserWise);
                contentValues.put("party_price", model.tempPartyPrice);
                contentValues.put("product_type", model.productType);
                contentValues.put("entity_type", model.entityType);
                // is_multi_unit is stored as given; the multi-unit rows below are written whatever
                // its value.
                contentValues.put("is_multi_unit", model.isMultiUnit);
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());
                // Writes this product's units first, through a nested transaction on the same
                // connection. Because the inner method marks itself successful, its rows commit or
                // roll back with this outer batch. A null multiUnitsList makes the inner loop
                // throw, which ends the outer transaction unmarked, so none of the products or
                // units in the batch are kept.
                insertBulkDataToMultiUnitTable(model.multiUnitsList);
                // insert catches SQL errors and returns -1 instead of throwing, so a row that
                // fails here is skipped while the rest of the batch still commits.
                long result = db.insert("erp_products", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            // Reached only if the loop finished without an exception. Otherwise endTransaction in
            // finally rolls back every product and unit row written in this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Turns the product rows into JSON, then runs one extra query per product to attach its units
     * under the "multi_units" key. Example: a product with product_id 42 gets the result of "
     * WHERE product_id=42 ORDER BY multi_unit_id DESC", and an empty array when it has no units.
     * Returns an empty array when no product matches.
     */
    public JSONArray getAllDataInProductTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_products" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);

            // Only runs when the conversion produced entries; a null from cursorToJsonArray would
            // be returned to the caller as is.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each product is wrapped on its own, so a JSON error leaves that product
                    // without "multi_units" but does not stop the others.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONArray multiUnitArray = getAllDataInMultiUnitTableBy(
                                " WHERE product_id=" + AppUtils.getLongValueFromJson(jsonObject, "product_id") +
                                        " ORDER BY multi_unit_id DESC");
                        jsonObject.put("multi_units", multiUnitArray);
                        // The object was already changed in place by put, so writing it back at
                        // the same index leaves the array's order and length unchanged.
                        jsonArray.put(i, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * With has_query false the selection is empty and queryNumEntries counts every row; with
     * (true, 1) it counts rows matching product_status=1.
     */
    public long getCountInProductTable(boolean has_query, int status) {
        String query = has_query ? "product_status=" + status : "";
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_products", query);
        db.close();
        return count;
    }

    /**
     * Deletes by the server's product_id, not the local id, so every duplicate row of that product
     * goes. Its multi-unit rows are left in place.
     */
    public long deleteDataInProductTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_products", "product_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Empties the products table only; clearMultiUnitTable must be called separately to drop the
     * units.
     */
    public long clearProductTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_products", null, null);
    }


    /* ERP PRODUCT MULTI UNITS TABLE */

    public void insertBulkDataToMultiUnitTable(List<MultiUnitModel> multiUnitModels) {
        // Same pattern as the product batch: one transaction, one reused ContentValues with every
        // key put again for each unit. When called from insertBulkDataToProductTable, this
        // transaction nests inside the outer one.
        AppLogger.log("On Insert to Table", "DataBaseHandler");
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (MultiUnitModel model : multiUnitModels) {
                contentValues.put("multi_unit_id", model.multiUnitId);
                contentValues.put("product_id", model.productId);
                contentValues.put("barcode", model.barcode);
                contentValues.put("unit_type_id", model.unitTypeId);
                contentValues.put("unit_type_name", model.unitTypeName);
                contentValues.put("quantity", model.quantity);
                contentValues.put("cost", model.cost);
                contentValues.put("price", model.price);
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());
                // A failing insert returns -1 and is only logged, so the rest of the units still
                // commit.
                long result = db.insert("erp_product_multi_units", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty array when no unit matches. getAllDataInProductTableBy relies on this to
     * give products without units an empty "multi_units" list.
     */
    public JSONArray getAllDataInMultiUnitTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_product_multi_units" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Keys on multi_unit_id, the server's id for the unit, and removes every row carrying it.
     */
    public long deleteDataInMultiUnitTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_product_multi_units", "multi_unit_id = ?", new String[]{String.valueOf(id)});
    }

    public long clearMultiUnitTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_product_multi_units", null, null);
    }


    /* TABLE 3-> ERP PARTY TABLE */

    public void insertBulkDataToPartyTable(List<PartyModel> partyModels) {
        // Loads the party list in one transaction with a reused ContentValues. As with products, a
        // failed insert returns -1 and the batch continues, while a thrown exception rolls back
        // the whole batch.
        AppLogger.log("On Insert to Table", "DataBaseHandler");
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (PartyModel model : partyModels) {
                contentValues.put("party_id", model.partyId);
                contentValues.put("party_code", model.partyCode);
                contentValues.put("party_name", model.partyName);
                contentValues.put("party_name_local", model.partyNameLocal);
                contentValues.put("party_type_id", model.partyTypeId);
                contentValues.put("party_type_name", model.partyTypeName);
                // account_type is filled from accountTypeId, and party_tax_no from taxNo, so the
                // column names differ from the model fields.
                contentValues.put("account_type", model.accountTypeId);
                contentValues.put("account_type_name", model.accountTypeName);
                contentValues.put("balance_amount", model.balanceAmt);
                contentValues.put("contact_no", model.contactNo);
                contentValues.put("whatsapp_no", model.whatsappNo);
                contentValues.put("email", model.email);
                contentValues.put("license_no", model.licenseNo);
                contentValues.put("party_tax_no", model.taxNo);
                contentValues.put("contact_person", model.contactPerson);
                contentValues.put("location", model.location);
                contentValues.put("latitude", model.latitude);
                contentValues.put("longitude", model.longitude);
                contentValues.put("activity_id", model.activityId);
                contentValues.put("country_id", model.countryId);
                contentValues.put("country_name", model.countryName);
                contentValues.put("currency_code", model.currencyCode);
                contentValues.put("country_code", model.countryCode);
                contentValues.put("state_id", model.stateId);
                contentValues.put("state_name", model.stateName);
                contentValues.put("party_image", model.partyImage);
                contentValues.put("party_status", model.partyStatus);
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());
                long result = db.insert("erp_parties", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Suffix-style reader; for example " WHERE party_status=1 ORDER BY party_name" lists
     * active-status parties by name as text, and no match gives an empty array.
     */
    public JSONArray getAllDataInPartyTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_parties" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Same counting rule as products: with has_query false every party is counted, otherwise only
     * rows matching party_status=status.
     */
    public long getCountInPartyTable(boolean has_query, int status) {
        String query = has_query ? "party_status=" + status : "";
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_parties", query);
        db.close();
        return count;
    }

    /**
     * Deletes by the server's party_id, so all duplicates of that party go at once.
     */
    public long deleteDataInPartyTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_parties", "party_id = ?", new String[]{String.valueOf(id)});
    }

    public long clearPartyTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_parties", null, null);
    }


    /* TABLE 4-> ERP PAYMENT_METHODS TABLE */
    public void insertBulkDataToPaymentMethodTable(List<PaymentMethodModel> paymentMethodModels) {
        // Bulk loads payment methods in one transaction, with a fresh date and added_date_time on
        // each row.
        AppLogger.log("On Insert to Table", "DataBaseHandler");
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (PaymentMethodModel model : paymentMethodModels) {
                contentValues.put("pay_method_id", model.paymentMethodId);
                contentValues.put("pay_method_name", model.paymentMethodName);
                contentValues.put("pay_method_name_local", model.paymentMethodNameLocal);
                contentValues.put("pay_method_status", model.paymentMethodStatus);
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());
                long result = db.insert("erp_payment_methods", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty array when the suffix matches nothing.
     */
    public JSONArray getAllDataInPaymentMethodTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_payment_methods" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Counts every payment-method row, with no filter.
     */
    public long getCountInPaymentMethodTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_payment_methods");
        db.close();
        return count;
    }

    /**
     * Deletes by pay_method_id; the return value is the number of rows removed.
     */
    public long deleteDataInPaymentMethodTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_payment_methods", "pay_method_id = ?", new String[]{String.valueOf(id)});
    }

    public long clearPaymentMethodTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_payment_methods", null, null);
    }


    /* TABLE 5-> ERP PAYMENT_TYPE TABLE */
    public void insertBulkDataToPaymentTypeTable(List<KeyValueModel> paymentTypeModels) {
        // The pair is stored so that getValue becomes pay_type_id and getKeyName becomes
        // pay_type_name. Anything reading these columns must expect that mapping.
        AppLogger.log("On Insert to Table", "DataBaseHandler");
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (KeyValueModel model : paymentTypeModels) {
                contentValues.put("pay_type_id", model.getValue());
                contentValues.put("pay_type_name", model.getKeyName());
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());
                long result = db.insert("erp_payment_type", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Suffix-style reader for payment types; no match gives an empty array.
     */
    public JSONArray getAllDataInPaymentTypeTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_payment_type" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Counts every payment-type row.
     */
    public long getCountInPaymentTypeTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_payment_type");
        db.close();
        return count;
    }

    /**
     * Deletes every row with this pay_type_id.
     */
    public long deleteDataInPaymentTypeTableBy(long id) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_payment_type", "pay_type_id = ?", new String[]{String.valueOf(id)});
    }

    public long clearPaymentTypeTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_payment_type", null, null);
    }


    /* TABLE 6-> ERP INVOICE_NO_GENERATOR TABLE */
    public void insertBulkDataToInvoiceNoGeneratorTable(JSONArray invoice_array) {
        // Each JSON element becomes one counter row inside one transaction. getString turns
        // numbers into text, for example 12 becomes "12", and the INTEGER columns convert it back
        // on insert.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < invoice_array.length(); i++) {
                try {
                    JSONObject jsonObject = invoice_array.getJSONObject(i);
                    // A missing key falls back to a default: "0" for ids and counters, and a fixed
                    // prefix per document type. For example, an element without sales_prefix_text
                    // stores "S".
                    String invoice_no_id = jsonObject.has("invoice_no_id") ? jsonObject.getString("invoice_no_id") : "0";
                    String branch_id = jsonObject.has("branch_id") ? jsonObject.getString("branch_id") : "0";
                    String employee_id = jsonObject.has("employee_id") ? jsonObject.getString("employee_id") : "0";
                    String sales_prefix_text = jsonObject.has("sales_prefix_text") ? jsonObject.getString("sales_prefix_text") : "S";
                    String sales_invoice_no = jsonObject.has("sales_invoice_no") ? jsonObject.getString("sales_invoice_no") : "0";
                    String sales_return_prefix_text = jsonObject.has("sales_return_prefix_text") ? jsonObject.getString("sales_return_prefix_text") : "SR";
                    String sales_return_invoice_no = jsonObject.has("sales_return_invoice_no") ? jsonObject.getString("sales_return_invoice_no") : "0";
                    String purchase_prefix_text = jsonObject.has("purchase_prefix_text") ? jsonObject.getString("purchase_prefix_text") : "P";
                    String purchase_invoice_no = jsonObject.has("purchase_invoice_no") ? jsonObject.getString("purchase_invoice_no") : "0";
                    String purchase_return_prefix_text = jsonObject.has("purchase_return_prefix_text") ? jsonObject.getString("purchase_return_prefix_text") : "PR";
                    String purchase_return_invoice_no = jsonObject.has("purchase_return_invoice_no") ? jsonObject.getString("purchase_return_invoice_no") : "0";
                    String stock_transfer_prefix_text = jsonObject.has("stock_transfer_prefix_text") ? jsonObject.getString("stock_transfer_prefix_text") : "ST";
                    String stock_transfer_invoice_no = jsonObject.has("stock_transfer_invoice_no") ? jsonObject.getString("stock_transfer_invoice_no") : "0";
                    String expense_prefix_text = jsonObject.has("expense_prefix_text") ? jsonObject.getString("expense_prefix_text") : "EX";
                    String expense_invoice_no = jsonObject.has("expense_invoice_no") ? jsonObject.getString("expense_invoice_no") : "0";
                    String capital_prefix_text = jsonObject.has("capital_prefix_text") ? jsonObject.getString("capital_prefix_text") : "CA";
                    String capital_invoice_no = jsonObject.has("capital_invoice_no") ? jsonObject.getString("capital_invoice_no") : "0";

                    contentValues.put("invoice_no_id", invoice_no_id);
                    contentValues.put("branch_id", branch_id);
                    contentValues.put("employee_id", employee_id);
                    contentValues.put("sales_prefix_text", sales_prefix_text);
                    contentValues.put("sales_invoice_no", sales_invoice_no);
                    contentValues.put("sales_return_prefix_text", sales_return_prefix_text);
                    contentValues.put("sales_return_invoice_no", sales_return_invoice_no);
                    contentValues.put("purchase_prefix_text", purchase_prefix_text);
                    contentValues.put("purchase_invoice_no", purchase_invoice_no);
                    contentValues.put("purchase_return_prefix_text", purchase_return_prefix_text);
                    contentValues.put("purchase_return_invoice_no", purchase_return_invoice_no);
                    contentValues.put("stock_transfer_prefix_text", stock_transfer_prefix_text);
                    contentValues.put("stock_transfer_invoice_no", stock_transfer_invoice_no);
                    contentValues.put("expense_prefix_text", expense_prefix_text);
                    contentValues.put("expense_invoice_no", expense_invoice_no);
                    contentValues.put("capital_prefix_text", capital_prefix_text);
                    contentValues.put("capital_invoice_no", capital_invoice_no);
                    contentValues.put("date", getCurrentDate());
                    contentValues.put("added_date_time", getCurrentDateAndTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long result = db.insert("erp_invoice_no_generator", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Suffix-style reader over the counter rows; no match gives an empty array.
     */
    public JSONArray getAllDataInInvoiceNoGeneratorTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_invoice_no_generator" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Builds "prefix/employee/counter" from the first row the cursor returns. Example: table_code
     * "SL007", employee_id "7", sales prefix "S" and sales_invoice_no 12 give "S/7/12". With an
     * unknown code or an empty table the result is "NON/7/0", and a null table_code makes the
     * String switch throw NullPointerException. The counter is returned as stored; only
     * incrementInvoiceNo advances it.
     */
    public String getInvoiceNo(String branch_id, String employee_id, String table_code) {
        String invoice_no = "0", invoice_prefix = "NON";
        String SELECT_QUERRY = "SELECT * FROM erp_invoice_no_generator";
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        if (cursor != null && cursor.moveToFirst()) {
            switch (table_code) {
                case "SL007":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("sales_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("sales_invoice_no"));
                    break;
                case "SL007R":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("sales_return_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("sales_return_invoice_no"));
                    break;
                case "PR006":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("purchase_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("purchase_invoice_no"));
                    break;
                case "PR006R":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("purchase_return_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("purchase_return_invoice_no"));
                    break;
                case "ST0015":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("stock_transfer_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("stock_transfer_invoice_no"));
                    break;
                case "EXA017":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("expense_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("expense_invoice_no"));
                    break;
                case "CA020":
                    invoice_prefix = cursor.getString(cursor.getColumnIndex("capital_prefix_text"));
                    invoice_no = cursor.getString(cursor.getColumnIndex("capital_invoice_no"));
                    break;
            }
        }
        if (cursor != null) cursor.close();
        // employee_id is placed between prefix and counter exactly as passed; it is not read from
        // the table.
        return invoice_prefix + "/" + employee_id + "/" + invoice_no;
    }

    /**
     * Advances the counter for one document type in SQL, so no read-modify-write is needed in
     * Java. Example: "PR006" runs "UPDATE erp_invoice_no_generator SET
     * purchase_invoice_no=purchase_invoice_no+1", turning 12 into 13 on every row, and returns
     * "purchase_invoice_no".
     */
    public String incrementInvoiceNo(String table_code) {
        String column = "";
        switch (table_code) {
            case "SL007":
                column = "sales_invoice_no";
                break;
            case "SL007R":
                column = "sales_return_invoice_no";
                break;
            case "PR006":
                column = "purchase_invoice_no";
                break;
            case "PR006R":
                column = "purchase_return_invoice_no";
                break;
            case "ST0015":
                column = "stock_transfer_invoice_no";
                break;
            case "EXA017":
                column = "expense_invoice_no";
                break;
            case "CA020":
                column = "capital_invoice_no";
                break;
        }
        // An unrecognised code leaves column empty, which makes the statement invalid, so execSQL
        // throws SQLException and no counter changes.
        String query = "UPDATE erp_invoice_no_generator SET " + column + "=" + column + "+1";
        final SQLiteDatabase database = this.getReadableDatabase();
        database.execSQL(query);
        return column;

    }

    /**
     * Counts every counter row, with no filter.
     */
    public long getCountInInvoiceNoGeneratorTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_invoice_no_generator");
        db.close();
        return count;
    }

    /**
     * Removes every counter row. After that, getInvoiceNo falls back to its "NON" and "0" defaults
     * until the table is loaded again.
     */
    public long clearInvoiceNoGeneratorTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_invoice_no_generator", null, null);
    }


    /* TABLE 7-> ACTIVITY TABLE */

    public long insertDataToActivityTable(String table_code) {
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("table_code", table_code);
        v.put("date", getCurrentDate());
        v.put("added_date_time", getCurrentDateAndTime());
        result = db.insert("erp_activity", null, v);
        return result;
    }



    /**
     * Empties the activity log and returns the number of rows removed.
     */
    public long clearActivityTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_activity", null, null);
    }

    /* TABLE 8-> ACTIVITY MASTER TABLE */

    public long insertDataToActivityMasterTable(JSONObject requestObj, JSONArray productListArray, String table_code, boolean is_update) {
        // Saves one master record from a request JSON and then rewrites its product lines. With
        // is_update true, an existing row matching master_id and table_code is updated; if none
        // exists, or is_update is false, a new row is inserted. Product lines are written only if
        // that write reports a result above 0.
        long result;
        String master_id = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            // Every field falls back to a default when its key is absent: "0" for ids and amounts,
            // "" for names and text, "1" for master_status. master_id is kept outside the try so
            // the update, delete and product-line steps below can use it.
            master_id = requestObj.has("master_id") ? requestObj.getString("master_id") : "0";
            String req_id = requestObj.has("req_id") ? requestObj.getString("req_id") : "0";
            String invoice_no = requestObj.has("invoice_no") ? requestObj.getString("invoice_no") : "0";
            String activity_id = requestObj.has("activity_id") ? requestObj.getString("activity_id") : "0";
            String activity_code = requestObj.has("activity_code") ? requestObj.getString("activity_code") : "0";
            String returned_master_id = requestObj.has("returned_master_id") ? requestObj.getString("returned_master_id") : "0";
            String returned_invoice_no = requestObj.has("returned_invoice_no") ? requestObj.getString("returned_invoice_no") : "0";
            String npurchase_invoice_no = requestObj.has("npurchase_invoice_no") ? requestObj.getString("npurchase_invoice_no") : "0";
            String npurchase_date = requestObj.has("npurchase_date") ? requestObj.getString("npurchase_date") : "";
            String net_total = requestObj.has("net_total") ? requestObj.getString("net_total") : "0";
            String sub_total = requestObj.has("sub_total") ? requestObj.getString("sub_total") : "0";
            String cost_total = requestObj.has("cost_total") ? requestObj.getString("cost_total") : "0";
            String tax_total = requestObj.has("tax_total") ? requestObj.getString("tax_total") : "0";
            String discount_amount = requestObj.has("discount_amount") ? requestObj.getString("discount_amount") : "0";
            String payment_amount = requestObj.has("payment_amount") ? requestObj.getString("payment_amount") : "0";
            String number_of_products = requestObj.has("number_of_products") ? requestObj.getString("number_of_products") : "0";
            String party_id = requestObj.has("party_id") ? requestObj.getString("party_id") : "0";
            String party_name = requestObj.has("party_name") ? requestObj.getString("party_name") : "";
            String party_name_local = requestObj.has("party_name_local") ? requestObj.getString("party_name_local") : "";
            String party_balance = requestObj.has("party_balance") ? requestObj.getString("party_balance") : "0";
            String party_current_balance = requestObj.has("party_current_balance") ? requestObj.getString("party_current_balance") : "0";
            String party_type_id = requestObj.has("party_type_id") ? requestObj.getString("party_type_id") : "0";
            String party_type_name = requestObj.has("party_type_name") ? requestObj.getString("party_type_name") : "";
            String party_type_name_local = requestObj.has("party_type_name_local") ? requestObj.getString("party_type_name_local") : "";
            String country_id = requestObj.has("country_id") ? requestObj.getString("country_id") : "0";
            String country_name = requestObj.has("country_name") ? requestObj.getString("country_name") : "";
            String country_name_local = requestObj.has("country_name_local") ? requestObj.getString("country_name_local") : "";
            String state_id = requestObj.has("state_id") ? requestObj.getString("state_id") : "0";
            String state_name = requestObj.has("state_name") ? requestObj.getString("state_name") : "";
            String state_name_local = requestObj.has("state_name_local") ? requestObj.getString("state_name_local") : "";
            String location = requestObj.has("location") ? requestObj.getString("location") : "";
            String party_tax_no = requestObj.has("party_tax_no") ? requestObj.getString("party_tax_no") : "";
            String pay_method_id = requestObj.has("pay_method_id") ? requestObj.getString("pay_method_id") : "0";
            String pay_method_name = requestObj.has("pay_method_name") ? requestObj.getString("pay_method_name") : "";
            String pay_method_name_local = requestObj.has("pay_method_name_local") ? requestObj.getString("pay_method_name_local") : "";
            String note = requestObj.has("note") ? requestObj.getString("note") : "";
            String is_return = requestObj.has("is_return") ? requestObj.getString("is_return") : "0";
            String return_type = requestObj.has("return_type") ? requestObj.getString("return_type") : "";
            String is_skip = requestObj.has("is_skip") ? requestObj.getString("is_skip") : "0";
            String admin_id = requestObj.has("admin_id") ? requestObj.getString("admin_id") : "0";
            String admin_name = requestObj.has("admin_name") ? requestObj.getString("admin_name") : "";
            String branch_id = requestObj.has("branch_id") ? requestObj.getString("branch_id") : "0";
            String branch_name = requestObj.has("branch_name") ? requestObj.getString("branch_name") : "";
            String employee_id = requestObj.has("employee_id") ? requestObj.getString("employee_id") : "0";
            String employee_name = requestObj.has("employee_name") ? requestObj.getString("employee_name") : "";
            String employee_contact_no = requestObj.has("employee_contact_no") ? requestObj.getString("employee_contact_no") : "";
            String master_status = requestObj.has("master_status") ? requestObj.getString("master_status") : "1";
            String pay_type_id = requestObj.has("pay_type_id") ? requestObj.getString("pay_type_id") : "0";
            String pay_type_name = requestObj.has("pay_type_name") ? requestObj.getString("pay_type_name") : "";
            String pay_type_name_local = requestObj.has("pay_type_name_local") ? requestObj.getString("pay_type_name_local") : "";
            String balance_amount = requestObj.has("balance_amount") ? requestObj.getString("balance_amount") : "0";

            String parent_id = requestObj.has("parent_id") ? requestObj.getString("parent_id") : "0";
            String parent_maked_date_time = requestObj.has("parent_maked_date_time") ? requestObj.getString("parent_maked_date_time") : "";
            String parent_net_total = requestObj.has("parent_net_total") ? requestObj.getString("parent_net_total") : "0";
            String parent_payment_amount = requestObj.has("parent_payment_amount") ? requestObj.getString("parent_payment_amount") : "0";
            String parent_payment_method_id = requestObj.has("parent_payment_method_id") ? requestObj.getString("parent_payment_method_id") : "0";
            String parent_invoice_no = requestObj.has("parent_invoice_no") ? requestObj.getString("parent_invoice_no") : "0";
            String parent_req_id = requestObj.has("parent_req_id") ? requestObj.getString("parent_req_id") : "0";

            String category_id = requestObj.has("category_id") ? requestObj.getString("category_id") : "0";
            String category_name = requestObj.has("category_name") ? requestObj.getString("category_name") : "";
            String currency_code = requestObj.has("currency_code") ? requestObj.getString("currency_code") : "";
            // When updating, is_synced is forced to "0" whatever the request says, so an edited
            // record is queued for sync again. When inserting, it comes from the request with "0"
            // as the default.
            String is_sync = !is_update ? requestObj.has("is_synced") ? requestObj.getString("is_synced") : "0" : "0";
            String is_updated = requestObj.has("is_updated") ? requestObj.getString("is_updated") : "0";
            String ip_address = requestObj.has("ip_address") ? requestObj.getString("ip_address") : "";
            String latitude = requestObj.has("latitude") ? requestObj.getString("latitude") : "";
            String longitude = requestObj.has("longitude") ? requestObj.getString("longitude") : "";
            String maked_date = requestObj.has("maked_date") ? requestObj.getString("maked_date") : "";
            String maked_date_time = requestObj.has("maked_date_time") ? requestObj.getString("maked_date_time") : "";

            contentValues.put("master_id", master_id);
            contentValues.put("req_id", req_id);
            contentValues.put("invoice_no", invoice_no);
            contentValues.put("activity_id", activity_id);
            contentValues.put("activity_code", activity_code);
            contentValues.put("returned_master_id", returned_master_id);
            contentValues.put("returned_invoice_no", returned_invoice_no);
            contentValues.put("npurchase_invoice_no", npurchase_invoice_no);
            contentValues.put("npurchase_date", npurchase_date);
            contentValues.put("net_total", net_total);
            contentValues.put("sub_total", sub_total);
            contentValues.put("cost_total", cost_total);
            contentValues.put("tax_total", tax_total);
            contentValues.put("discount_amount", discount_amount);
            contentValues.put("payment_amount", payment_amount);
            contentValues.put("number_of_products", number_of_products);
            contentValues.put("party_id", party_id);
            contentValues.put("party_name", party_name);
            contentValues.put("party_name_local", party_name_local);
            contentValues.put("party_balance", party_balance);
            contentValues.put("party_current_balance", party_current_balance);
            contentValues.put("party_type_id", party_type_id);
            contentValues.put("party_type_name", party_type_name);
            contentValues.put("party_type_name_local", party_type_name_local);
            contentValues.put("country_id", country_id);
            contentValues.put("country_name", country_name);
            contentValues.put("country_name_local", country_name_local);
            contentValues.put("state_id", state_id);
            contentValues.put("state_name", state_name);
            contentValues.put("state_name_local", state_name_local);
            contentValues.put("location", location);
            contentValues.put("party_tax_no", party_tax_no);
            contentValues.put("pay_method_id", pay_method_id);
            contentValues.put("pay_method_name", pay_method_name);
            contentValues.put("pay_method_name_local", pay_method_name_local);
            contentValues.put("note", note);
            contentValues.put("is_return", is_return);
            contentValues.put("return_type", return_type);
            contentValues.put("is_skip", is_skip);
            contentValues.put("admin_id", admin_id);
            contentValues.put("admin_name", admin_name);
            contentValues.put("branch_id", branch_id);
            contentValues.put("branch_name", branch_name);
            contentValues.put("employee_id", employee_id);
            contentValues.put("employee_name", employee_name);
            contentValues.put("employee_contact_no", employee_contact_no);
            contentValues.put("master_status", master_status);
            contentValues.put("pay_type_id", pay_type_id);
            contentValues.put("pay_type_name", pay_type_name);
            contentValues.put("pay_type_name_local", pay_type_name_local);
            contentValues.put("balance_amount", balance_amount);
            contentValues.put("parent_id", parent_id);
            contentValues.put("parent_maked_date_time", parent_maked_date_time);
            contentValues.put("parent_net_total", parent_net_total);
            contentValues.put("parent_payment_amount", parent_payment_amount);
            contentValues.put("parent_payment_method_id", parent_payment_method_id);
            contentValues.put("parent_invoice_no", parent_invoice_no);
            contentValues.put("parent_req_id", parent_req_id);
            contentValues.put("category_id", category_id);
            contentValues.put("category_name", category_name);
            contentValues.put("currency_code", currency_code);
            contentValues.put("is_synced", is_sync);
            contentValues.put("is_updated", is_updated);
            // 2 = update, 1 = insert
            contentValues.put("activity_type", is_update ? 2 : 1);
            contentValues.put("table_code", table_code);
            contentValues.put("ip_address", ip_address);
            contentValues.put("latitude", latitude);
            contentValues.put("longitude", longitude);
            contentValues.put("maked_date", maked_date);
            contentValues.put("maked_date_time", maked_date_time);
            contentValues.put("added_date_time", getCurrentDateAndTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // result stays 0 only if neither branch below runs its write; insert and update both
        // overwrite it.
        result = 0;
        // Stays 0 for inserts, which sends control to the insert branch below.
        long countInActivityMasterTable = 0;
        if (is_update) {
            // updating
            String where_cond = " WHERE master_id=" + DatabaseUtils.sqlEscapeString(master_id)
                    + " AND table_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(table_code));
            // Example: master_id "15" and table_code "SL007" give " WHERE master_id='15' AND
            // table_code='SL007'". sqlEscapeString adds the quotes and escapes any embedded quote.
            countInActivityMasterTable = getCountInActivityMasterTableBy(where_cond);

            // delete master product
            deleteDataInActivityMasterProductTableBy(master_id, table_code);
        }
        // A positive count means the master exists. update then returns the number of rows
        // changed, while the insert branch returns the new row id or -1, and that value becomes
        // parent_id on the product lines.
        if (countInActivityMasterTable > 0) {
            AppLogger.log("UPDATED..");
            // update master using master  and table code
            result = db.update("erp_activity_master", contentValues, "master_id = ? AND table_code = ?", new String[]{master_id, table_code});
        } else {
            AppLogger.log("INSERTED..");
            // insert master
            result = db.insert("erp_activity_master", null, contentValues);
        }
        // A failed insert (-1) or an update that matched nothing (0) writes no product lines. The
        // master write and the product batch commit separately, so an exception in the batch
        // leaves the master row in place.
        if (result > 0) {
            // For updates, the old lines were already deleted above, so this replaces the whole
            // line set instead of merging into it.
            insertBulkDataToActivityMasterProductTable(productListArray, table_code, master_id, result);
        }

        return result;
    }

    /**
     * Loads a downloaded list of masters in one transaction, with one reused ContentValues that
     * has every key put again on each pass. admin and branch fields, ip_address and the
     * coordinates are blanked, is_updated is "0", and activity_type is left to its column default
     * of 1.
     */
    public void insertBulkDataToActivityMasterTable(List<MasterModel> masterModelList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            // Walks the list from the end, so the last element gets the lowest local id. Example:
            // [A, B, C] is inserted as C, B, A, and ordering by id ascending returns C first.
            for (int i = masterModelList.size() - 1; i > -1; i--) {
                MasterModel masterModel = masterModelList.get(i);
                v.put("master_id", masterModel.masterId);
                v.put("req_id", masterModel.reqId);
                v.put("invoice_no", masterModel.invoiceNo);
                v.put("activity_id", masterModel.activityId);
                v.put("activity_code", masterModel.activityCode);
                v.put("returned_master_id", masterModel.returnedMasterId);
                v.put("returned_invoice_no", masterModel.returnedInvoiceNo);
                v.put("npurchase_invoice_no", masterModel.nInvoiceNo);
                v.put("npurchase_date", masterModel.nPurchaseDate);
                v.put("net_total", masterModel.netTotal);
                v.put("sub_total", masterModel.subTotal);
                v.put("cost_total", masterModel.costTotal);
                v.put("tax_total", masterModel.taxTotal);
                v.put("discount_amount", masterModel.discountAmt);
                v.put("payment_amount", masterModel.paymentAmt);
                v.put("number_of_products", masterModel.numberOfProducts);
                v.put("party_id", masterModel.partyId);
                v.put("party_name", masterModel.partyName);
                v.put("party_name_local", masterModel.partyNameLocal);
                v.put("party_balance", masterModel.partyBalanceAmt);
                v.put("party_current_balance", masterModel.partyCurrentBalanceAmt);
                v.put("party_type_id", masterModel.partyTypeId);
                v.put("party_type_name", masterModel.partyTypeName);
                v.put("party_type_name_local", masterModel.partyTypeNameLocal);
                v.put("country_id", masterModel.partyCountryId);
                v.put("country_name", masterModel.partyCountry);
                v.put("country_name_local", masterModel.partyCountryLocal);
                v.put("state_id", masterModel.partyStateId);
                v.put("state_name", masterModel.partyState);
                v.put("state_name_local", masterModel.partyStateLocal);
                v.put("location", masterModel.partyLocation);
                v.put("party_tax_no", masterModel.partyTaxNo);
                v.put("pay_method_id", masterModel.payMethodId);
                v.put("pay_method_name", masterModel.payMethodName);
                v.put("pay_method_name_local", masterModel.payMethodNameLocal);
                v.put("note", masterModel.note);
                v.put("is_return", masterModel.isReturn);
                v.put("return_type", masterModel.returnType);
                v.put("is_skip", masterModel.isSkip);
                v.put("admin_id", "0");
                v.put("admin_name", "");
                v.put("branch_id", "0");
                v.put("branch_name", "");
                v.put("employee_id", masterModel.addedEmployeeId);
                v.put("employee_name", masterModel.addedUserName);
                v.put("employee_contact_no", masterModel.addedUserMobNo);
                v.put("master_status", masterModel.masterStatus);
                v.put("pay_type_id", masterModel.payTypeId);
                v.put("pay_type_name", masterModel.payTypeName);
                v.put("pay_type_name_local", masterModel.payTypeNameLocal);
                v.put("balance_amount", masterModel.balanceAmt);
                v.put("parent_id", masterModel.parentId);
                v.put("parent_maked_date_time", masterModel.parentMakedDateTime);
                v.put("parent_net_total", masterModel.parentNetTotal);
                v.put("parent_payment_amount", masterModel.parentPaymentAmount);
                v.put("parent_payment_method_id", masterModel.parentPaymentMethodId);
                v.put("parent_invoice_no", masterModel.parentInvoiceNo);
                v.put("parent_req_id", masterModel.parentReqId);
                v.put("category_id", masterModel.categoryId);
                v.put("category_name", masterModel.categoryName);
                v.put("currency_code", masterModel.currencyCode);
                v.put("is_synced", masterModel.isSynced);
                v.put("is_updated", "0");
                v.put("table_code", masterModel.tableCode);
                v.put("ip_address", "");
                v.put("latitude", "");
                v.put("longitude", "");
                v.put("maked_date", masterModel.makedDate);
                v.put("maked_date_time", masterModel.makedDateTime);
                // added_date_time comes from the model rather than the current clock, so a
                // downloaded master keeps the timestamp it arrived with.
                v.put("added_date_time", masterModel.addedDateTime);
                db.insert("erp_activity_master", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets is_synced on every row with this invoice_no and table_code, and returns how many rows
     * changed; 0 means nothing matched.
     */
    public long updateActivityMasterTableToSyncStatus(String invoice_no, String table_code, int status) {
        AppLogger.log(invoice_no + " | " + table_code);
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("is_synced", status);
        result = db.update("erp_activity_master", v, "invoice_no = ? AND table_code = ?", new String[]{invoice_no, table_code});
        return result;
    }

    /**
     * After a sync, copies the server's master_id, req_id and activity_id onto the local row and
     * resets is_updated. The row is found by invoice_no and table_code because master_id is one of
     * the values being overwritten here, and a new local master holds the default "0".
     */
    public long updateSyncDataToActivityMasterTable(String invoice_no, String master_id, String req_id, String activity_id, String table_code, long is_sync) {
        AppLogger.log(invoice_no + " | " + master_id + " | " + req_id + " | " + activity_id + " | " + table_code + " | " + is_sync);
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("master_id", master_id);
        v.put("req_id", req_id);
        v.put("activity_id", activity_id);
        v.put("is_synced", is_sync);
        v.put("is_updated", "0");

        result = db.update("erp_activity_master", v, "invoice_no = ? AND table_code = ?", new String[]{invoice_no, table_code});
        return result;
    }

    /**
     * Fills in returned_master_id on every row whose returned_invoice_no matches, and returns the
     * number of rows changed.
     */
    public long updateSyncDataToReturnActivityMasterTable(String returned_invoice_no, String returned_master_id) {
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("returned_master_id", returned_master_id);
        result = db.update("erp_activity_master", v, "returned_invoice_no = ?", new String[]{returned_invoice_no});
        return result;
    }

    /**
     * Marks an original bill as returned, matching on both invoice_no and master_id, and logs and
     * returns the number of rows changed.
     */
    public long updateReturnBillToTrueInActivityMasterTable(String is_return, String return_type, String invoice_no, String master_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("is_return", is_return);
        v.put("return_type", return_type);
        long rows = db.update("erp_activity_master", v, "invoice_no = ? AND master_id = ?", new String[]{invoice_no, master_id});
        AppLogger.log("RETURNED INVOICE UPDATED " + rows);
        return rows;
    }

    /**
     * Same as the two-argument form with no bind arguments, so query must carry literal values.
     */
    public JSONArray getAllDataInActivityMasterTableBy(String query) {
        return getAllDataInActivityMasterTableBy(query, null);
    }

    /**
     * Placeholders in query are bound from args in order. Example: " WHERE table_code=? AND
     * is_synced=?" with {"SL007", "0"}. The number of ? marks must match args.length. No match
     * gives an empty array.
     */
    public JSONArray getAllDataInActivityMasterTableBy(String query, String[] args) {
        String SELECT_QUERRY = "SELECT * FROM erp_activity_master" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, args);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Counts by loading a full SELECT * cursor with the given suffix and reading getCount.
     * insertDataToActivityMasterTable uses it to choose between update and insert.
     */
    public long getCountInActivityMasterTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_activity_master" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts the masters whose employee_id equals emp_id, using a selection built by concatenation
     * such as employee_id=7.
     */
    public long getCountInActivityMasterTable(long emp_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "erp_activity_master", "employee_id=" + (emp_id));
        db.close();
        return count;
    }

    /**
     * Counts masters with is_synced exactly 0 by converting every such row to JSON and taking the
     * array length; rows holding any other is_synced value are left out.
     */
    public long getNotSyncedDataCountInActivityMasterTable() {
        String SELECT_QUERRY = "SELECT * FROM erp_activity_master" + " WHERE is_synced=0";
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray.length();
    }

    /**
     * Removes the master row only. Its product lines stay until
     * deleteDataInActivityMasterProductTableBy is called with the same master_id and table_code.
     */
    public long deleteDataInActivityMasterTableBy(String master_id, String table_code) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_activity_master", "master_id = ? AND table_code = ?", new String[]{master_id, table_code});
    }

    /**
     * Empties the master table without touching erp_activity_master_product.
     */
    public long clearActivityMasterTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_activity_master", null, null);
    }

    /* TABLE 9-> ACTIVITY MASTER PRODUCTS TABLE */
    public void insertBulkDataToActivityMasterProductTable(JSONArray productArray, String table_code, String m_master_id, long m_insert_id) {
        // Writes one product line per JSON element in one transaction, tagging each with
        // table_code, the master's master_id and m_insert_id as parent_id. Missing keys fall back
        // to "0", or to "" for names, hsn_sac_code and serial_no.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < productArray.length(); i++) {
                try {
                    JSONObject jsonObject = productArray.getJSONObject(i);
                    String productId = jsonObject.has("product_id") ? jsonObject.getString("product_id") : "0";
                    String productName = jsonObject.has("product_name") ? jsonObject.getString("product_name") : "";
                    String productNameLocal = jsonObject.has("product_name_local") ? jsonObject.getString("product_name_local") : "";
                    // barcode and unit_type_name default to "0" rather than "", so a line without
                    // them reads back as the text 0.
                    String barcode = jsonObject.has("barcode") ? jsonObject.getString("barcode") : "0";
                    String hsnSacCode = jsonObject.has("hsn_sac_code") ? jsonObject.getString("hsn_sac_code") : "";
                    String serialNo = jsonObject.has("serial_no") ? jsonObject.getString("serial_no") : "";
                    String unitTypeId = jsonObject.has("unit_type_id") ? jsonObject.getString("unit_type_id") : "0";
                    String unitTypeName = jsonObject.has("unit_type_name") ? jsonObject.getString("unit_type_name") : "0";
                    String piecesCount = jsonObject.has("pieces_count") ? jsonObject.getString("pieces_count") : "0";
                    String netTotal = jsonObject.has("net_total") ? jsonObject.getString("net_total") : "0";
                    String subTotal = jsonObject.has("sub_total") ? jsonObject.getString("sub_total") : "0";
                    String exact_amt = jsonObject.has("exact_amt") ? jsonObject.getString("exact_amt") : "0";
                    String cost = jsonObject.has("cost") ? jsonObject.getString("cost") : "0";
                    String unitAmt = jsonObject.has("unit_amt") ? jsonObject.getString("unit_amt") : "0";
                    String quantity = jsonObject.has("quantity") ? jsonObject.getString("quantity") : "0";
                    String taxPercentage = jsonObject.has("tax_percentage") ? jsonObject.getString("tax_percentage") : "0";
                    String taxAmt = jsonObject.has("tax_amt") ? jsonObject.getString("tax_amt") : "0";
                    String unitTotal = jsonObject.has("unit_total") ? jsonObject.getString("unit_total") : "0";
                    String costTotal = jsonObject.has("cost_total") ? jsonObject.getString("cost_total") : "0";
                    String taxAmtTotal = jsonObject.has("tax_amt_total") ? jsonObject.getString("tax_amt_total") : "0";
                    String discount = jsonObject.has("discount") ? jsonObject.getString("discount") : "0";
                    String discountTotal = jsonObject.has("discount_total") ? jsonObject.getString("discount_total") : "0";


                    contentValues.put("product_id", productId);
                    contentValues.put("product_name", productName);
                    contentValues.put("product_name_local", productNameLocal);
                    contentValues.put("barcode", barcode);
                    contentValues.put("hsn_sac_code", hsnSacCode);
                    contentValues.put("serial_no", serialNo);
                    contentValues.put("unit_type_id", unitTypeId);
                    contentValues.put("unit_type_name", unitTypeName);
                    contentValues.put("net_total", netTotal);
                    contentValues.put("sub_total", subTotal);
                    contentValues.put("exact_amt", exact_amt);
                    contentValues.put("pieces_count", piecesCount);
                    contentValues.put("cost", cost);
                    contentValues.put("unit_amt", unitAmt);
                    contentValues.put("quantity", quantity);
                    contentValues.put("tax_percentage", taxPercentage);
                    contentValues.put("tax_amt", taxAmt);
                    contentValues.put("unit_total", unitTotal);
                    contentValues.put("cost_total", costTotal);
                    contentValues.put("tax_amt_total", taxAmtTotal);
                    contentValues.put("discount", discount);
                    contentValues.put("discount_total", discountTotal);
                    contentValues.put("table_code", table_code);
                    contentValues.put("parent_id", m_insert_id);
                    contentValues.put("master_id", m_master_id);
                    contentValues.put("date", getCurrentDate());
                    contentValues.put("added_date_time", getCurrentDateAndTime());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A failed insert returns -1 and is only logged, while the rest of the lines still
                // commit with the transaction.
                long result = db.insert("erp_activity_master_product", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Model-based twin of the JSON batch, writing the same columns. Field names differ from column
     * names: exact_amt comes from exactPrice, cost from buyPrice, unit_amt from price, tax_amt
     * from tax, unit_total from priceTotal and cost_total from buyPriceTotal. Both writers must
     * stay aligned so readers see the same meaning in each column.
     */
    public void insertBulkDataToActivityMasterProductTableByUsingCustomModal(List<ProductModel> products, String table_code, String m_master_id, long m_insert_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (ProductModel productModel : products) {
                contentValues.put("product_id", productModel.productId);
                contentValues.put("product_name", productModel.productName);
                contentValues.put("product_name_local", productModel.productNameLocal);
                contentValues.put("barcode", productModel.barcode);
                contentValues.put("hsn_sac_code", productModel.hsnSacCode);
                contentValues.put("serial_no", productModel.serialNo);
                contentValues.put("unit_type_id", productModel.unitTypeId);
                contentValues.put("unit_type_name", productModel.unitTypeName);
                contentValues.put("net_total", productModel.netTotal);
                contentValues.put("sub_total", productModel.subTotal);
                contentValues.put("exact_amt", productModel.exactPrice);
                contentValues.put("pieces_count", productModel.piecesCount);
                contentValues.put("cost", productModel.buyPrice);
                contentValues.put("unit_amt", productModel.price);
                contentValues.put("quantity", productModel.quantity);
                contentValues.put("tax_percentage", productModel.taxPercentage);
                contentValues.put("tax_amt", productModel.tax);
                contentValues.put("unit_total", productModel.priceTotal);
                contentValues.put("cost_total", productModel.buyPriceTotal);
                contentValues.put("tax_amt_total", productModel.taxTotal);
                contentValues.put("discount", productModel.discount);
                contentValues.put("discount_total", productModel.discountTotal);
                contentValues.put("table_code", table_code);
                contentValues.put("parent_id", m_insert_id);
                contentValues.put("master_id", m_master_id);
                contentValues.put("date", getCurrentDate());
                contentValues.put("added_date_time", getCurrentDateAndTime());


                long result = db.insert("erp_activity_master_product", null, contentValues);
                AppLogger.log("Data Inserted to Table Id is " + result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Suffix-style reader for product lines, for example " WHERE master_id='15' AND
     * table_code='SL007'". No match gives an empty array.
     */
    public JSONArray getAllDataInActivityMasterProductTableBy(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_activity_master_product" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            jsonArray = AppUtils.getInstance().cursorToJsonArray(cursor);
        }
        if (cursor != null) cursor.close();
        return jsonArray;
    }

    /**
     * Counts by loading a full SELECT * cursor with the given suffix and reading getCount, then
     * closes the cursor and the database handle.
     */
    public long getCountInActivityMasterProductTable(String query) {
        String SELECT_QUERRY = "SELECT * FROM erp_activity_master_product" + (query == null ? "" : query);
        final SQLiteDatabase database = this.getReadableDatabase();
        final Cursor cursor = database.rawQuery(SELECT_QUERRY, null);
        long count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Removes every line for one master. insertDataToActivityMasterTable calls it before rewriting
     * the lines so that an edit replaces the old set.
     */
    public long deleteDataInActivityMasterProductTableBy(String master_id, String table_code) {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_activity_master_product", "master_id = ? AND table_code = ?", new String[]{master_id, table_code});
    }

    /**
     * Empties the product-line table without touching the masters.
     */
    public long clearActivityMasterProductTable() {
        final SQLiteDatabase database = this.getWritableDatabase();
        return database.delete("erp_activity_master_product", null, null);
    }


}
