/*
 * Holds the app's shared constants: user type and status codes, sync and JSON-type flags, request
 * and permission codes, server error codes, response keys, default formats, shared-preference
 * keys, print layout names, payment and account codes, and message texts. Every field is
 * implicitly public, static and final. The primitives and string literals are compile-time
 * constants that javac copies into each class that uses them, so changing one needs those classes
 * rebuilt. BASE_URL and the fields built from it are read at runtime, when the interface is
 * initialized.
 */
package com.sydevia.caproerp.cons;

public interface AppCons {
    /**
     * User type codes start at 1, so 0 matches none of them.
     */
    int USER_TYPE_SUPER_ADMIN = 1;
    int USER_TYPE_ADMIN = 2;
    int USER_TYPE_EMPLOYEE = 3;

    int STATUS_ACTIVE = 1;
    int STATUS_BLOCK = 2;
    int STATUS_DELETE = 3;

    /**
     * Integer encoding of true (1) and false (0).
     */
    int IS_TRUE = 1;
    int IS_FALSE = 0;

    /**
     * SYNC_STATUS_NOT_SYNCED is 0, so an int field that was never assigned reads as not synced.
     */
    int SYNC_STATUS_NOT_SYNCED = 0;
    int SYNC_STATUS_IS_SYNCED = 1;
    int SYNC_STATUS_PROGRESSING = 2;

    /**
     * JSON_TYPE_INVALID is 0, so an unassigned int type reads as invalid rather than as any real
     * JSON kind.
     */
    int JSON_TYPE_INVALID = 0;
    int JSON_TYPE_JSONARRAY = 1;
    int JSON_TYPE_JSONOBJECT = 2;
    int JSON_TYPE_VALUE = 3;

    int POPUP_TYPE_NORMAL = 0;

    /**
     * The select codes 200 to 202 and 1000 differ from each other and from the permission codes
     * 100 to 107, so a result handler can tell them apart by value.
     */
    int REQUEST_IMAGE_PICK_ID = 1000;
    int REQUEST_SELECT_CATEGORIES = 200;
    int REQUEST_SELECT_BRANDS = 201;
    int REQUEST_SELECT_UNIT_TYPES = 202;

    int PERMISSION_REQUEST_CAMERA = 100;
    int PERMISSION_REQUEST_STORAGE = 101;
    int PERMISSION_REQUEST_LOCATION = 102;
    int PERMISSION_REQUEST_READ_STORAGE = 103;
    int PERMISSION_REQUEST_MULTIPLE = 104;
    int PERMISSION_REQUEST_PHONE_STATE = 105;
    int PERMISSION_REQUEST_BLUETOOTH = 106;
    int PERMISSION_REQUEST_VIBRATE = 107;

    /**
     * These share 1001 and 1002 with ERROR_CODE_UPDATE and ERROR_CODE_SERVER_MAINTENANCE, so the
     * two groups stay distinct only when each is checked in its own context.
     */
    int IMAGE_PICK_CALLBACK_ID = 1001;
    int IMAGE_CAPTURE_CALLBACK_ID = 1002;

    /**
     * Declared out of numeric order. ERROR_CODE_SUCCESS is 0, so any non-zero code means something
     * other than success.
     */
    int ERROR_CODE_LICENSE_EXPIRED = 1003;
    int ERROR_CODE_SERVER_MAINTENANCE = 1002;
    int ERROR_CODE_MORE_UNSYNC_RECORDS = 1004;
    int ERROR_CODE_UPDATE = 1001;
    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_NO_RECORDS_FOUND = 2500;

    String LOG_KEY = "CAPRO_ERP_LOG";

    String DEFAULT_CURRENCY = "SR.";
    String DEFAULT_DECIMAL_FORMAT = "0.00";
    String DEFAULT_COUNTRY_CODE = "+966";

    /**
     * The "V2_4" segment of BASE_URL_API is written separately from this value, so changing
     * API_VERSION does not change the request path; a version change needs both edited.
     */
    double API_VERSION = 2.4;

    String LANGUAGE_CODE_ENGLISH = "en";
    String LANGUAGE_CODE_ENGLISH_US = "en-US";
    String LANGUAGE_CODE_ARABIC = "ar";

    String LOGIN_TYPE_PETROL_PUMP = "petrol_pump";
    String LOGIN_TYPE_POS = "pos";
    String LOGIN_TYPE_DEFAULT = "default";

    String TABLE_CODE_PARTY = "PT009";
    String TABLE_CODE_CAPITAL = "CA020";
    String TABLE_CODE_PRODUCT = "PD008";
    String TABLE_CODE_PURCHASE_MASTER = "PR006";
    String TABLE_CODE_PURCHASE_RETURN_MASTER = "PR006R";
    String TABLE_CODE_SALES_MASTER = "SL007";
    String TABLE_CODE_SALES_RETURN_MASTER = "SL007R";
    String TABLE_CODE_EXPENSE = "EXA017";
    String TABLE_CODE_PAYMENTS = "CL005";
    String TABLE_CODE_STOCK_TRANSFER = "ST0015";

