/*
 * Declares string constants, implicitly public static final, grouped roughly by subject: document
 * totals, dates, invoice numbering, admin, branch, employee, party, product, tax, payment,
 * printing and action flags. Each one is a compile-time constant, so a class that refers to it
 * embeds the literal and must be rebuilt when the value changes. Several different identifiers
 * resolve to the same string, which makes them equal under String.equals and identical as map
 * keys. Identifiers and values often use different wording, so trace a key's use by its value
 * rather than by the constant's name.
 */
package com.sydevia.caproerp.cons;

public interface TableColumns {
    String USERNAME= "username";
    String PARTY_BALANCE= "party_balance";
    String TOTAL_AMOUNT= "total_amount";
    String AMOUNT= "amount";
    String NUMBER_OF_PRODUCTS= "number_of_products";
    /**
     * INVOiCE_NO, RETURNED_INVOiCE_NO and MASTER_INVOiCE_NO are three distinct keys, and the
     * per-document invoice keys further down are separate strings again.
     */
    String INVOiCE_NO = "invoice_no";
    String RETURNED_INVOiCE_NO = "returned_invoice_no";
    String RETURNED_MASTER_ID = "returned_master_id";
    /**
     * NOTE and MASTER_NOTE both resolve to "note", so the two names reach one key, and changing
     * either value would split them.
     */
    String NOTE = "note";
    String IP_ADDRESS = "ip_address";
    String DATE = "date";
    String DATE_TIME = "date_time";
    /**
     * MASTER_DONE_DATE_TIME resolves to "master_done_date", with no _time suffix in its value.
     */
    String MASTER_DONE_DATE_TIME = "master_done_date";
    /**
     * Payment method and payment type values use the short prefix "pay_" (for example
     * "pay_method_id" and "pay_type_code"), while the payment amount, status and date keys spell
     * out "payment_".
     */
    String PAYMENT_METHOD_ID = "pay_method_id";
    String MASTER_PAYMENT_METHOD_ID = "master_payment_method_id";
    String PAYMENT_AMOUNT = "payment_amount";
    String MASTER_PAYMENT_AMOUNT = "master_payment_amount";
    String PAYMENT_STATUS = "payment_status";
    String MASTER_INVOiCE_NO = "master_invoice_no";
    String ACTIVITY_CODE = "activity_code";
    String MASTER_SUB_TOTAL = "sub_total";
    /**
     * MASTER_SUB_TOTAL and MASTER_NET_TOTAL have no master_ prefix in their values, so
     * MASTER_NET_TOTAL equals "net_total" and matches PageParams.PARAMS_NET_TOTAL.
     * MASTER_NET_TOTAL_, which differs only by its trailing underscore, maps to the separate key
     * "master_net_total".
     */
    String MASTER_NET_TOTAL = "net_total";
    String MASTER_NET_TOTAL_ = "master_net_total";
    String ACTIVITY_DATE = "activity_date";
    String ACTIVITY_TYPE = "activity_type";
    String MASTER_ID = "master_id";
    String ACTIVITY_ID = "activity_id";
    String USER_TYPE = "user_type";
    String USER_ID = "user_id";
    String OFFLINE_BILLING = "offline_billing";
    String PIECES_COUNT = "pieces_count";
    String SCAN_AND_BILL = "scan_and_bill";
    String DISCOUNT = "discount";
    String DISCOUNT_TOTAL = "discount_total";
    String ADMIN_ADDRESS = "admin_address";
    String BRANCH_ADDRESS = "branch_address";
    String IS_DEFAULT = "is_default";
    String MULTI_UNIT_ID = "multi_unit_id";
    /**
     * PRODUCT_STOCK and PRODUCT_OPENING_STOCK are separate keys, "stock" and "opening_stock", and
     * the per-user stock key comes later as PRODUCT_STOCK_USER_WISE.
     */
    String PRODUCT_STOCK = "stock";
    String PRODUCT_OPENING_STOCK = "opening_stock";
    /**
     * Several amount values shorten the word to "amt" (exact_amt and tax_amt, and later total_amt
     * and unit_amt), while TOTAL_AMOUNT and AMOUNT use the full word, so "total_amt" and
     * "total_amount" never match.
     */
    String MASTER_EXACT_AMOUNT = "exact_amt";
    String PRO_UNIT_TYPE_NAME = "unit_type_name";
    String PRO_CATEGORY_STATUS = "category_status";
    String PRODUCT_QUANTITY = "quantity";
    String COUNTRY_CODE = "country_code";
    String  PRO_UNIT_TYPE_STATUS = "unit_type_status";
    String PAYMENT_METHOD_NAME_LOCAL = "pay_method_name_local";
    String PRO_BRAND_NAME = "brand_name";
    String PRO_BRAND_NAME_LOCAL= "brand_name_local";
    String IS_MULTI_UNIT = "is_multi_unit";
    String BRANCH_TAX_PERCENTAGE = "branch_tax_percentage";
    String ACCESS_TOKEN = "access_token";
    String PARTY_CODE = "party_code";
    String PRODUCT_CODE = "product_code";
    String PRO_BRAND_STATUS = "brand_status";
    String CAPTION = "caption";
    String TABLE_CODE = "table_code";
    String PRO_BRAND_CODE = "brand_code";
    String  PARTY_TYPE_CODE = "party_type_code";
    String PRO_BRAND_ID = "brand_id";
    String  PAYMENT_TYPE_CODE = "pay_type_code";
    String PRO_CATEGORY_ID = "category_id";
    String PRODUCT_HSN_SAC_CODE = "hsn_sac_code";
    String PRO_UNIT_TYPE_ID = "unit_type_id";
    /**
     * PRODUCT_TAX_PERCENTAGE ("tax_percentage") is separate from the TAX_PERCENTAGE_* family, each
     * of whose values starts with "tax_percentage_".
     */
    String PRODUCT_TAX_PERCENTAGE = "tax_percentage";
    String PARTY_TYPE_ID = "party_type_id";
    String PRODUCT_PRICE = "price";
    String  PAYMENT_TYPE_ID = "pay_type_id";
    String PRODUCT_ID = "product_id";
    String TAX_PERCENTAGE_ID = "tax_percentage_id";
    String MASTER_TAX_AMOUNT = "tax_amt";
    String EXPENSE_CATEGORY_ID ="expense_category_id";
    String EXPENSE_CATEGORY_CODE ="expense_category_code";
    String PARTY_TYPE_NAME ="party_type_name";
    String PARTY_TYPE_NAME_LOCAL ="party_type_name_local";
    String TAX_PERCENTAGE_NAME ="tax_percentage_name";
    String TAX_PERCENTAGE_VALUE ="tax_percentage_value";
    String TAX_PERCENTAGE_STATUS ="tax_percentage_status";
    String EXPENSE_CATEGORY_NAME="expense_category_name";
    String EXPENSE_CATEGORY_NAME_LOCAL="expense_category_name_local";
    String EXPENSE_CATEGORY_STATUS="expense_category_status";
    String PAYMENT_METHOD_NAME="pay_method_name";
    String PAYMENT_TYPE_NAME="pay_type_name";
    String ACCOUNT_TYPE_NAME="account_type_name";
    String TAX_PERCENTAGE_NAME_LOCAL = "tax_percentage_name_local";


