/*
 * Holds, as interface constants, the SQL text for a local database named CaproErpDB at version 5:
 * one name per table, a DROP TABLE and a CREATE TABLE string per table, column keys for the
 * notifications table, and ALTER TABLE strings that add single columns. Every DROP, CREATE and
 * ALTER string is built by concatenating a table-name constant, so changing one name updates all
 * the statements for that table together. The CREATE strings already contain every column the
 * ALTER strings add. That means the ALTER statements only succeed against tables built from an
 * older schema that lacked those columns, while a fresh database needs only the CREATE strings.
 * The interface executes nothing; it only supplies the text.
 */
package com.sydevia.caproerp.database;

/**
 * Fields declared in an interface are implicitly public static final, so every value here is a
 * compile-time constant and an implementing class can refer to the names without qualification.
 */
public interface DBHelper {

    /**
     * ALL CONSTANTS variables for DB
     **/
    String LOG_KEY = "DataBaseHandler";

    // Database Version
    int DATABASE_VERSION = 5;

    // Database Name
    String DATABASE_NAME = "CaproErpDB";

    /**
     * Table names
     */

    String TABLE_NOTIFICATIONS = "notifications";
    /**
     * Every table name except notifications carries the erp_ prefix. These names are the only
     * source for the table part of the statements below, so each must stay unique.
     */
    String TABLE_PRODUCTS = "erp_products";
    String TABLE_PRODUCT_MULTI_UNITS = "erp_product_multi_units";
    String TABLE_ACTIVITY = "erp_activity";
    String TABLE_ACTIVITY_MASTER_PRODUCT = "erp_activity_master_product";
    String TABLE_ACTIVITY_MASTER = "erp_activity_master";
    String TABLE_BOOKMARKS = "erp_bookmarks";
    String TABLE_PARTY = "erp_parties";
    /**
     * Named for the single table that stores prefix text and running counters for the seven
     * document kinds listed in its CREATE string.
     */
    String TABLE_INVOICE_NO_GENERATOR = "erp_invoice_no_generator";
    String TABLE_PAYMENT_METHODS = "erp_payment_methods";
    String TABLE_PAYMENT_TYPE = "erp_payment_type";


    /**
     * Drop Tables String codes
     */

    String DROP_TABLE_NOTIFICATIONS = "DROP TABLE " + TABLE_NOTIFICATIONS;

    /**
     * DROP TABLE here has no IF EXISTS clause, so running it on a database where erp_products was
     * never created raises an error; it is only usable when the table is known to exist. The same
     * holds for every drop string below.
     */
    String DROP_TABLE_PRODUCTS = "DROP TABLE " + TABLE_PRODUCTS;

    String DROP_TABLE_PRODUCT_MULTI_UNITS = "DROP TABLE " + TABLE_PRODUCT_MULTI_UNITS;

    String DROP_TABLE_ACTIVITY = "DROP TABLE " + TABLE_ACTIVITY;

    String DROP_TABLE_ACTIVITY_MASTER_PRODUCT = "DROP TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT;

    String DROP_TABLE_ACTIVITY_MASTER = "DROP TABLE " + TABLE_ACTIVITY_MASTER;

    String DROP_TABLE_BOOKMARKS = "DROP TABLE " + TABLE_BOOKMARKS;

    String DROP_TABLE_INVOICE_NO_GENERATOR = "DROP TABLE " + TABLE_INVOICE_NO_GENERATOR;

    String DROP_TABLE_PARTY = "DROP TABLE " + TABLE_PARTY;

    String DROP_TABLE_PAYMENT_METHODS = "DROP TABLE " + TABLE_PAYMENT_METHODS;

    /**
     * Concatenation gives "DROP TABLE erp_payment_type", with the separating space coming from the
     * literal prefix, so table constants must not carry their own leading space.
     */
    String DROP_TABLE_PAYMENT_TYPE = "DROP TABLE " + TABLE_PAYMENT_TYPE;


