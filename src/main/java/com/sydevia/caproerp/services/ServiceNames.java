/*
 * Holds the shared constants for server calls: endpoint names, passed to initReqRes to choose the
 * remote operation, and integer request codes, stored in the request's serviceID. AuthService
 * compares the requestCode its callback receives with these codes to tell replies apart. As
 * interface fields, all are implicitly public static final and are read as
 * ServiceNames.URL_USER_LOGIN. There are 74 names and 74 codes, paired by similar constant names.
 */
package com.sydevia.caproerp.services;

/**
 * Declares no methods; a class implementing it would get every constant by its bare name, but
 * AuthService qualifies each one with the interface name instead.
 */
public interface ServiceNames {
    //all service names
    String URL_USER_LOGIN = "user_login";
    /**
     * Each string is the operation name the server receives, so changing one changes which
     * endpoint is called; only the value is sent, not the constant name, e.g.
     * URL_ADD_EDIT_PRODUCT_MULTI_UNIT sends user_add_product_multi_unit.
     */
    String URL_USER_LOGOUT = "user_logout";
    String URL_GET_PRODUCT_CATEGORY = "user_get_category_list";
    String URL_ADD_EDIT_PRODUCT_CATEGORY = "user_add_edit_category";
    String URL_CHANGE_PRODUCT_CATEGORY_STATUS = "user_change_category_status";
    String URL_GET_PRODUCT_BRAND = "user_get_brand_list";
    String URL_ADD_EDIT_PRODUCT_BRAND = "user_add_edit_brand";
    String URL_CHANGE_PRODUCT_BRAND_STATUS = "user_change_brand_status";
    String URL_GET_PRODUCT_UNIT_TYPE = "user_get_unit_type_list";
    String URL_ADD_EDIT_PRODUCT_UNIT_TYPE = "user_add_edit_unit_type";
    String URL_CHANGE_PRODUCT_UNIT_TYPE_STATUS = "user_change_unit_type_status";
    String URL_GET_PRODUCT_FILTERS = "user_get_product_filter_lists";
    String URL_GET_PRODUCT = "user_get_product_list";
    String URL_ADD_EDIT_PRODUCT = "user_add_edit_product";
    String URL_CHANGE_PRODUCT_STATUS = "user_change_product_status";
    String URL_GET_PARTY_TYPES = "user_get_party_types_list";
    String URL_ADD_EDIT_PARTY_TYPE = "user_add_edit_party_types";
    String URL_CHANGE_PARTY_TYPE_STATUS = "user_change_party_type_status";
    String URL_GET_STATES = "user_get_state_list";
    String URL_GET_PARTY_FILTERS = "user_get_party_filter_lists";
    String URL_GET_PARTY = "user_get_party_list";
    String URL_ADD_EDIT_PARTY = "user_add_edit_party";
    String URL_CHANGE_PARTY_STATUS = "user_change_party_status";
    String URL_MAKE_PURCHASE = "user_make_purchase";
    /**
     * Sale and purchase operations come in matching pairs here and below (make, report, info,
     * return, return report, delete), each pair member having its own endpoint name and its own
     * request code.
     */
    String URL_MAKE_SALE = "user_make_sale";
    String URL_GET_SALES_REPORT = "user_get_sales_report";
    String URL_GET_PAYMENT_METHOD_AND_TYPE = "user_payment_method_and_type";
    String URL_GET_PARTY_AND_PAY_METHOD = "user_party_and_pay_method_list";
    String URL_GET_LAST_SALE_PRICE_OF_PARTY = "user_get_party_last_price";
    String URL_GET_PURCHASE_REPORT = "user_get_purchase_report";
    String URL_GET_ALL_ACTIVITY_LIST = "user_get_all_activity";
    String URL_UPDATE_PROFILE = "user_update_profile";
    String URL_GET_ALL_BOOKMARK_LIST_BY_LOCAL_DATA = "user_get_all_bookmarks_by_local_data";
    String URL_GET_SALES_INFO = "user_get_sales_info";
    String URL_GET_PURCHASE_INFO = "user_get_purchase_info";
    String URL_GET_COUNTS = "user_get_counts";
    String URL_UPDATE_PRODUCT_PRICE = "user_update_product_price";
    String URL_GET_PRODUCT_BATCH_REPORT = "user_get_products_batch_report";
    String URL_GET_STOCK_EXPIRE_REPORT = "user_get_product_stock_expiry_report";
    String URL_CHANGE_PASSWORD = "user_change_password";
    String URL_DELETE_SALES = "user_delete_sales";
    String URL_DELETE_PURCHASE = "user_delete_purchase";
    String URL_DELETE_PAYMENT = "user_delete_payment";
    String URL_MAKE_PAYMENT = "user_make_payment";
    String URL_GET_PAYMENT_REPORT = "user_get_payment_report";
    String URL_GET_COUNTRY = "user_get_country_list";
    String URL_GET_EMPLOYEE = "user_get_employee_list";
    String URL_ADD_EDIT_EMPLOYEE = "user_add_edit_employee";
    String URL_CHANGE_EMPLOYEE_STATUS = "user_change_employee_status";
    String URL_MAKE_SALES_RETURN = "user_make_sale_return";
    String URL_MAKE_PURCHASE_RETURN = "user_make_purchase_return";
    String URL_GET_SALES_RETURN_REPORT = "user_get_sales_return_report";
    String URL_GET_PURCHASE_RETURN_REPORT = "user_get_purchase_return_report";
    String URL_DELETE_SALES_RETURN = "user_delete_sales_return";
    String URL_DELETE_PURCHASE_RETURN = "user_delete_purchase_return";
    String URL_GET_SALES_RETURN_INFO = "user_get_sales_return_info";
    String URL_GET_PURCHASE_RETURN_INFO = "user_get_purchase_return_info";
    /**
     * PROFIT_AND_LOSE is the spelling this constant and its request code both use, and the string
     * value has to match the server's operation name exactly.
     */
    String URL_GET_PROFIT_AND_LOSE_REPORT = "user_get_profit_and_lose_report";
    String URL_ADD_EDIT_EXPENSE_CATEGORY = "user_add_edit_expense_category";
    String URL_GET_EXPENSE_CATEGORY = "user_get_expense_category_list";
    String URL_CHANGE_EXPENSE_CATEGORY_STATUS = "user_change_expense_category_status";
    String URL_GET_EXPENSE_LIST = "user_get_expense_list";
    String URL_ADD_EDIT_EXPENSE = "user_add_edit_expense";
    String URL_DELETE_EXPENSE = "user_delete_expense";
    String URL_GET_EXPENSE_FILTER_LIST = "user_get_expense_filter_list";
    String URL_GET_EMPLOYEE_PERMISSIONS = "user_get_employee_permissions";
    String URL_UPDATE_EMPLOYEE_PERMISSIONS = "user_update_employee_permissions";
    String URL_ADD_EDIT_PRODUCT_MULTI_UNIT = "user_add_product_multi_unit";
    String URL_DELETE_PRODUCT_MULTI_UNIT = "user_delete_product_multi_unit";
    String URL_GET_BARCODE_WISE_PRODUCT_LIST = "user_get_barcode_wise_product_list";
    String URL_ADD_EDIT_CAPITAL = "user_add_edit_capital";
    String URL_GET_CAPITAL_LIST = "user_get_capital_list";
    String URL_DELETE_CAPITAL = "user_delete_capital";
    String URL_GET_CAPITAL_FILTER_LIST = "user_get_capital_filter_list";