    /**
     * Each document kind has its own date-time key. SALES_DATE_TIME uses the singular
     * "sale_date_time", unlike "sales_invoice_no". MAKED_DATE_TIME and PARENT_MAKED_DATE_TIME are
     * the only pair here that differ just by a parent_ prefix.
     */
    String PURCHASE_DATE_TIME="purchase_date_time";
    String SALES_DATE_TIME="sale_date_time";
    String PAYMENT_DATE_TIME="payment_date_time";
    String EXPENSE_DATE_TIME="expense_date_time";
    String CAPITAL_DATE_TIME = "capital_date_time";
    String ADDED_DATE_TIME = "added_date_time";
    String UPDATED_DATE_TIME = "updated_date_time";
    String MAKED_DATE_TIME = "maked_date_time";
    String PARENT_MAKED_DATE_TIME = "parent_maked_date_time";

    /**
     * The maked, payment, expense and capital date-only keys mirror their date-time keys above,
     * minus the _time suffix. N_PURCHASE_DATE and N_PURCHASE_INVOICE_NO have no underscore after
     * the leading n in their values.
     */
    String MAKED_DATE = "maked_date";
    String PAYMENT_DATE="payment_date";
    String EXPENSE_DATE="expense_date";
    String CAPITAL_DATE="capital_date";
    String N_PURCHASE_DATE="npurchase_date";
    String N_PURCHASE_INVOICE_NO="npurchase_invoice_no";