    /**
     * Create Tables String codes
     */
    String CREATE_TABLE_PRODUCTS = "CREATE TABLE " + TABLE_PRODUCTS
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "product_id" + " INTEGER DEFAULT 0,"
            + "product_code" + " TEXT,"
            + "product_name" + " TEXT,"
            + "product_name_local" + " TEXT,"
            + "barcode" + " TEXT,"
            + "hsn_sac_code" + " TEXT,"
            + "serial_no" + " TEXT,"
            + "category_id" + " INTEGER DEFAULT 0,"
            + "category_name" + " TEXT,"
            + "brand_id" + " INTEGER DEFAULT 0,"
            + "brand_name" + " TEXT,"
            + "unit_type_id" + " INTEGER DEFAULT 0,"
            + "unit_type_name" + " TEXT,"
            + "unit_type_short_name" + " TEXT,"
            + "currency_code" + " TEXT,"
            + "mrp" + " TEXT DEFAULT 0,"
            + "buy_price" + " TEXT DEFAULT 0,"
            + "price" + " TEXT DEFAULT 0,"
            + "tax" + " TEXT DEFAULT 0,"
            + "discount_type" + " TEXT,"
            + "discount_value" + " TEXT DEFAULT 0,"
            + "stock" + " TEXT DEFAULT 0,"
            + "opening_stock" + " TEXT DEFAULT 0,"
            + "product_image" + " TEXT,"
            + "quantity" + " TEXT DEFAULT 0,"
            + "product_status" + " INTEGER DEFAULT 0,"
            + "expire_date" + " TEXT,"
            + "tax_percentage" + " TEXT DEFAULT 0,"
            + "tax_include" + " INTEGER DEFAULT 0,"
            + "have_tax" + " INTEGER DEFAULT 0,"
            + "stock_user_wise" + " TEXT DEFAULT 0,"
            + "sale_price_user_wise" + " TEXT DEFAULT 0,"
            + "purchase_price_user_wise" + " TEXT DEFAULT 0,"
            + "party_price" + " TEXT DEFAULT 0,"
            + "product_type" + " TEXT,"
            + "entity_type" + " TEXT,"
            + "is_multi_unit" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";