    //all service ids
    int REQUEST_ID_USER_LOGIN = 500;
    /**
     * AuthService checks this code to turn a logout error into success, so it must stay distinct
     * from every other code.
     */
    int REQUEST_ID_USER_LOGOUT = 501;
    /**
     * Values are distinct and fill 500 through 573 with no gap, but they are not in declaration
     * order: this one is 503 while ADD_EDIT_CATEGORY, declared after it, is 502. A new code must
     * be checked against all values; the next unused one above the range is 574.
     */
    int REQUEST_ID_GET_PRODUCT_CATEGORY = 503;
    int REQUEST_ID_ADD_EDIT_CATEGORY = 502;
    int REQUEST_ID_CHANGE_PRODUCT_CATEGORY_STATUS = 504;
    int REQUEST_ID_GET_PRODUCT_BRAND = 506;
    int REQUEST_ID_ADD_EDIT_BRAND = 505;
    int REQUEST_ID_CHANGE_PRODUCT_BRAND_STATUS = 507;
    int REQUEST_ID_GET_PRODUCT_UNIT_TYPE = 509;
    int REQUEST_ID_ADD_EDIT_UNIT_TYPE = 508;
    int REQUEST_ID_CHANGE_PRODUCT_UNIT_TYPE_STATUS = 510;
    int REQUEST_ID_GET_PRODUCT_FILTERS = 511;
    int REQUEST_ID_GET_PRODUCT = 513;
    int REQUEST_ID_ADD_EDIT_PRODUCT = 512;
    int REQUEST_ID_CHANGE_PRODUCT_STATUS = 514;
    int REQUEST_ID_GET_PARTY_TYPES = 516;
    int REQUEST_ID_ADD_EDIT_PARTY_TYPE = 515;
    int REQUEST_ID_CHANGE_PARTY_TYPE_STATUS = 517;
    int REQUEST_ID_GET_PARTY_FILTERS = 518;
    int REQUEST_ID_GET_STATES = 519;
    int REQUEST_ID_GET_PARTY = 521;
    int REQUEST_ID_ADD_EDIT_PARTY = 520;
    int REQUEST_ID_CHANGE_PARTY_STATUS = 522;
    int REQUEST_ID_MAKE_PURCHASE = 525;
    int REQUEST_ID_MAKE_SALE = 526;
    int REQUEST_ID_SALES_REPORT = 530;
    int REQUEST_ID_PAYMENT_METHOD_AND_TYPE = 531;
    int REQUEST_ID_PARTY_AND_PAY_METHOD = 524;
    int REQUEST_ID_LAST_SALE_PRICE_OF_PARTY = 523;
    int REQUEST_ID_PURCHASE_REPORT = 529;
    int REQUEST_ID_GET_ALL_ACTIVITY_LIST = 527;
    int REQUEST_ID_UPDATE_PROFILE = 528;
    /**
     * BOOKMARK uses 572 and PRODUCT_BATCH_REPORT uses 573, the two highest codes, though both are
     * declared mid-list; a switch keyed on codes does not depend on where they are declared.
     */
    int REQUEST_ID_GET_ALL_BOOKMARK_LIST_BY_LOCAL_DATA = 572;
    int REQUEST_ID_SALES_INFO = 539;
    int REQUEST_ID_PURCHASE_INFO = 538;
    int REQUEST_ID_GET_COUNTS = 540;
    int REQUEST_ID_UPDATE_PRODUCT_PRICE = 541;
    int REQUEST_ID_GET_STOCK_EXPIRE_REPORT = 542;
    int REQUEST_ID_GET_PRODUCT_BATCH_REPORT = 573;
    int REQUEST_ID_CHANGE_PASSWORD = 543;
    int REQUEST_ID_DELETE_SALES = 544;
    int REQUEST_ID_DELETE_PURCHASE = 545;
    int REQUEST_ID_DELETE_PAYMENT = 546;
    int REQUEST_ID_PAYMENT_REPORT = 533;
    /**
     * Two constants sharing a value would make their replies indistinguishable to a callback that
     * compares requestCode, and a Java switch with duplicate case labels does not compile.
     */
    int REQUEST_ID_MAKE_PAYMENT = 532;
    int REQUEST_ID_GET_COUNTRIES = 534;
    int REQUEST_ID_GET_EMPLOYEE = 536;
    int REQUEST_ID_ADD_EDIT_EMPLOYEE = 535;
    int REQUEST_ID_CHANGE_EMPLOYEE_STATUS = 537;
    int REQUEST_ID_MAKE_SALES_RETURN = 548;
    int REQUEST_ID_MAKE_PURCHASE_RETURN = 547;
    int REQUEST_ID_SALES_RETURN_REPORT = 550;
    int REQUEST_ID_PURCHASE_RETURN_REPORT = 549;
    int REQUEST_ID_DELETE_SALES_RETURN = 554;
    int REQUEST_ID_DELETE_PURCHASE_RETURN = 553;
    int REQUEST_ID_SALES_RETURN_INFO = 552;
    int REQUEST_ID_PURCHASE_RETURN_INFO = 551;
    int REQUEST_ID_PROFIT_AND_LOSE_REPORT = 555;
    int REQUEST_ID_ADD_EDIT_EXPENSE_CATEGORY = 556;
    int REQUEST_ID_GET_EXPENSE_CATEGORY = 557;
    int REQUEST_ID_CHANGE_EXPENSE_CATEGORY_STATUS = 558;
    int REQUEST_ID_GET_EXPENSE_LIST = 560;
    int REQUEST_ID_ADD_EDIT_EXPENSE = 559;
    int REQUEST_ID_DELETE_EXPENSE = 561;
    int REQUEST_ID_GET_EXPENSE_FILTER_LIST = 562;
    int REQUEST_ID_GET_EMPLOYEE_PERMISSIONS = 563;
    int REQUEST_ID_UPDATE_EMPLOYEE_PERMISSIONS = 564;
    int REQUEST_ID_ADD_EDIT_PRODUCT_MULTI_UNIT = 565;
    int REQUEST_ID_DELETE_PRODUCT_MULTI_UNIT = 566;
    int REQUEST_ID_GET_BARCODE_WISE_PRODUCT_LIST = 567;
    int REQUEST_ID_ADD_EDIT_CAPITAL = 568;
    int REQUEST_ID_GET_CAPITAL_LIST = 569;
    int REQUEST_ID_DELETE_CAPITAL = 570;
    /**
     * 571 is the last declared code but not the largest; 572 and 573 appear earlier.
     */
    int REQUEST_ID_GET_CAPITAL_FILTER_LIST = 571;
}