    String PAYMENT_METHOD_STATUS="pay_method_status";
    String PAYMENT_METHOD_CODE="pay_method_code";
    String CUSTOMER_CARE_EMAIL="customer_care_email";
    String CUSTOMER_CARE_NAME="customer_care_name";
    String CUSTOMER_CARE_NUMBER="customer_care_number";


    /**
     * Each invoice-number and id key carries its document kind as a value prefix, which keeps
     * pairs such as "sales_invoice_no" and "sales_return_invoice_no" distinct.
     */
    String SALES_INVOICE_NO="sales_invoice_no";
    String SALES_MASTER_ID="sales_master_id";
    String PURCHASE_INVOICE_NO="purchase_invoice_no";
    String PURCHASE_MASTER_ID="purchase_master_id";
    String PURCHASE_RETURN_INVOICE_NO="purchase_return_invoice_no";
    String CAPITAL_INVOICE_NO="capital_invoice_no";
    String CAPITAL_ID="capital_id";
    String CAPITAL_CODE="capital_code";
    String PURCHASE_MASTER_STATUS="pur_master_status";
    String PAYMENT_ID="payment_id";
    /**
     * PAYMENT_MASTER_REQ_ID resolves to "master_req_id", while MASTER_REQ_ID further down resolves
     * to plain "req_id", so the two are different keys.
     */
    String PAYMENT_MASTER_REQ_ID="master_req_id";
    String PURCHASE_USER_ID="purchase_user_id";
    String SALES_RETURN_INVOICE_NO="sales_return_invoice_no";
    String EXPENSE_INVOICE_NO="expense_invoice_no";
    String EXPENSE_USER_ID="expense_user_id";
    String EXPENSE_ID="expense_id";
    String EXPENSE_CODE="expense_code";
    String CAPITAL_USER_ID="capital_user_id";
    String CAPITAL_AMOUNT="capital_amount";
    String IS_SYNCED="is_synced";
    String IS_UPDATED="is_updated";
    String PURCHASE_PREFIX_TEXT="purchase_prefix_text";

    /**
     * ID is the bare "id" key and is distinct from every prefixed *_id value in this set.
     */
    String ID="id";
    String MASTER_STATUS="master_status";
    String INVOICE_NO_ID="invoice_no_id";
    String ADMIN_ID="admin_id";
    String ADMIN_NAME="admin_name";
    String ADMIN_NAME_LOCAL="admin_name_local";
    String ADMIN_LOCATION="admin_location";
    String ADMIN_LOCATION_LOCAL="admin_location_local";
    String ADMIN_LATITUDE="admin_latitude";
    String ADMIN_LONGITUDE="admin_longitude";
    String ADMIN_CONTACT_NO="admin_contact_no";
    String ADMIN_WHATSAPP_NO="admin_whatsapp_no";
    String ADMIN_EMAIL="admin_email";
    String ADMIN_STATUS="admin_status";
    String ADMIN_CODE="admin_code";
    /**
     * LATITUDE and LONGITUDE share their values with PARTY_LATITUDE and PARTY_LONGITUDE, whereas
     * the admin, branch and employee coordinate keys have prefixed values.
     */
    String LATITUDE="latitude";
    String LONGITUDE="longitude";

    String BRANCH_ID="branch_id";
    String ADDED_USER_ID="added_user_id";
    String BRANCH_NAME="branch_name";
    String BRANCH_NAME_LOCAL="branch_name_local";
    String BRANCH_CAPTION="branch_caption";
    String BRANCH_LOCATION="branch_location";
    String BRANCH_LOCATION_LOCAL="branch_location_local";
    String BRANCH_CONTACT_NO="branch_contact_no";
    String BRANCH_WHATSAPP_NO="branch_whatsapp_no";
    String BRANCH_EMAIL="branch_email";

    String BRANCH_CONTACT_PERSON="branch_contact_person";
    String BRANCH_CONTACT_PERSON_LOCAL="branch_contact_person_local";
    String BRANCH_WORK_START_TIME="branch_work_start_time";
    String BRANCH_WORK_END_TIME="branch_work_end_time";
    String BRANCH_STATUS="branch_status";
    String BRANCH_CODE="branch_code";
    String BRANCH_LONGITUDE="branch_longitude";
    String BRANCH_LATITUDE="branch_latitude";
    String BRANCH_LICENSE_NO="branch_license_no";
    String BRANCH_GST_IN="branch_gst_in";