    /**
     * Each column fragment ends in a comma except the last one before ")", which the whole
     * statement depends on. For example, the result begins "CREATE TABLE
     * erp_product_multi_units(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,multi_unit_id ..." and
     * ends "added_date_time TEXT)". When appending a column, add the comma to the previous last
     * fragment. product_id and unit_type_id reuse the column names of erp_products, but no foreign
     * key is declared, so the link is not enforced.
     */
    String CREATE_TABLE_PRODUCT_MULTI_UNITS = "CREATE TABLE " + TABLE_PRODUCT_MULTI_UNITS
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "multi_unit_id" + " INTEGER DEFAULT 0,"
            + "product_id" + " INTEGER DEFAULT 0,"
            + "barcode" + " TEXT,"
            + "unit_type_id" + " INTEGER DEFAULT 0,"
            + "unit_type_name" + " TEXT,"
            + "quantity" + " TEXT DEFAULT 0,"
            + "cost" + " TEXT DEFAULT 0,"
            + "price" + " TEXT DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Holds only a table_code and two timestamps next to the row id. table_code also appears in
     * the activity master, activity master product and bookmark tables.
     */
    String CREATE_TABLE_ACTIVITY = "CREATE TABLE " + TABLE_ACTIVITY
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "table_code" + " TEXT,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Money and quantity columns are TEXT with DEFAULT 0. Under SQLite, whose AUTOINCREMENT syntax
     * these statements use, a TEXT-affinity column stores numbers as text. A row inserted without
     * tax_amt therefore reads back the string "0", which must be parsed before arithmetic.
     * parent_id and master_id are TEXT here, while erp_activity_master declares parent_id as
     * INTEGER.
     */
    String CREATE_TABLE_ACTIVITY_MASTER_PRODUCT = "CREATE TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "product_id" + " INTEGER DEFAULT 0,"
            + "product_name" + " TEXT,"
            + "product_name_local" + " TEXT,"
            + "barcode" + " TEXT,"
            + "hsn_sac_code" + " TEXT,"
            + "serial_no" + " TEXT,"
            + "unit_type_id" + " INTEGER DEFAULT 0,"
            + "unit_type_name" + " TEXT,"
            + "net_total" + " TEXT DEFAULT 0,"
            + "sub_total" + " TEXT DEFAULT 0,"
            + "exact_amt" + " TEXT DEFAULT 0,"
            + "pieces_count" + " INTEGER DEFAULT 0,"
            + "cost" + " TEXT DEFAULT 0,"
            + "unit_amt" + " TEXT DEFAULT 0,"
            + "quantity" + " TEXT DEFAULT 0,"
            + "tax_percentage" + " TEXT DEFAULT 0,"
            + "tax_amt" + " TEXT DEFAULT 0,"
            + "unit_total" + " TEXT DEFAULT 0,"
            + "cost_total" + " TEXT DEFAULT 0,"
            + "tax_amt_total" + " TEXT DEFAULT 0,"
            + "discount" + " TEXT DEFAULT 0,"
            + "discount_total" + " TEXT DEFAULT 0,"
            + "table_code" + " TEXT,"
            + "parent_id" + " TEXT,"
            + "master_id" + " TEXT,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Most columns default to 0, but master_status and activity_type default to 1, and
     * balance_amount has no default. For example, inserting only master_id yields master_status 1,
     * activity_type 1, is_synced 0, is_updated 0 and a NULL balance_amount. The party, payment
     * method, payment type and employee columns repeat names from their own tables, so a row keeps
     * its own copy of those values.
     */
    String CREATE_TABLE_ACTIVITY_MASTER = "CREATE TABLE " + TABLE_ACTIVITY_MASTER
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "master_id" + " TEXT DEFAULT 0,"
            + "req_id" + " TEXT DEFAULT 0,"
            + "invoice_no" + " TEXT DEFAULT 0,"
            + "activity_id" + " TEXT DEFAULT 0,"
            + "activity_code" + " TEXT DEFAULT 0,"
            + "returned_master_id" + " TEXT DEFAULT 0,"
            + "returned_invoice_no" + " TEXT DEFAULT 0,"
            + "npurchase_invoice_no" + " TEXT,"
            + "npurchase_date" + " TEXT,"
            + "net_total" + " TEXT DEFAULT 0,"
            + "sub_total" + " TEXT DEFAULT 0,"
            + "cost_total" + " TEXT DEFAULT 0,"
            + "tax_total" + " TEXT DEFAULT 0,"
            + "discount_amount" + " TEXT DEFAULT 0,"
            + "payment_amount" + " TEXT DEFAULT 0,"
            + "number_of_products" + " INTEGER DEFAULT 0,"
            + "party_id" + " INTEGER DEFAULT 0,"
            + "party_code" + " TEXT DEFAULT 0,"
            + "party_name" + " TEXT,"
            + "party_name_local" + " TEXT,"
            + "party_balance" + " TEXT DEFAULT 0,"
            + "party_current_balance" + " TEXT DEFAULT 0,"
            + "party_type_id" + " INTEGER DEFAULT 0,"
            + "party_type_name" + " TEXT,"
            + "party_type_name_local" + " TEXT,"
            + "country_id" + " INTEGER DEFAULT 0,"
            + "country_name" + " TEXT,"
            + "country_name_local" + " TEXT,"
            + "state_id" + " INTEGER DEFAULT 0,"
            + "state_name" + " TEXT,"
            + "state_name_local" + " TEXT,"
            + "location" + " TEXT,"
            + "party_tax_no" + " TEXT,"
            + "pay_method_id" + " INTEGER DEFAULT 0,"
            + "pay_method_name" + " TEXT,"
            + "pay_method_name_local" + " TEXT,"
            + "note" + " TEXT,"
            + "is_return" + " INTEGER DEFAULT 0,"
            + "return_type" + " TEXT,"
            + "is_skip" + " INTEGER DEFAULT 0,"
            + "added_user_id" + " INTEGER DEFAULT 0,"
            + "employee_id" + " INTEGER DEFAULT 0,"
            + "employee_name" + " TEXT,"
            + "employee_contact_no" + " TEXT,"
            + "branch_id" + " INTEGER DEFAULT 0,"
            + "branch_name" + " TEXT,"
            + "admin_id" + " INTEGER DEFAULT 0,"
            + "admin_name" + " TEXT,"
            + "master_status" + " INTEGER DEFAULT 1,"
            + "pay_type_id" + " INTEGER DEFAULT 0,"
            + "pay_type_name" + " TEXT,"
            + "pay_type_name_local" + " TEXT,"
            + "balance_amount" + " TEXT,"
            + "parent_id" + " INTEGER DEFAULT 0,"
            + "parent_maked_date_time" + " TEXT,"
            + "parent_net_total" + " TEXT DEFAULT 0,"
            + "parent_payment_amount" + " TEXT DEFAULT 0,"
            + "parent_payment_method_id" + " INTEGER DEFAULT 0,"
            + "parent_invoice_no" + " TEXT DEFAULT 0,"
            + "parent_req_id" + " TEXT,"
            + "category_id" + " INTEGER DEFAULT 0,"
            + "category_name" + " TEXT,"
            + "currency_code" + " TEXT,"
            + "table_code" + " TEXT,"
            + "is_synced" + " INTEGER DEFAULT 0,"
            + "is_updated" + " INTEGER DEFAULT 0,"
            + "activity_type" + " INTEGER DEFAULT 1,"
            + "ip_address" + " TEXT,"
            + "latitude" + " TEXT,"
            + "longitude" + " TEXT,"
            + "added_date_time" + " TEXT,"
            + "maked_date" + " TEXT,"
            + "maked_date_time" + " TEXT"
            + ")";