    /**
     * Key names for fields of a response JSON object: a status code plus five value slots.
     */
    String RES_STATUS_CODE = "statuscode";
    String RES_VALUES = "values";
    String RES_VALUES1 = "values1";
    String RES_VALUES2 = "values2";
    String RES_VALUES3 = "values3";
    String RES_VALUES4 = "values4";

    String RETURN_TYPE_FULLY = "fully";
    String RETURN_TYPE_PARTIALLY = "partially";

    /**
     * ERROR_INDEX_CODE and ERROR_INDEX_MESSAGE hold the same strings as the two names above, so
     * either pair reads the same fields.
     */
    String ERROR_INDEX_ERROR_CODE = "errorcode";
    String ERROR_INDEX_ERROR_MESSAGE = "errormessage";
    String ERROR_INDEX_CODE = "errorcode";
    String ERROR_INDEX_MESSAGE = "errormessage";

    String ERROR_NO_RECORDS_FOUND = "No Records Found!";
    String RECORD_CAN_NOT_OPEN = "This record cannot be read.";

    String APP_VERSION = "v6.5";
    String PRODUCT_VERSION = "v0.7";

    String API_AUTH_KEY = "YOUR_API_AUTH_KEY";
    /**
     * This is not a compile-time constant. A "caproerp.base_url" system property set before
     * AppCons is initialized replaces the default, and BASE_URL_API is built from whichever value
     * is used. Changing the property later has no effect.
     */
    String BASE_URL = System.getProperty("caproerp.base_url", "http://203.0.113.10/projects/api/client_management_services/");
    String BASE_URL_API = BASE_URL + "index.php/api/GeneralApisV2_4/";
    String PLEASE_PROVIDE_VALID_ENTRY = "Please provide valid entry for marked field(s)";

    /**
     * SHARED_PREFERENCE_WITHOUT_CLEAR is this name with "WITHOUT__CLEAR" appended, which gives it
     * a separate preferences name.
     */
    String SHARED_PREFERENCE = "CAPRO_ERP___SHARED_PREFERENCE_KEY__";

    String PRINT_TYPE_DEFAULT = "default";
    String PRINT_TYPE_58MM_DEFAULT = "58mm-default";
    String PRINT_TYPE_CRITICAL_PRINT = "critical-print";
    String PRINT_TYPE_ARABIC_AND_ENGLISH = "arabic-and-english";
    String PRINT_TYPE_USB_CRITICAL_PRINT = "usb-critical-print";
    String PRINT_TYPE_DEFAULT_IMAGE_PRINT = "default-image-print";
    String PRINT_TYPE_PETROL_PUMP = "petrol-pump";
    String PRINT_TYPE_DIRECT_BILL = "direct-bill";
    String PRINT_TYPE_PETROL_PUMP_LINEAR = "petrol-pump-linear";
    String PRINT_TYPE_PETROL_PUMP_LINEAR_IMAGE_PRINT = "petrol-pump-linear-image-print";
    String PRINT_TYPE_ARABIC_AND_ENGLISH_IMAGE_PRINT = "arabic-and-english-image-print";
    String PRINT_TYPE_PETROL_PUMP_IMAGE_PRINT = "petrol-pump-image-print";
    String PRINT_TYPE_CRITICAL_PRINT_58MM = "critical-print-58mm";
    /**
     * PRINT_TYPE_PDF has the same value, "pdf", as DEFAULT_PRINTER_PDF, so the two strings compare
     * equal.
     */
    String PRINT_TYPE_PDF = "pdf";
    String PRINT_TYPE_DEFAULT_DOUBLE_LINE = "default-double-line";
    String PRINT_TYPE_DEFAULT_DOUBLE_LINE_IMAGE_PRINT = "default-double-line-image-print";
    String PRINT_TYPE_DEFAULT_DOUBLE_LINE_INDIA = "default-double-line-india";
    String PRINT_TYPE_MOBILE_SHOP_PDF = "mobile-shop-pdf";
    String PRINT_TYPE_MOBILE_SHOP_PDF_WITH_ITEM_CODE = "mobile-shop-pdf-with-item-code";
    String PRINT_TYPE_UNIQUE_FOR_ALSHAMAL_STAR_CODE = "alshamal-star-code";

    String DEFAULT_PRINTER_PDF = "pdf";
    String DEFAULT_PRINTER_BLUETOOTH = "bluetooth";

    String PLAYSTORE_LINK = "https://play.google.com/store/apps/details?id=com.sydevia.caproerp&hl=en";
    String SHARED_PREFERENCE_WITHOUT_CLEAR = SHARED_PREFERENCE + "WITHOUT__CLEAR";