    /**
     * "total_amt" here equals PageParams.PARAMS_TOTAL_AMOUNT but not TOTAL_AMOUNT above, which is
     * "total_amount".
     */
    String MASTER_TOTAL_AMOUNT="total_amt";
    String MASTER_UNIT_AMOUNT="unit_amt";
    String MASTER_NOTE="note";
    String MASTER_REQ_ID="req_id";
    /**
     * The PARENT_* values put parent_ in front of a matching key: "parent_req_id" beside "req_id",
     * "parent_invoice_no" beside "invoice_no", and "parent_net_total" beside "net_total".
     */
    String PARENT_REQ_ID="parent_req_id";
    String PARENT_INVOICE_NO="parent_invoice_no";

    String PARENT_PAYMENT_AMOUNT="parent_payment_amount";
    String PARENT_PAYMENT_METHOD_ID="parent_payment_method_id";
    String PARENT_NET_TOTAL="parent_net_total";


    /**
     * MASTER_NO_OF_PRODUCTS equals NUMBER_OF_PRODUCTS, and MASTER_IS_RETURN equals
     * PageParams.PARAMS_IS_RETURN, so each pair is one key under two names.
     */
    String MASTER_NO_OF_PRODUCTS="number_of_products";
    String MASTER_IS_RETURN="is_return";
    String MASTER_IS_SKIP="is_skip";
    String MASTER_TAX_TOTAL="tax_total";
    String MASTER_TAX_AMT_TOTAL="tax_amt_total";
    String MASTER_DISCOUNT_AMOUNT="discount_amount";
    String MASTER_COST="cost";
    String MASTER_COST_TOTAL="cost_total";
    String MASTER_UNIT_TOTAL="unit_total";

    String PRODUCT_NAME="product_name";
    String PRODUCT_NAME_LOCAL="product_name_local";
    String PRODUCT_IMAGE="product_image";
    String PRODUCT_BARCODE="barcode";
    String PRODUCT_TAX_INCLUDE="tax_include";

    String TAX_CUT_OPTION="tax_cut_option";
    /**
     * MULTI_UNITS and MULTI_UNIT differ by one trailing letter in both identifier and value, so
     * mistyping one still compiles and yields the other key.
     */
    String MULTI_UNITS="multi_units";
    String MULTI_UNIT="multi_unit";
    String MULTI_UNIT_CODE="multi_unit_code";
    String MULTI_UNIT_STATUS="multi_unit_status";
    String PRODUCT_MRP="mrp";

    String EMPLOYEE_ID="employee_id";
    String EMPLOYEE_CODE="employee_code";
    String EMPLOYEE_NAME="employee_name";
    String EMPLOYEE_NAME_LOCAL="employee_name_local";
    /**
     * Every EMPLOYEE_* value starts with "employee_", unlike most of the party keys further down.
     */
    String EMPLOYEE_COUNTRY_CODE="employee_country_code";
    String EMPLOYEE_CURRENCY_CODE="employee_currency_code";
    String EMPLOYEE_COUNTRY_ID="employee_country_id";
    String EMPLOYEE_COUNTRY_NAME="employee_country_name";
    String EMPLOYEE_STATE_ID="employee_state_id";
    String EMPLOYEE_STATE_NAME="employee_state_name";
    String EMPLOYEE_LOCATION="employee_location";
    String EMPLOYEE_ADDRESS="employee_address";
    String EMPLOYEE_CONTACT_NO="employee_contact_no";
    String EMPLOYEE_WHATSAPP_NO="employee_whatsapp_no";
    String EMPLOYEE_EMAIL="employee_email";
    String EMPLOYEE_BASE_SALARY="employee_base_salary";
    String EMPLOYEE_DOB="employee_dob";
    String EMPLOYEE_LATITUDE="employee_latitude";
    String EMPLOYEE_LONGITUDE="employee_longitude";
    String EMPLOYEE_STATUS="employee_status";
    String EMPLOYEE_WORK_START_TIME="employee_work_start_time";
    String EMPLOYEE_WORK_END_TIME="employee_work_end_time";
    String PARTY_ID="party_id";
    String PARTY_NAME="party_name";
    String PARTY_NAME_LOCAL="party_name_local";
    String PARTY_TYPE_IMAGE="party_type_image";
    String PARTY_IMAGE="party_image";
    String PARTY_STATUS="party_status";
    /**
     * PARENT_ID, PARTY_TYPE_PARENT_ID and PRO_PARENT_ID all resolve to "parent_id": three
     * identifiers for one key.
     */
    String PARENT_ID="parent_id";
    String PARTY_TYPE_PARENT_ID="parent_id";
    /**
     * PRODUCT_BUY_PRICE ("buy_price") and PRODUCT_PRICE ("price") are distinct keys, and the
     * user-wise sale and purchase price keys further down are separate again.
     */
    String PRODUCT_BUY_PRICE="buy_price";
    /**
     * SORT_ORDER and PAYMENT_METHOD_SORT_ORDER both resolve to "sort_order".
     */
    String SORT_ORDER="sort_order";
    String PRODUCT_SERIAL_NO="serial_no";
    /**
     * PRODUCT_TAX, PRODUCT_IGST and PRODUCT_CGST are the bare strings "tax", "igst" and "cgst".
     * They are distinct from "tax_total", "tax_amt_total" and PageParams' "cgst_amt" and
     * "igst_amt".
     */
    String PRODUCT_TAX="tax";
    String PRODUCT_IGST="igst";
    String PRODUCT_CGST="cgst";
    String LOGIN_TYPE="login_type";
    String PRO_BRAND_IMAGE ="brand_image";