    /**
     * master_id and activity_id are INTEGER here, whereas erp_activity_master stores master_id and
     * activity_id as TEXT. Comparisons between the two tables therefore mix storage classes.
     * is_synced starts at 0 for any row inserted without it.
     */
    String CREATE_TABLE_BOOKMARKS = "CREATE TABLE " + TABLE_BOOKMARKS
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "bookmark_id" + " TEXT,"
            + "bookmark_code" + " TEXT,"
            + "master_id" + " INTEGER DEFAULT 0,"
            + "activity_id" + " INTEGER DEFAULT 0,"
            + "table_code" + " TEXT,"
            + "user_id" + " INTEGER DEFAULT 0,"
            + "admin_id" + " INTEGER DEFAULT 0,"
            + "branch_id" + " INTEGER DEFAULT 0,"
            + "employee_id" + " INTEGER DEFAULT 0,"
            + "is_synced" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * party_code is TEXT DEFAULT 0, so a party inserted without a code gets the text "0" rather
     * than NULL. balance_amount behaves the same way. party_status is an INTEGER that starts at 0
     * when omitted.
     */
    String CREATE_TABLE_PARTY = "CREATE TABLE " + TABLE_PARTY
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "party_id" + " INTEGER DEFAULT 0,"
            + "party_code" + " TEXT DEFAULT 0,"
            + "party_name" + " TEXT,"
            + "party_name_local" + " TEXT,"
            + "party_type_id" + " INTEGER DEFAULT 0,"
            + "party_type_name" + " TEXT,"
            + "account_type" + " INTEGER DEFAULT 0,"
            + "account_type_name" + " TEXT,"
            + "balance_amount" + " TEXT DEFAULT 0,"
            + "contact_no" + " TEXT,"
            + "whatsapp_no" + " TEXT,"
            + "email" + " TEXT,"
            + "license_no" + " TEXT,"
            + "party_tax_no" + " TEXT,"
            + "contact_person" + " TEXT,"
            + "location" + " TEXT,"
            + "latitude" + " TEXT,"
            + "longitude" + " TEXT,"
            + "activity_id" + " INTEGER DEFAULT 0,"
            + "country_id" + " INTEGER DEFAULT 0,"
            + "country_name" + " TEXT,"
            + "currency_code" + " TEXT,"
            + "country_code" + " TEXT,"
            + "state_id" + " INTEGER DEFAULT 0,"
            + "state_name" + " TEXT,"
            + "party_image" + " TEXT,"
            + "party_status" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Pairs a TEXT prefix with an INTEGER counter for seven kinds: sales, sales return, purchase,
     * purchase return, stock transfer, expense and capital. The counters are true integers
     * defaulting to 0, unlike the TEXT amount columns elsewhere, so they can be incremented in SQL
     * without conversion.
     */
    String CREATE_TABLE_INVOICE_NO_GENERATOR = "CREATE TABLE " + TABLE_INVOICE_NO_GENERATOR
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "invoice_no_id" + " INTEGER DEFAULT 0,"
            + "branch_id" + " INTEGER DEFAULT 0,"
            + "employee_id" + " INTEGER DEFAULT 0,"
            + "sales_prefix_text" + " TEXT,"
            + "sales_invoice_no" + " INTEGER DEFAULT 0,"
            + "sales_return_prefix_text" + " TEXT,"
            + "sales_return_invoice_no" + " INTEGER DEFAULT 0,"
            + "purchase_prefix_text" + " TEXT,"
            + "purchase_invoice_no" + " INTEGER DEFAULT 0,"
            + "purchase_return_prefix_text" + " TEXT,"
            + "purchase_return_invoice_no" + " INTEGER DEFAULT 0,"
            + "stock_transfer_prefix_text" + " TEXT,"
            + "stock_transfer_invoice_no" + " INTEGER DEFAULT 0,"
            + "expense_prefix_text" + " TEXT,"
            + "expense_invoice_no" + " INTEGER DEFAULT 0,"
            + "capital_prefix_text" + " TEXT,"
            + "capital_invoice_no" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * pay_method_id, pay_method_name and pay_method_name_local share their names with the columns
     * copied into erp_activity_master. pay_method_status defaults to 0 when omitted.
     */
    String CREATE_TABLE_PAYMENT_METHODS = "CREATE TABLE " + TABLE_PAYMENT_METHODS
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "pay_method_id" + " INTEGER DEFAULT 0,"
            + "pay_method_name" + " TEXT,"
            + "pay_method_name_local" + " TEXT,"
            + "pay_method_status" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Same shape as the payment methods table with pay_type_ names, which match the pay_type_
     * columns in erp_activity_master.
     */
    String CREATE_TABLE_PAYMENT_TYPE = "CREATE TABLE " + TABLE_PAYMENT_TYPE
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "pay_type_id" + " INTEGER DEFAULT 0,"
            + "pay_type_name" + " TEXT,"
            + "pay_type_name_local" + " TEXT,"
            + "pay_type_status" + " INTEGER DEFAULT 0,"
            + "date" + " TEXT,"
            + "added_date_time" + " TEXT"
            + ")";