    String SHARED_PREFERENCE_USER_RES_KEY = "USER_RESPONSE_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_USER_PROFILE_KEY = "USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_IS_PRINTER_PDF_KEY = "IS_PRINTER_TYPE_PDF_KEY_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_ACCESS_TOKEN_KEY = "USER_PROFILE_ACCESS_TOKEN_INVOICE_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_FILTER_BY_FIRST_LETTER_KEY = "FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_CRITICAL_PRINT_KEY = "CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_LOGIN_CRED_KEY = "LOGIN_CREDENTIAL_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_IS_SECOND_LANG_PRINT_KEY = "IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY";
    String SHARED_PREFERENCE_LOGIN_TYPE = "LOGIN_TYPE";
    String SHARED_PREFERENCE_LOCAL_LANGUAGE = "LOCAL_LANGUAGE";
    String SHARED_PREFERENCE_IS_ON_BOARDING = "IS_ON_BOARDING";

    /**
     * APP_INTERNAL_DATE_FORMAT and YYYY_MM_DD_FORMAT are the same pattern. In these
     * SimpleDateFormat patterns, MM is the month, mm the minutes and HH the 24-hour hour.
     */
    String APP_INTERNAL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    String APP_INTERNAL_DATE_FORMAT = "yyyy-MM-dd";
    String YYYY_MM_DD_FORMAT = "yyyy-MM-dd";

    String PRINT_BILL_AS_ENGLISH = "english";
    String PRINT_BILL_AS_ARABIC = "arabic";

    /**
     * Payment methods are numeric codes held as strings, each paired with a display text; "1"
     * pairs with "Cash". Being strings, they must be compared with equals, not ==.
     */
    String PAYMENT_METHOD_CASH = "1";
    String PAYMENT_METHOD_CASH_TEXT = "Cash";
    String PAYMENT_METHOD_CREDIT = "2";
    String PAYMENT_METHOD_CREDIT_TEXT = "Credit";
    String PAYMENT_METHOD_CARD = "3";
    String PAYMENT_METHOD_CARD_TEXT = "Card";
    String PAYMENT_METHOD_MIXED = "4";
    String PAYMENT_METHOD_MIXED_TEXT = "Mixed";

    String ACCOUNT_TYPE_SUPPLIER = "1";
    String ACCOUNT_TYPE_CUSTOMER = "2";

    String PAYMENT_TYPE_PAYMENT = "1";
    String PAYMENT_TYPE_RECEIPT = "2";

    String GLOBAL_TAX_TYPE_TAX_INCLUDE = "tax_include";
    String GLOBAL_TAX_TYPE_TAX_EXCLUDE = "tax_exclude";
    String GLOBAL_TAX_TYPE_BASED_ON_PRODUCT = "based_on_product";

    String ORDER_BY_NAME = "order_by_name";
    String ORDER_BY_DATE = "order_by_date";

    String ORDER_BY_DESC = "desc";
    String ORDER_BY_ASC = "asc";

    String COUNTRY_NAME_SHORT_INDIA = "IND";
    String COUNTRY_NAME_SHORT_SAUDI_ARABIA = "SAR";

    String PRODUCT_TYPE_ALL = "all";
    String PRODUCT_TYPE_PURCHASE = "purchase";
    String PRODUCT_TYPE_SALES = "sales";

    /**
     * A compile-time false constant, inlined into every class that reads it, so flipping it needs
     * all of those classes recompiled.
     */
    boolean isProduction = false;

    /**
     * The numbers match HTTP statuses 200, 400, 404 and 500.
     */
    int CALLBACK_SUCCESS = 200;
    int CALLBACK_FAILED = 400;
    int CALLBACK_LOGOUT = 404;
    int CALLBACK_INTERNAL_SERVER_ERROR = 500;

    String NO_NETWORK_ERROR_MESSAGE = "Cannot connect to the server. please check your internet connection and try again";

    String REQUEST_METHOD_POST = "POST";
    String REQUEST_METHOD_PUT = "PUT";

    String ERROR_MESSAGE_INTERNAL_ERROR_OCCURRED = "Internal Error Occurred";
    String ERROR_MESSAGE_SUCCESS = "Success";
    String ERROR_MESSAGE_NETWORK_ERROR = "Cannot communicate with server, Please check your internet connection";
    String ERROR_MESSAGE_UNEXPECTED_RESPONSE_FROM_SERVER = "Unexpected response from server";
    String ERROR_MESSAGE_DATABASE_ERROR_OCCURRED = "Database Error Occurred";
    String ERROR_MESSAGE_NO_DATA_AVAILABLE = "No Data Available.";
    String ERROR_MSG_INTERNAL_ERROR_CLIENT = "Internal error occurred";

    String PLATFORM = "APP";
}