    String PRO_CATEGORY_CODE = "category_code";
    String PRO_CATEGORY_IMAGE ="category_image";
    String PRO_CATEGORY_NAME="category_name";
    String PRO_CATEGORY_NAME_LOCAL="category_name_local";
    String PRO_PARENT_ID = "parent_id";

    String PRO_UNIT_TYPE_CODE="unit_type_code";
    String PRO_UNIT_TYPE_NAME_LOCAL="unit_type_name_local";
    String PRO_UNIT_TYPE_SHORT_NAME="unit_type_short_name";
    String PRO_UNIT_TYPE_IMAGE="unit_type_image";

    String ACCOUNT_TYPE="account_type";
    String ACCOUNT_TYPE_CODE="account_type_code";
    String ACCOUNT_TYPE_NAME_LOCAL="account_type_name_local";
    String ACCOUNT_TYPE_ID="account_type_id";
    String PARTY_TYPE_STATUS="party_type_status";
    String ACCOUNT_TYPE_STATUS="account_type_status";
    String PAYMENT_TYPE_STATUS="pay_type_status";
    String PRODUCT_STATUS="product_status";
    String PARTY_BALANCE_IN_PRINT = "party_balance_in_print";
    String COUNTRY_ID="country_id";
    String COUNTRY_NAME="country_name";
    String IMAGE="image";
    String COUNTRY_NAME_LOCAL="country_name_local";
    String COUNTRY_NAME_SHORT="country_name_short";
    String COUNTRY_SCODE="country_scode";
    String COUNTRY_STATUS="country_status";
    String CURRENCY_CODE="currency_code";
    String STATE_CODE="state_code";
    String STATE_ID="state_id";
    String STATE_NAME="state_name";
    String STATE_NAME_LOCAL="state_name_local";
    String STATE_STATUS="state_status";

    /**
     * Most PARTY_* values in this block drop the party_ prefix (email, location, contact_person,
     * license_no, balance_amount, start_time, end_time, contact_no, whatsapp_no), so searching for
     * "party_" misses them. PARTY_TAX_NO and PARTY_CURRENT_BALANCE keep the prefix.
     */
    String PARTY_EMAIL="email";
    String PARTY_TAX_NO="party_tax_no";
    String PARTY_LOCATION="location";
    String PARTY_CONTACT_PERSON="contact_person";
    String PARTY_LATITUDE="latitude";
    String PARTY_LONGITUDE="longitude";
    String PARTY_LICENSE_NO="license_no";
    String PARTY_CURRENT_BALANCE="party_current_balance";
    String PARTY_BALANCE_AMOUNT="balance_amount";
    String PARTY_START_TIME="start_time";
    String PARTY_END_TIME="end_time";
    String PARTY_CONTACT_NUMBER="contact_no";
    String PARTY_WHATSAPP_NUMBER="whatsapp_no";

    /**
     * Each of these document kinds gets its own prefix-text key, alongside PURCHASE_PREFIX_TEXT
     * above. STOCK_TRANSFER_INVOICE_NO follows the same stock_transfer_ value prefix.
     */
    String SALES_PREFIX_TEXT ="sales_prefix_text";
    String PURCHASE_RETURN_PREFIX_TEXT ="purchase_return_prefix_text";
    String SALES_RETURN_PREFIX_TEXT ="sales_return_prefix_text";
    String EXPENSE_PREFIX_TEXT ="expense_prefix_text";
    String CAPITAL_PREFIX_TEXT= "capital_prefix_text";
    String STOCK_TRANSFER_PREFIX_TEXT ="stock_transfer_prefix_text";
    String STOCK_TRANSFER_INVOICE_NO="stock_transfer_invoice_no";