    /**
     * Unlike the erp_ tables, this one has no date or added_date_time columns; it records
     * posted_time and created_at instead, and is the only table with KEY_ column constants below.
     */
    String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE " + TABLE_NOTIFICATIONS
            + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "title" + " TEXT,"
            + "body" + " TEXT,"
            + "posted_time" + " TEXT,"
            + "image_url" + " TEXT,"
            + "created_at" + " TEXT"
            + ")";
    /**
     *
     * column names of Table
     */


    String KEY_NOTIFICATION_ID = "id";
    /**
     * The CREATE string spells its column names as literals rather than using these keys, so
     * renaming a column means changing both places.
     */
    String KEY_NOTIFICATION_TITLE = "title";
    String KEY_NOTIFICATION_BODY = "body";
    /**
     * posted_time and created_at are separate TEXT columns with no default, so either stays NULL
     * unless supplied.
     */
    String KEY_NOTIFICATION_POSTED_TIME = "posted_time";
    String KEY_NOTIFICATION_IMAGE_URL = "image_url";
    String KEY_NOTIFICATION_CREATED_AT = "created_at";



    /**
     * Alter Tables
     */

    String ALTER_TABLE_ACTIVITY_MASTER_PRODUCT_1 = "ALTER TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT + " ADD net_total TEXT DEFAULT 0";
    /**
     * sub_total is already part of CREATE_TABLE_ACTIVITY_MASTER_PRODUCT, so running this on a
     * freshly created table fails with a duplicate column error. It only applies to a table
     * created without that column.
     */
    String ALTER_TABLE_ACTIVITY_MASTER_PRODUCT_2 = "ALTER TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT + " ADD sub_total TEXT DEFAULT 0";
    /**
     * No default is given, so rows that existed before this column is added read NULL for
     * product_name_local, unlike the TEXT DEFAULT 0 columns, which read "0".
     */
    String ALTER_TABLE_ACTIVITY_MASTER_PRODUCT_3 = "ALTER TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT + " ADD product_name_local TEXT";
    /**
     * Each alter string adds exactly one column because an SQLite ALTER TABLE ADD statement takes
     * a single column definition, so four columns need four separate statements.
     */
    String ALTER_TABLE_ACTIVITY_MASTER_PRODUCT_4 = "ALTER TABLE " + TABLE_ACTIVITY_MASTER_PRODUCT + " ADD exact_amt TEXT DEFAULT 0";



    /**
     * is_updated is already in CREATE_TABLE_ACTIVITY_MASTER, so this only succeeds on an older
     * table without it. There, DEFAULT 0 gives every existing row is_updated 0 once the column is
     * added.
     */
    String ALTER_TABLE_ACTIVITY_MASTER_1 = "ALTER TABLE " + TABLE_ACTIVITY_MASTER + " ADD is_updated INTEGER DEFAULT 0";


}