    String PRODUCT_TYPE="product_type";
    String PRODUCT_HAVE_TAX="have_tax";
    String DEFAULT_PRINTER="default_printer";
    String DECIMAL_FORMAT="decimal_format";
    String BRANCH_LOGO="branch_logo";
    /**
     * The count keys use a total_ prefix in their values ("total_products", "total_parties",
     * "total_employees"), even though their identifiers end in _COUNT, whereas PIECES_COUNT keeps
     * "pieces_count".
     */
    String PRODUCTS_COUNT="total_products";
    String PARTY_COUNT="total_parties";
    String EMPLOYEES_COUNT="total_employees";

    String PAYMENT_TYPE_NAME_LOCAL = "pay_type_name_local";


    String PRINTER_HEADER ="printer_header";
    String PRINTER_HEADER_SALES_TEXT ="printer_header_sales_text";
    String PRINTER_HEADER_PURCHASE_TEXT ="printer_header_purchase_text";
    String PRINTER_HEADER_SALES_RETURN_TEXT ="printer_header_sales_return_text";
    String PRINTER_HEADER_PURCHASE_RETURN_TEXT ="printer_header_purchase_return_text";


    /**
     * Fifteen action keys join a verb to a subject: sales, purchase and payment take make, edit
     * and delete, while party and product take add, edit and delete.
     */
    String MAKE_SALES = "make_sales";
    String MAKE_PURCHASE = "make_purchase";
    String MAKE_PAYMENT = "make_payment";
    String EDIT_SALES = "edit_sales";
    String EDIT_PURCHASE = "edit_purchase";
    String EDIT_PAYMENT = "edit_payment";
    String DELETE_SALES = "delete_sales" ;
    String DELETE_PURCHASE = "delete_purchase";
    String DELETE_PAYMENT = "delete_payment";
    String ADD_PARTY = "add_party";
    String EDIT_PARTY = "edit_party";
    String DELETE_PARTY = "delete_party";
    String ADD_PRODUCT = "add_product";
    String EDIT_PRODUCT = "edit_product";
    String DELETE_PRODUCT = "delete_product";



    //TRANSLATION

    String AUTO_TRANSLATION = "auto_translation";

    //BOOKMARK
    String BOOKMARK_ID = "bookmark_id";
    String BOOKMARK_CODE= "bookmark_code";

    //PRINTER

    String PRINT_BILL_AS = "print_bill_as";

    /**
     * PRODUCT_DISCOUNT_VALUE and PRODUCT_DISCOUNT_TYPE resolve to the unprefixed "discount_value"
     * and "discount_type", which are separate from DISCOUNT, DISCOUNT_TOTAL and
     * MASTER_DISCOUNT_AMOUNT.
     */
    String PRODUCT_DISCOUNT_VALUE = "discount_value";
    String PRODUCT_DISCOUNT_TYPE = "discount_type";
    String PRODUCT_EXPIRE_DATE = "expire_date";
    String DISCOUNT_OPTION = "discount_option";

    String GLOBAL_TAX_TYPE = "global_tax_type";
    String TAX_IN_WORDS = "tax_in_words";


    String ENTITY_TYPE = "entity_type";
    String NEED_QTY_ENTER_DIALOG = "need_qty_enter_dialog";
    /**
     * The three *_USER_WISE keys have their own strings, so they never collide with "stock",
     * "price" or "buy_price".
     */
    String PRODUCT_STOCK_USER_WISE = "stock_user_wise";
    String PRODUCT_SALE_PRICE_USER_WISE = "sale_price_user_wise";
    String PRODUCT_PURCHASE_PRICE_USER_WISE = "purchase_price_user_wise";
    String RETURN_TYPE = "return_type";
    String PRINT_TYPE = "print_type";
    /**
     * Same value as SORT_ORDER, so both names reach one key.
     */
    String PAYMENT_METHOD_SORT_ORDER = "sort_order";
    String PARTY_LAST_PRICE = "party_last_price";
    String PRODUCT_PARTY_PRICE = "party_price";
    /**
     * PRODUCT_BATCH_ID keeps the product_ prefix in its value, which several PRODUCT_* keys such
     * as "barcode" and "mrp" do not.
     */
    String  PRODUCT_BATCH_ID="product_batch_id";
}
