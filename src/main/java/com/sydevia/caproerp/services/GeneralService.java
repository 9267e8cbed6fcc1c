/*
 * Builds and sends JSON requests to back-end endpoints for products, categories, brands, unit
 * types, parties, employees, expenses, capital, purchases, sales, payments and reports. Each
 * request method follows the same path. It gathers fields: often admin, branch and employee values
 * read from the activity's shared preferences, plus the device IP address and, when known, the
 * device location. It nests them as {"inputs": {"<section>": data, "auth": ...}, "modecode": 100},
 * then fills the inherited _reqRes with an endpoint name, the body and a numeric service id, and
 * passes it to makeRequestBy as a POST. Results come back through one shared callback that hides
 * the progress indicator and forwards to the UI callback most recently registered through
 * getInstance, tagged with that service id. An exception thrown while the body is built is
 * reported at once through the same callback, under the same service id.
 */
package com.sydevia.caproerp.services;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.BookmarkModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.services.base.RestClient;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is shared by every screen, because the constructor is private and getInstance hands
 * out the same object. The request methods all write into the inherited _reqRes between initReqRes
 * and makeRequestBy, so each method configures it in full before passing it on.
 */
public class GeneralService extends RestClient {

    //---------------------------------------- Properties -------------------------------------------------------

    private static GeneralService _self;
    /**
     * Static and replaced on every getInstance call, so a response is delivered to whichever
     * screen registered last, not necessarily to the screen that started the request. Example:
     * screen A calls getInstance(a) and starts a list load, then screen B calls getInstance(b)
     * before the reply arrives; A's result reaches b, carrying A's service id.
     */
    private static CallBack _uiCallBack;

    /**
     * This single callback is attached to every request and is also called directly from every
     * catch block. Network results and local build failures therefore take the same route: hide
     * progress, then reach the UI handler with the service id unchanged.
     */
    private final CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // Runs even for requests sent with isShowLoading false, such as the price update (541)
            // or the party list (521), so hideProgress must tolerate having no indicator to hide.
            hideProgress();
            // The service id passes through unchanged; because one UI handler receives every
            // result, it has to branch on this number, for example 503 for the category list
            // versus 502 for a category save.
            _uiCallBack.onSuccess(serviceId, response);
        }

        @Override
        public void onError(int serviceId, String errorMessage) {
            // Also reached synchronously from the catch blocks, while the request method is still
            // running and before any request was handed over, so the UI's onError can run before
            // the calling method returns.
            hideProgress();

            // Depends on getInstance having stored a UI callback first; both forwarding paths call
            // _uiCallBack with no null check, so getInstance must be called with a handler before
            // any request method.
            _uiCallBack.onError(serviceId, errorMessage);
        }
    };

    //---------------------------------------- Constructor -------------------------------------------------------

    private GeneralService() {
    }

    /**
     * Returns the shared instance and rebinds the UI callback in one step, so callers get the
     * object and register their handler together:
     * GeneralService.getInstance(this).getProductList(...).
     */
    public static GeneralService getInstance(CallBack callBackTo) {
        // The instance is created lazily on the first call; later calls reuse it, so its callBack
        // field and inherited _reqRes persist for the life of the process.
        if (_self == null) {
            _self = new GeneralService();
        }

        // Assigned even when the instance already existed, so the most recent caller's handler
        // receives every later response, including those for requests started earlier.
        _uiCallBack = callBackTo;

        // The returned instance is the same on each call; holding it is equivalent to calling
        // getInstance again, except that the UI callback is not rebound.
        return _self;
    }


    //---------------------------------------- Methods -------------------------------------------------------

    //502 ----------------- Method ----------------
    //Purpose: Add/update Category
    //ServiceId: 502
    public void addEditProductCategory(SuperActivity activity, JSONObject reqSendObj) {
        // Enriches the caller's category object in place with session values, device IP and
        // optional location, then posts it under "category-data" as service 502. reqSendObj is
        // changed directly: after the call returns the caller's object also holds these keys, and
        // any same-named keys it already had are replaced by JSONObject.put.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            // Values are read as strings from the activity's shared preferences. If one ever came
            // back null, JSONObject.put with a null value removes that key instead of sending a
            // null.
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // table_code is set to a fixed value, and among the add/edit methods only this one
            // does so; a table_code already in reqSendObj is overwritten.
            reqSendObj.put("table_code", "PT009");
            // These puts come after the caller filled reqSendObj, so values from preferences take
            // precedence. Example: a caller-set branch_id of "9" is replaced by the stored
            // branch_id.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            // ip_address is sent on every call; the location pair that follows is optional.
            reqSendObj.put("ip_address", ip_address);
            // isNull is true both for a missing key and for JSON null, so both coordinates must be
            // present for either to be sent. Example: locationObj holding only latitude 12.5 adds
            // neither key, and no half position goes out.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                // Latitude and longitude go into the same object as the category fields, not into
                // a separate location section.
                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // The section key "category-data" is also used by the category list, the category
            // status change and all three expense-category calls; only the endpoint name passed to
            // initReqRes tells them apart.
            inputs.put("category-data", reqSendObj);
            // Write operations here use getUserAuthForValidationApi, while plain list fetches such
            // as 503 use getUserAuthGeneralApi.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            // modecode is the constant 100 in every request this class builds.
            reqObj.put("modecode", 100);

            // initReqRes prepares _reqRes for the named endpoint; the next four assignments
            // complete it, and all of them must happen before makeRequestBy receives the object.
            initReqRes(activity, "user_add_edit_category");
            // The internal callBack is attached, not the UI handler, so hideProgress runs before
            // the UI sees a result.
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            // 502 is what the UI handler receives back and switches on; reusing a number from
            // another method would make two responses indistinguishable.
            _reqRes.serviceID = 502;
            // Shows the loading indicator for this save; callBack hides it on either outcome.
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            // Reached by a JSONException from any put or getString, or by a null reqSendObj, which
            // throws a NullPointerException on its first put.
            ex.printStackTrace();
            // The failure is reported through the normal path with the same id 502, so the UI
            // handles a local build error just like a server error. The message is prefixed text
            // plus the exception message, which may be null.
            callBack.onError(502, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //503 ----------------- Method ----------------
    //Purpose: Get Category
    //ServiceId: 503
    public void getProductCategoryList(SuperActivity activity) {
        // Asks for the first page of product categories under service 503. The body carries only
        // page "0" and the general auth, with no session values, IP or location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            // page goes out as the string "0", as in every paged request here, while status flags
            // elsewhere are numbers; no parameter lets a caller request a later page.
            categoryData.put("page", "0");

            inputs.put("category-data", categoryData);
            // General auth is used here, unlike the validation auth used by the category writes.
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_category_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 503;
            // The indicator is shown unconditionally; this list call does not take an
            // isShowLoading argument.
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure here, for example a JSONException, is reported as 503, the same id that a
            // normal list response carries.
            callBack.onError(503, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //504 ----------------- Method ----------------
    //Purpose: change category
    //ServiceId: 504
    public void changeCategoryStatus(SuperActivity activity, int status, long category_id) {
        // Changes one category's status under service 504. The body is new, built from the two
        // arguments plus IP and optional location; unlike the add/edit call, no session values
        // from preferences are included.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Both values are sent as given with no range check. Example: status 0 and category_id
            // 17 produce {"status":0,"category_id":17,"ip_address":...}.
            categoryData.put("status", status);
            categoryData.put("category_id", category_id);

            categoryData.put("ip_address", ip_address);
            // Same all-or-nothing location rule as the save: both coordinates must be non-null in
            // SuperActivity.locationObj.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                categoryData.put("latitude", latitude);
                categoryData.put("longitude", longitude);
            }

            // Reuses the "category-data" key with a fresh object, so nothing from an earlier
            // add/edit body is carried over.
            inputs.put("category-data", categoryData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            // The endpoint name is the only thing that separates this from the expense-category
            // status call (558), which builds an identical body.
            initReqRes(activity, "user_change_category_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 504;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reports the failure as 504 so the UI can tell that a status toggle failed, not a
            // save.
            callBack.onError(504, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //505 ----------------- Method ----------------
    //Purpose: Add/update Product Brand
    //ServiceId: 505
    public void addEditProductBrand(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a brand save under service 505. The caller's object is enriched in place with six
        // session values, IP and optional location, like the category save but without a
        // table_code.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Session values overwrite any same-named keys the caller set, so a brand body cannot
            // carry an admin or branch other than the stored one.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // Location is added only when both coordinates are non-null; otherwise the brand body
            // has no latitude or longitude keys.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // The enriched caller object becomes the "brand-data" section as-is, including any
            // extra fields the caller added.
            inputs.put("brand-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_brand");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 505;
            _reqRes.isShowLoading = true;
            // Sent as a POST with the loading indicator shown; the result arrives in the UI
            // handler as 505.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(505, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //506 ----------------- Method ----------------
    //Purpose: Get Brand
    //ServiceId: 506
    public void getProductBrandList(SuperActivity activity) {
        // Fetches the first brand page under service 506 with a body of just page "0" plus general
        // auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject brandData = new JSONObject();

            // The page is fixed at "0"; calling this again returns the same first page.
            brandData.put("page", "0");

            inputs.put("brand-data", brandData);
            // Read calls like this use the general auth, while the brand writes use validation
            // auth.
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_brand_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 506;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors while building the request surface as 506 through the same callback as a
            // server reply.
            callBack.onError(506, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //507 ----------------- Method ----------------
    //Purpose: change brand
    //ServiceId: 507
    public void changeBrandStatus(SuperActivity activity, int status, long brand_id) {
        // Changes one brand's status under service 507, sending status, brand_id, IP and optional
        // location in a new "brand-data" object.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject brandData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // No check is made on status or brand_id; whatever the caller passes, including 0 or a
            // negative id, is sent.
            brandData.put("status", status);
            brandData.put("brand_id", brand_id);

            brandData.put("ip_address", ip_address);
            // When locationObj lacks either coordinate, the body holds only status, brand_id and
            // ip_address.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                brandData.put("latitude", latitude);
                brandData.put("longitude", longitude);
            }

            inputs.put("brand-data", brandData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            // Same body layout as 504 and 510; the endpoint name and service id 507 are the
            // distinguishing parts.
            initReqRes(activity, "user_change_brand_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 507;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A build failure is reported synchronously with id 507 before this method returns.
            callBack.onError(507, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //508 ----------------- Method ----------------
    //Purpose: Add/update Product Unit Type
    //ServiceId: 508
    public void addEditProductUnitType(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a unit-type save under service 508, stamping the caller's object in place with six
        // session values, IP and optional location before nesting it under "unit-type-data".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Puts replace existing keys, so after this call the caller's object holds the stored
            // session values whatever it had before.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // The same both-or-neither location rule applies: a missing longitude suppresses
            // latitude too.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // The section key matches the one used by the unit-type list (509) and status change
            // (510).
            inputs.put("unit-type-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_unit_type");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 508;
            _reqRes.isShowLoading = true;
            // The loading indicator is shown; callBack hides it when the UI receives 508.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(508, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //509 ----------------- Method ----------------
    //Purpose: Get Product Unit Type List
    //ServiceId: 509
    public void getProductUnitTypeList(SuperActivity activity) {
        // Fetches the first unit-type page under service 509; the body holds page "0" only, with
        // general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject unitTypeData = new JSONObject();

            // Sent as the string "0", matching the other paged fetches here.
            unitTypeData.put("page", "0");

            inputs.put("unit-type-data", unitTypeData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_unit_type_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 509;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are forwarded as 509, the same id a successful list response uses, so the
            // UI can clear its waiting state for this list on either path.
            callBack.onError(509, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //510 ----------------- Method ----------------
    //Purpose: change unit type
    //ServiceId: 510
    public void changeUnitTypeStatus(SuperActivity activity, int status, long unit_type_id) {
        // Changes one unit type's status under service 510, sending status, unit_type_id, IP and
        // optional location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject unitTypeData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // status and unit_type_id are passed through unchecked. Example: (1, 42) sends
            // {"status":1,"unit_type_id":42,...}.
            unitTypeData.put("status", status);
            unitTypeData.put("unit_type_id", unit_type_id);

            unitTypeData.put("ip_address", ip_address);
            // Coordinates are taken from the static SuperActivity.locationObj at the moment of the
            // call, not from the activity argument.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                unitTypeData.put("latitude", latitude);
                unitTypeData.put("longitude", longitude);
            }

            inputs.put("unit-type-data", unitTypeData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_unit_type_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 510;
            _reqRes.isShowLoading = true;
            // Posted with the loading indicator; the reply reaches the UI as 510.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(510, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //511 ----------------- Method ----------------
    //Purpose: Get Product List Filter
    //ServiceId: 511
    public void getAllProductFilterLists(SuperActivity activity, long sel_category_id, long sel_brand_id, long sel_unit_type_id, long country_id) {
        // Asks for the product filter lists under service 511, passing the currently selected
        // category, brand, unit type and country ids so they can be marked in the response. Status
        // is fixed at 1.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject productFilterData = new JSONObject();

            // status is hard-coded to 1; callers cannot ask for other statuses through this
            // method.
            productFilterData.put("status", 1);
            // All four ids are sent even when 0, unlike the list calls that leave out non-positive
            // filters. Example: (5, 0, 0, 91) sends sel_category_id 5, sel_brand_id 0,
            // sel_unit_type_id 0 and country_id 91.
            productFilterData.put("sel_category_id", sel_category_id);
            productFilterData.put("sel_brand_id", sel_brand_id);
            productFilterData.put("sel_unit_type_id", sel_unit_type_id);
            // Sent under the key country_id, while the other three use a sel_ prefix.
            productFilterData.put("country_id", country_id);

            inputs.put("product-filter-data", productFilterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_product_filter_lists");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 511;
            _reqRes.isShowLoading = true;
            // Posted with the indicator shown; the result returns as 511.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(511, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //512 ----------------- Method ----------------
    //Purpose: Add/Edit Product
    //ServiceId: 512
    public void addEditProduct(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a product save under service 512. Besides the six session values, IP and optional
        // location, it also stamps currency_code from preferences into the caller's object.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");
            // currency_code is read from preferences only for the product, party and employee
            // saves; other add/edit calls do not send it.
            String currency_code = activity.getValuesFromSharedPref("currency_code");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);
            // A currency_code the caller put in reqSendObj is replaced by the stored one.
            reqSendObj.put("currency_code", currency_code);

            reqSendObj.put("ip_address", ip_address);
            // Both coordinates must be non-null in locationObj for either to be added to the
            // product body.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // Nested under "product-data", the same key the product list and status calls use with
            // different contents.
            inputs.put("product-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_product");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 512;
            _reqRes.isShowLoading = true;
            // Shown with the loading indicator; the UI receives 512 on success or failure.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(512, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //513 ----------------- Method ----------------
    //Purpose: Get Product List
    //ServiceId: 513
    public void getProductList(SuperActivity activity, boolean isShowLoading, int status, String product_type, int party_id) {
        // Fetches the first product page for the stored branch under service 513, with optional
        // status, party and product-type filters and a caller-chosen loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject productData = new JSONObject();

            // Only branch_id is read from preferences here; admin and employee values are not
            // sent.
            String branch_id = activity.getValuesFromSharedPref("branch_id");

            // A status of 0 or less leaves the key out entirely, not sent as 0.
            if (status > 0) {
                productData.put("status", status);
            }
            // party_id is an int here, while most other id arguments are long; it is included only
            // when above 0.
            if (party_id > 0) {
                productData.put("party_id", party_id);
            }
            // An empty product_type omits the key; a null product_type throws inside the try and
            // is reported as error 513. Example: (status 1, party 0, type "") sends only status 1,
            // branch_id and page.
            if (!product_type.isEmpty()) {
                productData.put("product_type", product_type);
            }
            productData.put("branch_id", branch_id);
            productData.put("page", "0");

            inputs.put("product-data", productData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_product_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 513;
            // The caller decides whether the indicator appears, so background refreshes can pass
            // false; hideProgress still runs on the response.
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(513, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //514 ----------------- Method ----------------
    //Purpose: Change Product Status
    //ServiceId: 514
    public void changeProductStatus(SuperActivity activity, int status, long product_id) {
        // Changes one product's status under service 514, with status, product_id, IP and optional
        // location in a new "product-data" object.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject productData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // No validation: status and product_id are sent exactly as passed.
            productData.put("status", status);
            productData.put("product_id", product_id);

            productData.put("ip_address", ip_address);
            // Location is attached only when both latitude and longitude are present.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                productData.put("latitude", latitude);
                productData.put("longitude", longitude);
            }

            inputs.put("product-data", productData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_product_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 514;
            _reqRes.isShowLoading = true;
            // The loading indicator is shown; the reply comes back as 514.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(514, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //541 ----------------- Method ----------------
    //Purpose: Update Price
    //ServiceId: 541
    public void updateProductPrice(SuperActivity activity, String price, long product_id, String price_type, long multiUnitId) {
        // Updates one price of a product under service 541 without showing a loading indicator.
        // The price string is sent unparsed, together with its type, the product id and the
        // multi-unit id.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject productInfo = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // multi_unit_id is sent even when 0, unlike addEditProductMultiUnit, which omits a
            // non-positive id.
            productInfo.put("multi_unit_id", multiUnitId);
            productInfo.put("price_type", price_type);
            // price stays a string, so formatting such as "12.50" reaches the body unchanged, with
            // no conversion to a number.
            productInfo.put("price", price);
            productInfo.put("product_id", product_id);

            productInfo.put("ip_address", ip_address);
            // The usual location pair is added only when both coordinates are known.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                productInfo.put("latitude", latitude);
                productInfo.put("longitude", longitude);
            }

            // This body uses the key "product-info", not "product-data".
            inputs.put("product-info", productInfo);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_update_product_price");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 541;
            // No indicator is shown, but callBack still calls hideProgress when the result
            // arrives.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(541, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //565 ----------------- Method ----------------
    //Purpose: Add/Edit Product Multi Unit
    //ServiceId: 565
    public void addEditProductMultiUnit(SuperActivity activity, MultiUnitModel multiUnitModel) {
        // Saves one multi-unit row under service 565, copying the model's fields into a new
        // object. Unlike the other saves, no session values, IP or location are added, and no
        // loading indicator is shown.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject multiUnitData = new JSONObject();

            // The id is included only when above 0. Example: multiUnitId 0 yields a body with no
            // multi_unit_id key, while 8 sends multi_unit_id 8.
            if (multiUnitModel.multiUnitId > 0) {
                multiUnitData.put("multi_unit_id", multiUnitModel.multiUnitId);
            }
            // The remaining fields are copied unconditionally, so a null name or barcode makes put
            // remove that key instead of sending null.
            multiUnitData.put("product_id", multiUnitModel.productId);
            multiUnitData.put("product_name", multiUnitModel.productName);
            multiUnitData.put("barcode", multiUnitModel.barcode);
            multiUnitData.put("unit_type_id", multiUnitModel.unitTypeId);
            multiUnitData.put("unit_type_name", multiUnitModel.unitTypeName);
            multiUnitData.put("quantity", multiUnitModel.quantity);
            multiUnitData.put("cost", multiUnitModel.cost);
            multiUnitData.put("price", multiUnitModel.price);
            // isDefault is sent with whatever type the model declares; this method does not
            // convert it.
            multiUnitData.put("is_default", multiUnitModel.isDefault);

            inputs.put("multi-unit-data", multiUnitData);

            // Validation auth is used, as for the other writes.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_product_multi_unit");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 565;
            // Runs silently; the UI sees only the final 565 result.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(565, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //566 ----------------- Method ----------------
    //Purpose: Delete Product Multi Unit
    //ServiceId: 566
    public void deleteProductMultiUnit(SuperActivity activity, long multi_unit_id, long product_id) {
        // Deletes one multi-unit row under service 566, identified by both multi_unit_id and
        // product_id, with no IP or location attached.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject multiUnitData = new JSONObject();

            // Both ids are sent unchecked; a 0 id is passed through as 0.
            multiUnitData.put("multi_unit_id", multi_unit_id);
            multiUnitData.put("product_id", product_id);

            inputs.put("multi-unit-data", multiUnitData);

            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_delete_product_multi_unit");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 566;
            // Unlike the multi-unit save, this delete shows the loading indicator.
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(566, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //567 ----------------- Method ----------------
    //Purpose: Get Barcode Wise Product List
    //ServiceId: 567
    public void getBarcodeWiseProductList(SuperActivity activity, boolean isShowLoading, int status, int party_id) {
        // Fetches the first page of a barcode-oriented product list for the stored branch under
        // service 567. It takes the same optional status and party filters as getProductList but
        // has no product_type argument.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject productData = new JSONObject();

            String branch_id = activity.getValuesFromSharedPref("branch_id");

            // status or party_id of 0 or less leaves the key out. Example: status 1, party 0 sends
            // status 1, branch_id and page only.
            if (status > 0) {
                productData.put("status", status);
            }
            if (party_id > 0) {
                productData.put("party_id", party_id);
            }

            // branch_id is read from preferences, so the list follows the stored branch, not an
            // argument.
            productData.put("branch_id", branch_id);
            productData.put("page", "0");

            inputs.put("product-data", productData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_barcode_wise_product_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 567;
            // Loading visibility is the caller's choice, as in getProductList.
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(567, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //515 ----------------- Method ----------------
    //Purpose: Add/update party type
    //ServiceId: 515
    public void addEditPartyType(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a party-type save under service 515, stamping six session values, IP and optional
        // location into the caller's object in place.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Overwrites same-named keys the caller set, so the stored session values are what the
            // server receives.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // Location goes out only as a complete pair.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // Nested under "party-type-data"; the endpoint name below is plural ("types").
            inputs.put("party-type-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_party_types");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 515;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(515, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //516 ----------------- Method ----------------
    //Purpose: Get Party Types
    //ServiceId: 516
    public void getPartyTypeList(SuperActivity activity) {
        // Fetches the first party-type page under service 516; the body holds only page "0" and
        // general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject partyTypeData = new JSONObject();

            partyTypeData.put("page", "0");

            inputs.put("party-type-data", partyTypeData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_party_types_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 516;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure is forwarded as 516, so the UI can clear its waiting state for this list.
            callBack.onError(516, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //517 ----------------- Method ----------------
    //Purpose: change party type status
    //ServiceId: 517
    public void changePartyTypeStatus(SuperActivity activity, int status, long party_type_id) {
        // Changes one party type's status under service 517, sending status, party_type_id, IP and
        // optional location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject partyTypeData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Values are sent exactly as passed, with no range check.
            partyTypeData.put("status", status);
            partyTypeData.put("party_type_id", party_type_id);

            partyTypeData.put("ip_address", ip_address);
            // If locationObj lacks either coordinate, only status, id and IP are sent.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                partyTypeData.put("latitude", latitude);
                partyTypeData.put("longitude", longitude);
            }

            inputs.put("party-type-data", partyTypeData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_party_type_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 517;
            _reqRes.isShowLoading = true;
            // Posted with the loading indicator; the result returns as 517.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(517, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //556 ----------------- Method ----------------
    //Purpose: Add/Edit Expense Category
    //ServiceId: 556
    public void addEditExpenseCategory(SuperActivity activity, JSONObject reqSendObj) {
        // Posts an expense-category save under service 556 using the same enrichment as the
        // product-category save, but without table_code.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Session values replace any same-named keys in the caller's object.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // The location pair is added only when both values are non-null.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // Uses "category-data", the same key as the product-category save; the expense
            // endpoint name below is what separates them.
            inputs.put("category-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_expense_category");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 556;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(556, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //557 ----------------- Method ----------------
    //Purpose: Get Expense Category
    //ServiceId: 557
    public void getExpenseCategoryList(SuperActivity activity) {
        // Fetches the first expense-category page under service 557 with page "0" and general auth
        // only.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            categoryData.put("page", "0");

            inputs.put("category-data", categoryData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            // The body is identical to getProductCategoryList's; only this endpoint name and id
            // 557 differ.
            initReqRes(activity, "user_get_expense_category_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 557;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(557, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //558 ----------------- Method ----------------
    //Purpose: change expense category
    //ServiceId: 558
    public void changeExpenseCategoryStatus(SuperActivity activity, int status, long category_id) {
        // Changes one expense category's status under service 558; the body has the same shape as
        // the product-category status change (504).
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // status and category_id are forwarded unchecked.
            categoryData.put("status", status);
            categoryData.put("category_id", category_id);

            categoryData.put("ip_address", ip_address);
            // Location is attached only as a complete pair.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                categoryData.put("latitude", latitude);
                categoryData.put("longitude", longitude);
            }

            inputs.put("category-data", categoryData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            // The endpoint name is what makes this an expense-category change and not a
            // product-category one.
            initReqRes(activity, "user_change_expense_category_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 558;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(558, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //559 ----------------- Method ----------------
    //Purpose: Add/Edit Expense
    //ServiceId: 559
    public void addEditExpense(SuperActivity activity, JSONObject reqSendObj) {
        // Posts an expense entry under service 559, stamping six session values, IP and optional
        // location into the caller's object before nesting it under "expense-data".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Caller keys with these names are replaced by the stored session values.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // Coordinates are added only when both are known.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            inputs.put("expense-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_expense");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 559;
            _reqRes.isShowLoading = true;
            // Shown with the loading indicator; the UI receives 559.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(559, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //560 ----------------- Method ----------------
    //Purpose: Get Expense List
    //ServiceId: 560
    public void getExpenseList(SuperActivity activity, String start_date, String end_date, long category_id, String list_type) {
        // Fetches the first page of expenses under service 560. It sends the six session values
        // plus optional date range and category filters, and a list_type that is always included.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject expenseData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            // Unlike most list fetches, the full session identity including names is part of the
            // filter.
            expenseData.put("admin_id", admin_id);
            expenseData.put("admin_name", admin_name);
            expenseData.put("branch_id", branch_id);
            expenseData.put("branch_name", branch_name);
            expenseData.put("employee_id", employee_id);
            expenseData.put("employee_name", employee_name);

            // An empty start or end date omits that bound; a null date throws and is reported as
            // error 560. Example: ("2-field range" given as "", end "x") sends only end_date.
            if (!start_date.isEmpty()) {
                expenseData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                expenseData.put("end_date", end_date);
            }
            // The argument category_id is sent under the different key expense_category_id, and
            // only when above 0.
            if (category_id > 0) {
                expenseData.put("expense_category_id", category_id);
            }

            // list_type is sent even when empty; this method does not check it.
            expenseData.put("list_type", list_type);

            // The page is fixed at "0".
            expenseData.put("page", "0");

            inputs.put("expense-data", expenseData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_expense_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 560;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(560, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //561 ----------------- Method ----------------
    //Purpose: Delete Expense Entry
    //ServiceId: 561
    public void deleteExpense(SuperActivity activity, MasterModel masterModel) {
        // Deletes one expense under service 561. The model's masterId is sent as expense_id,
        // together with its activity and request ids, under "entry-data".
        try {
            // Despite its name, reqSendObj here is the "inputs" object, and categoryData is the
            // entry body; neither comes from the caller.
            JSONObject reqSendObj = new JSONObject();
            JSONObject categoryData = new JSONObject();

            // The mapping is masterId to expense_id; deleteCapital maps the same field to
            // capital_id.
            categoryData.put("expense_id", masterModel.masterId);
            categoryData.put("activity_id", masterModel.activityId);
            categoryData.put("req_id", masterModel.reqId);

            // The section key is "entry-data", as in the sales, purchase and payment deletes, not
            // "expense-data".
            reqSendObj.put("entry-data", categoryData);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_delete_expense");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 561;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null masterModel throws on the first field access and is reported as 561.
            callBack.onError(561, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //562 ----------------- Method ----------------
    //Purpose: Get Expense Filter Lists
    //ServiceId: 562
    public void getExpenseFilterLists(SuperActivity activity) {
        // Fetches the expense filter lists under service 562 with a body of just status 1 and
        // general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            // status is fixed at 1; there is no argument to change it.
            filterData.put("status", 1);

            inputs.put("expense-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_expense_filter_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 562;
            // Posted with the loading indicator; the result returns as 562.
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(562, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //518 ----------------- Method ----------------
    //Purpose: Get Party Filter Lists
    //ServiceId: 518
    public void getAllPartyFilterLists(SuperActivity activity, long sel_account_type_id, long sel_party_type_id, long sel_country_id, long sel_state_id) {
        // Fetches the party filter lists under service 518, passing the currently selected account
        // type, party type, country and state so they can be reflected in the reply.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject partyFilterData = new JSONObject();

            // status is fixed at 1 for this lookup.
            partyFilterData.put("status", 1);
            // All four selections are sent even when 0. Example: (2, 0, 91, 0) sends
            // sel_account_type_id 2, sel_party_type_id 0, sel_country_id 91, sel_state_id 0.
            partyFilterData.put("sel_account_type_id", sel_account_type_id);
            partyFilterData.put("sel_party_type_id", sel_party_type_id);
            partyFilterData.put("sel_country_id", sel_country_id);
            partyFilterData.put("sel_state_id", sel_state_id);

            inputs.put("party-filter-data", partyFilterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_party_filter_lists");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 518;
            _reqRes.isShowLoading = true;
            // The loading indicator is shown; the reply arrives as 518.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(518, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //534 ----------------- Method ----------------
    //Purpose: Get Country List
    //ServiceId: 534
    public void getAllCountryList(SuperActivity activity, long sel_country_id) {
        // Fetches countries under service 534, passing the currently selected country id so it can
        // be marked; status is fixed at 1.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            // The variable name is shared with the filter calls, but the object is sent under
            // "country-data".
            JSONObject partyFilterData = new JSONObject();


            partyFilterData.put("status", 1);
            // Sent even when 0; the method does not filter it out.
            partyFilterData.put("sel_country_id", sel_country_id);

            inputs.put("country-data", partyFilterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_country_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 534;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(534, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //519 ----------------- Method ----------------
    //Purpose: Get State List
    //ServiceId: 519
    public void getAllStateList(SuperActivity activity, String country_id, long sel_state_id) {
        // Fetches the states of one country under service 519. country_id is a String here, unlike
        // the long ids elsewhere, and is sent as text.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject partyFilterData = new JSONObject();


            partyFilterData.put("status", 1);
            // A null country_id makes put remove the key instead of throwing, so the request goes
            // out with no country_id.
            partyFilterData.put("country_id", country_id);
            // The selected state is sent even when 0.
            partyFilterData.put("sel_state_id", sel_state_id);

            inputs.put("state-data", partyFilterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_state_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 519;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(519, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //520 ----------------- Method ----------------
    //Purpose: Add/Edit Party
    //ServiceId: 520
    public void addEditParty(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a party save under service 520. It stamps the six session values plus
        // currency_code, IP and optional location into the caller's object, as the product save
        // does.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");
            // currency_code from preferences replaces any currency the caller set on the party.
            String currency_code = activity.getValuesFromSharedPref("currency_code");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);
            reqSendObj.put("currency_code", currency_code);

            reqSendObj.put("ip_address", ip_address);
            // Location is added only when both coordinates are present.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }


            // Nested under "party-data", the key also used by the party list and party status
            // change.
            inputs.put("party-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_party");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 520;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(520, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //521 ----------------- Method ----------------
    //Purpose: Get Party List
    //ServiceId: 521
    public void getPartyList(SuperActivity activity, int status, int account_type_id) {
        // Fetches the first page of parties under service 521 with the six session values and
        // optional status and account-type filters. It shows no loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject partyData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            // The full session identity, names included, is sent with this list request.
            partyData.put("admin_id", admin_id);
            partyData.put("admin_name", admin_name);
            partyData.put("branch_id", branch_id);
            partyData.put("branch_name", branch_name);
            partyData.put("employee_id", employee_id);
            partyData.put("employee_name", employee_name);

            partyData.put("page", "0");
            // A status or account_type_id of 0 or less omits that key. Example: (0, 3) sends
            // account_type_id 3 and no status.
            if (status > 0) {
                partyData.put("status", status);
            }
            if (account_type_id > 0) {
                partyData.put("account_type_id", account_type_id);
            }
            inputs.put("party-data", partyData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_party_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 521;
            // Silent request; callBack still calls hideProgress when it finishes.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(521, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //522 ----------------- Method ----------------
    //Purpose: Change Party Status
    //ServiceId: 522
    public void changePartyStatus(SuperActivity activity, int status, long party_id) {
        // Changes one party's status under service 522, sending status, party_id, IP and optional
        // location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Values are forwarded as given; the local name categoryData does not affect the
            // section key, which is "party-data".
            categoryData.put("status", status);
            categoryData.put("party_id", party_id);

            categoryData.put("ip_address", ip_address);
            // Only a complete coordinate pair is attached.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                categoryData.put("latitude", latitude);
                categoryData.put("longitude", longitude);
            }

            // This shares "party-data" with the save and list calls; the endpoint name selects the
            // status change.
            inputs.put("party-data", categoryData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_party_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 522;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(522, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //523 ----------------- Method ----------------
    //Purpose: Fetch Last Sale Price of Party
    //ServiceId: 523
    public void fetchLastSalePriceOfParty(SuperActivity activity, long party_id, String table_code) {
        // Asks for a party's last prices under service 523. It sends party_id and a caller-chosen
        // table_code under "filter", with general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filter = new JSONObject();


            // party_id is sent even when 0; there is no check here.
            filter.put("party_id", party_id);
            // table_code comes from the caller, unlike addEditProductCategory, which uses a fixed
            // value.
            filter.put("table_code", table_code);

            inputs.put("filter", filter);

            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_party_last_price");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 523;
            _reqRes.isShowLoading = true;
            // Posted with the loading indicator; the result returns as 523.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(523, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //535 ----------------- Method ----------------
    //Purpose: Add/update Employee
    //ServiceId: 535
    public void addEditEmployee(SuperActivity activity, JSONObject reqSendObj) {
        // Posts an employee save under service 535. It stamps admin, branch and currency values,
        // IP and optional location into the caller's object, but not employee_id or employee_name.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String currency_code = activity.getValuesFromSharedPref("currency_code");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Because employee_id and employee_name are not stamped, the ones the caller put in
            // reqSendObj are sent unchanged, while admin and branch values are overwritten.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            // currency_code from preferences replaces any value the caller set.
            reqSendObj.put("currency_code", currency_code);

            reqSendObj.put("ip_address", ip_address);
            // Location is included only when both coordinates are non-null.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // Nested under "employee-data", the key shared with the list, status and permission
            // calls.
            inputs.put("employee-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_employee");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 535;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(535, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //536 ----------------- Method ----------------
    //Purpose: Get Employee List
    //ServiceId: 536
    public void getEmployeeList(SuperActivity activity) {
        // Fetches the first employee page under service 536 with the stored admin, branch and
        // employee ids, and no loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject employeeData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            employeeData.put("page", "0");

            // Only ids are sent here, not names, unlike the party and expense lists.
            employeeData.put("admin_id", admin_id);
            employeeData.put("branch_id", branch_id);
            employeeData.put("employee_id", employee_id);

            inputs.put("employee-data", employeeData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_employee_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 536;
            // Silent fetch; hideProgress still runs in callBack.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(536, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //537 ----------------- Method ----------------
    //Purpose: Change Employee Status
    //ServiceId: 537
    public void changeEmployeeStatus(SuperActivity activity, int status, long employee_id) {
        // Changes one employee's status under service 537 with status, employee_id, IP and
        // optional location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // The employee_id argument is the target employee, not the stored employee_id from
            // preferences, which is not read here.
            categoryData.put("status", status);
            categoryData.put("employee_id", employee_id);

            categoryData.put("ip_address", ip_address);
            // Only a complete location pair is added.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                categoryData.put("latitude", latitude);
                categoryData.put("longitude", longitude);
            }

            inputs.put("employee-data", categoryData);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_employee_status");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 537;
            _reqRes.isShowLoading = true;
            // The loading indicator is shown; the reply comes back as 537.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(537, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //563 ----------------- Method ----------------
    //Purpose: Get Employee Permissions
    //ServiceId: 563
    public void getEmployeePermissions(SuperActivity activity, long employee_id) {
        // Fetches one employee's permissions under service 563, sending only employee_id with
        // general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject employeeData = new JSONObject();

            // Sent as passed, even when 0.
            employeeData.put("employee_id", employee_id);

            inputs.put("employee-data", employeeData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_employee_permissions");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 563;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(563, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //564 ----------------- Method ----------------
    //Purpose: Update Employee Permissions
    //ServiceId: 564
    public void updateEmployeePermissions(SuperActivity activity, JSONObject reqSendObj) {
        // Sends the caller's permission object under service 564 without adding session values, IP
        // or location to it; the body is exactly what reqSendObj holds.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            //Get Ip address
            AppUtils.getIPAddress(true);

            // The caller's object is nested as-is, so it must already carry the employee id and
            // permission fields the endpoint needs.
            inputs.put("employee-data", reqSendObj);
            // Validation auth is used, as for other writes.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_update_employee_permissions");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 564;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(564, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //528 ----------------- Method ----------------
    //Purpose: Update Profile Info
    //ServiceId: 528
    public void updateProfile(SuperActivity activity, JSONObject listObj) {
        // Updates the profile of the employee stored in preferences under service 528. The
        // caller's object is enriched in place with that employee_id, IP and optional location.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            //------store------
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String ip_address = AppUtils.getIPAddress(true);

            // The stored employee_id overwrites any the caller put in listObj, so this call always
            // targets the current employee.
            listObj.put("employee_id", employee_id);
            listObj.put("ip_address", ip_address);
            // Coordinates are added only when both are present.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                listObj.put("latitude", latitude);
                listObj.put("longitude", longitude);
            }

            // Nested under "profile-data".
            inputs.put("profile-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_update_profile");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 528;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(528, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //543 ----------------- Method ----------------
    //Purpose: Change Password
    //ServiceId: 543
    public void changePassword(SuperActivity activity, JSONObject listObj) {
        // Sends a password change under service 543. The caller's object gets IP and optional
        // location added in place and is nested under "user-data"; no session values are read
        // here.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            // The IP is fetched and put in one step; the other methods store it in a local first,
            // with the same effect.
            listObj.put("ip_address", AppUtils.getIPAddress(true));
            // Both coordinates must be non-null for the pair to be added.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                listObj.put("latitude", latitude);
                listObj.put("longitude", longitude);
            }

            // The password fields come entirely from the caller's listObj; this method adds none.
            inputs.put("user-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_change_password");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 543;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(543, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //524 ----------------- Method ----------------
    //Purpose: Get Party/Employee, and Payment Methods List
    //ServiceId: 524
    public void getPartyAndPaymentMethods(SuperActivity activity, long accountTypeId) {
        // Fetches parties, employees and payment methods in one call under service 524. It sends
        // the six session values, status 1 and an optional account type under "party-pay-data".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject listObj = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            // The account type is included only when above 0. Example: 0 sends no account_type_id,
            // 4 sends account_type_id 4.
            if (accountTypeId > 0) {
                listObj.put("account_type_id", accountTypeId);
            }

            listObj.put("admin_id", admin_id);
            listObj.put("admin_name", admin_name);
            listObj.put("branch_id", branch_id);
            listObj.put("branch_name", branch_name);
            listObj.put("employee_id", employee_id);
            listObj.put("employee_name", employee_name);

            // status is fixed at 1 for this lookup.
            listObj.put("status", 1);

            inputs.put("party-pay-data", listObj);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_party_and_pay_method_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 524;
            _reqRes.isShowLoading = true;
            // The loading indicator is shown; the result arrives as 524.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(524, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //525 ----------------- Method ----------------
    //Purpose: Add Purchase Entry
    //ServiceId: 525
    public void makePurchase(SuperActivity activity, JSONObject listObj, JSONArray productListAry, boolean showProgress) {
        // Posts a purchase under service 525. It attaches the product array to the caller's object
        // under product_list and sends that object under "purchase-data"; no session values, IP or
        // location are added here.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            // Replaces any product_list already in listObj; a null productListAry removes the key,
            // because JSONObject.put with null deletes the mapping.
            listObj.put("product_list", productListAry);

            // Everything else in the body comes from the caller's listObj, so identity and totals
            // must already be there.
            inputs.put("purchase-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_make_purchase");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 525;
            // showProgress decides whether the indicator appears; callBack hides it in both cases.
            _reqRes.isShowLoading = showProgress;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(525, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //547 ----------------- Method ----------------
    //Purpose: Add Purchase Return Entry
    //ServiceId: 547
    public void makePurchaseReturn(SuperActivity activity, JSONObject listObj, JSONArray productListAry, boolean showProgress) {
        // Posts a purchase return under service 547. The body is built exactly like
        // makePurchase's, including the "purchase-data" key, and only the endpoint name differs.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            // The product array is attached under product_list, replacing any existing entry.
            listObj.put("product_list", productListAry);

            inputs.put("purchase-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_make_purchase_return");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 547;
            _reqRes.isShowLoading = showProgress;
            // Sent as a POST; the reply reaches the UI as 547, distinct from 525 for a normal
            // purchase.
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(547, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //526 ----------------- Method ----------------
    //Purpose: Add Sales Entry
    //ServiceId: 526
    public void makeSale(SuperActivity activity, JSONObject listObj, JSONArray productListAry, boolean showProgress) {
        // Posts a sale under service 526, attaching the product array to the caller's object and
        // nesting it under "sales-data"; nothing is read from preferences here.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            // A null array removes product_list from the body instead of sending null.
            listObj.put("product_list", productListAry);

            inputs.put("sales-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_make_sale");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 526;
            // Indicator visibility follows the caller's showProgress flag.
            _reqRes.isShowLoading = showProgress;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(526, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //548 ----------------- Method ----------------
    //Purpose: Add Sales Return Entry
    //ServiceId: 548
    public void makeSaleReturn(SuperActivity activity, JSONObject listObj, JSONArray productListAry, boolean showProgress) {
        // Posts a sales return under service 548 with the same body layout as makeSale; only the
        // endpoint name and id differ.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            // The product list replaces any product_list the caller set on listObj.
            listObj.put("product_list", productListAry);

            inputs.put("sales-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_make_sale_return");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 548;
            // The result returns as 548 so the UI can separate it from a normal sale (526).
            _reqRes.isShowLoading = showProgress;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(548, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //532 ----------------- Method ----------------
    //Purpose: Add Payment Entry
    //ServiceId: 532
    public void makePayment(SuperActivity activity, JSONObject listObj) {
        // Posts a payment under service 532, stamping six session values, IP and optional location
        // into the caller's object in place before nesting it under "payment-data".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();

            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Session values overwrite any same-named keys in listObj.
            listObj.put("admin_id", admin_id);
            listObj.put("admin_name", admin_name);
            listObj.put("branch_id", branch_id);
            listObj.put("branch_name", branch_name);
            listObj.put("employee_id", employee_id);
            listObj.put("employee_name", employee_name);

            listObj.put("ip_address", ip_address);
            // Location is added only when both coordinates are known.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                listObj.put("latitude", latitude);
                listObj.put("longitude", longitude);
            }

            inputs.put("payment-data", listObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_make_payment");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 532;
            // Shown with the loading indicator; the reply arrives as 532.
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(532, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //531 ----------------- Method ----------------
    //Purpose: Get Payment Methods and Types
    //ServiceId: 531
    public void getPaymentMethodAndType(SuperActivity activity) {
        // Fetches payment methods and types under service 531, sending the six session values and
        // status 1 under "payment-filter".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject categoryData = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            // The full identity, including names, is sent with this lookup.
            categoryData.put("admin_id", admin_id);
            categoryData.put("admin_name", admin_name);
            categoryData.put("branch_id", branch_id);
            categoryData.put("branch_name", branch_name);
            categoryData.put("employee_id", employee_id);
            categoryData.put("employee_name", employee_name);

            // status is fixed at 1; this method has no status argument.
            categoryData.put("status", 1);

            inputs.put("payment-filter", categoryData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_payment_method_and_type");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 531;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(531, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //527 ----------------- Method ----------------
    //Purpose: Get All Activity
    //ServiceId: 527
    public void getDashboardInfoList(SuperActivity activity, String start_date, String end_date) {
        // Fetches the activity feed under service 527 for an optional date range, with the stored
        // admin, branch and employee ids. It uses validation auth and no loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // An empty date leaves out that bound; a null date throws and is reported as 527.
            // Example: ("", "") sends no date keys, only ids and page.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }
            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);

            filterData.put("page", "0");

            inputs.put("filter-data", filterData);
            // This fetch uses the validation auth, unlike most read-only list calls here.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_all_activity");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 527;
            // Runs silently; callBack still hides progress on completion.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(527, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //529 ----------------- Method ----------------
    //Purpose: Get Purchase Report
    //ServiceId: 529
    public void getPurchaseReport(SuperActivity activity, String start_date, String end_date, long added_user_id, long party_id, String order_by, boolean avoid_return_invoice, boolean avoidSkipInvoice) {
        // Fetches the first page of the purchase report under service 529 with optional date,
        // user, party, ordering and skip filters. avoid_return_invoice is always sent, as 1 or 0.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Empty dates are left out; a null date throws and is reported as 529.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }
            // added_user_id and party_id are sent only when above 0.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }
            if (party_id > 0) {
                filterData.put("party_id", party_id);
            }
            // avoid_skip_invoice appears only as 1 when true; when false the key is absent, not 0.
            if (avoidSkipInvoice) {
                filterData.put("avoid_skip_invoice", 1);
            }
            // An empty order_by omits ordering; a null one throws and is reported as 529.
            if (!order_by.isEmpty()) {
                filterData.put("order_by", order_by);
            }
            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            // Unlike avoid_skip_invoice, this flag is sent in both states. Example:
            // (avoid_return_invoice false, avoidSkipInvoice false) sends avoid_return_invoice 0
            // and no avoid_skip_invoice key.
            filterData.put("avoid_return_invoice", (avoid_return_invoice) ? 1 : 0);
            filterData.put("page", "0");

            // Nested under "purchase-data", the same key the purchase post uses with different
            // contents.
            inputs.put("purchase-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_purchase_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 529;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(529, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //538 ----------------- Method ----------------
    //Purpose: Get Purchase Info
    //ServiceId: 538
    public void getPurchaseInfo(SuperActivity activity, String purchase_master_id, boolean isShowLoading) {
        // Fetches one purchase by master id under service 538, with validation auth and a
        // caller-chosen loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject purchaseInfo = new JSONObject();

            // The master id is a String and is sent as text; null removes the key.
            purchaseInfo.put("purchase_master_id", purchase_master_id);

            inputs.put("purchase-info", purchaseInfo);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_purchase_info");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 538;
            // Callers decide on the indicator, so a detail refresh can run silently.
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(538, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //549 ----------------- Method ----------------
    //Purpose: Get Purchase Return Report
    //ServiceId: 549
    public void getPurchaseReturnReport(SuperActivity activity, String start_date, String end_date, long added_user_id, long party_id, String order_by, boolean avoidSkipInvoice) {
        // Fetches the first page of the purchase-return report under service 549. It takes the
        // same optional filters as getPurchaseReport except avoid_return_invoice, which has no
        // argument here and is not sent.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Each optional string filter is left out when empty and throws when null, which is
            // reported as 549.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }
            // Ids of 0 or less are left out. Example: added_user_id 0, party_id 12 sends only
            // party_id 12.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }
            if (party_id > 0) {
                filterData.put("party_id", party_id);
            }
            // Present only as 1 when true.
            if (avoidSkipInvoice) {
                filterData.put("avoid_skip_invoice", 1);
            }
            if (!order_by.isEmpty()) {
                filterData.put("order_by", order_by);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            // The page is fixed at "0".
            filterData.put("page", "0");

            inputs.put("purchase-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_purchase_return_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 549;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(549, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //551 ----------------- Method ----------------
    //Purpose: Get Purchase Return Info
    //ServiceId: 551
    public void getPurchaseReturnInfo(SuperActivity activity, String purchase_master_id, boolean isShowLoading) {
        // Fetches one purchase return by master id under service 551; the body matches
        // getPurchaseInfo's, including the key purchase_master_id.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject purchaseInfo = new JSONObject();

            purchaseInfo.put("purchase_master_id", purchase_master_id);

            inputs.put("purchase-info", purchaseInfo);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_purchase_return_info");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 551;
            // Indicator visibility is the caller's choice.
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(551, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //530 ----------------- Method ----------------
    //Purpose: Get Sales Report
    //ServiceId: 530
    public void getSalesReport(SuperActivity activity, String start_date, String end_date, long added_user_id, long party_id, String order_by, boolean avoid_return_invoice, boolean avoidSkipInvoice) {
        // Fetches the first page of the sales report under service 530, mirroring
        // getPurchaseReport but nested under "sales-data".
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Empty dates omit that bound; null throws and is reported as 530.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }
            // added_user_id and party_id are included only when above 0.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }
            if (party_id > 0) {
                filterData.put("party_id", party_id);
            }
            // avoid_skip_invoice is sent as 1 only when true.
            if (avoidSkipInvoice) {
                filterData.put("avoid_skip_invoice", 1);
            }
            // An empty order_by is left out.
            if (!order_by.isEmpty()) {
                filterData.put("order_by", order_by);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            // Always sent, as 1 when true and 0 when false.
            filterData.put("avoid_return_invoice", (avoid_return_invoice) ? 1 : 0);
            filterData.put("page", "0");

            inputs.put("sales-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_sales_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 530;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(530, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //539 ----------------- Method ----------------
    //Purpose: Get Sales Info
    //ServiceId: 539
    public void getSalesInfo(SuperActivity activity, String sales_master_id, boolean isShowLoading) {
        // Fetches one sale by master id under service 539 with validation auth and a caller-chosen
        // indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject salesInfo = new JSONObject();

            // Sent as the caller's string; null removes the key.
            salesInfo.put("sales_master_id", sales_master_id);

            inputs.put("sales-info", salesInfo);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_sales_info");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 539;
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(539, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //550 ----------------- Method ----------------
    //Purpose: Get Sales Return Report
    //ServiceId: 550
    public void getSalesReturnReport(SuperActivity activity, String start_date, String end_date, long added_user_id, long party_id, String order_by, boolean avoidSkipInvoice) {
        // Fetches the first page of the sales-return report under service 550, with the same
        // filters as the sales report minus avoid_return_invoice.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Empty dates are left out; null throws and is reported as 550.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }
            // Non-positive ids are left out.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }
            if (party_id > 0) {
                filterData.put("party_id", party_id);
            }
            // avoid_skip_invoice is present only when true.
            if (avoidSkipInvoice) {
                filterData.put("avoid_skip_invoice", 1);
            }
            // An empty order_by is left out of the body.
            if (!order_by.isEmpty()) {
                filterData.put("order_by", order_by);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            filterData.put("page", "0");

            inputs.put("sales-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_sales_return_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 550;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(550, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //552 ----------------- Method ----------------
    //Purpose: Get Sales Return Info
    //ServiceId: 552
    public void getSalesReturnInfo(SuperActivity activity, String sales_master_id, boolean isShowLoading) {
        // Fetches one sales return by master id under service 552; the body matches
        // getSalesInfo's.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject salesInfo = new JSONObject();

            salesInfo.put("sales_master_id", sales_master_id);

            inputs.put("sales-info", salesInfo);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_sales_return_info");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 552;
            // The indicator follows the caller's flag.
            _reqRes.isShowLoading = isShowLoading;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(552, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //533 ----------------- Method ----------------
    //Purpose: Get Payment Report
    //ServiceId: 533
    public void getPaymentReport(SuperActivity activity, String start_date, String end_date, long added_user_id, long party_id) {
        // Fetches the first page of the payment report under service 533 with optional dates, user
        // and party, plus the stored admin, branch and employee ids.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Empty dates are left out; null ones throw and are reported as 533.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }

            // added_user_id and party_id are sent only when above 0. Example: (0, 7) sends
            // party_id 7 only.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }
            if (party_id > 0) {
                filterData.put("party_id", party_id);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            filterData.put("page", "0");

            // Nested under "payment-data", the same key used by makePayment.
            inputs.put("payment-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_payment_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 533;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(533, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //540 ----------------- Method ----------------
    //Purpose: Get all counts
    //ServiceId: 540
    public void getCounts(SuperActivity activity) {
        // Fetches summary counts under service 540 for the stored admin, branch and employee ids,
        // without a loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // These three ids are the whole filter; there are no date or page fields.
            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);

            inputs.put("filter-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_counts");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 540;
            // Runs silently; the UI gets 540 when it completes.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(540, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //542 ----------------- Method ----------------
    //Purpose: Get Stock Expiry Report
    //ServiceId: 542
    public void getStockExpiryReport(SuperActivity activity) {
        // Fetches the first page of the stock-expiry report for the stored branch under service
        // 542.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String branch_id = activity.getValuesFromSharedPref("branch_id");

            // Only branch_id and page are sent, so the report is scoped to the branch in
            // preferences.
            filterData.put("branch_id", branch_id);
            filterData.put("page", "0");

            inputs.put("filter-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_product_stock_expiry_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 542;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(542, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //544 ----------------- Method ----------------
    //Purpose: Delete Sales Entry
    //ServiceId: 544
    public void deleteSalesEntry(SuperActivity activity, String activity_code, String sales_master_id, String req_id, double payment_amount) {
        // Deletes a sales entry under service 544, sending the activity code, master id, request
        // id and payment amount under "entry-data" with validation auth.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject listObj = new JSONObject();

            listObj.put("activity_code", activity_code);
            listObj.put("sales_master_id", sales_master_id);
            listObj.put("req_id", req_id);
            // JSONObject.put throws for a NaN or infinite double, so such an amount ends in error
            // 544 and no request is built.
            listObj.put("payment_amount", payment_amount);

            // As in the other deletes, reqSendObj here is the "inputs" object built locally, not a
            // caller argument.
            reqSendObj.put("entry-data", listObj);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            // The endpoint name is the only difference from the sales-return delete (554).
            initReqRes(activity, "user_delete_sales");

            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 544;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(544, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //554 ----------------- Method ----------------
    //Purpose: Delete Sales Return Entry
    //ServiceId: 554
    public void deleteSalesReturnEntry(SuperActivity activity, String activity_code, String sales_master_id, String req_id, double payment_amount) {
        // Deletes a sales-return entry under service 554 with the same fields and layout as
        // deleteSalesEntry.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject listObj = new JSONObject();

            listObj.put("activity_code", activity_code);
            listObj.put("sales_master_id", sales_master_id);
            listObj.put("req_id", req_id);
            // A NaN or infinite amount makes put throw, and the failure is reported as 554.
            listObj.put("payment_amount", payment_amount);

            reqSendObj.put("entry-data", listObj);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            // This endpoint name and id 554 are what distinguish it from a normal sales delete.
            initReqRes(activity, "user_delete_sales_return");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 554;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(554, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //545 ----------------- Method ----------------
    //Purpose: Delete Purchase Entry
    //ServiceId: 545
    public void deletePurchaseEntry(SuperActivity activity, String activity_code, String purchase_master_id, String req_id, double payment_amount) {
        // Deletes a purchase entry under service 545, sending purchase_master_id in place of
        // sales_master_id, alongside the activity code, request id and amount.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject listObj = new JSONObject();

            listObj.put("activity_code", activity_code);
            listObj.put("purchase_master_id", purchase_master_id);
            listObj.put("req_id", req_id);
            // A non-finite amount is rejected by put and reported as 545.
            listObj.put("payment_amount", payment_amount);

            reqSendObj.put("entry-data", listObj);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            // No IP or location is attached to any of these delete requests.
            initReqRes(activity, "user_delete_purchase");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 545;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(545, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //553 ----------------- Method ----------------
    //Purpose: Delete Purchase Return Entry
    //ServiceId: 553
    public void deletePurchaseReturnEntry(SuperActivity activity, String activity_code, String purchase_master_id, String req_id, double payment_amount) {
        // Deletes a purchase-return entry under service 553 with the same body as
        // deletePurchaseEntry.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject listObj = new JSONObject();

            listObj.put("activity_code", activity_code);
            listObj.put("purchase_master_id", purchase_master_id);
            listObj.put("req_id", req_id);
            // put rejects NaN or infinite amounts, so such a value surfaces as error 553.
            listObj.put("payment_amount", payment_amount);

            reqSendObj.put("entry-data", listObj);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            // Only the endpoint name and id separate this from the purchase delete.
            initReqRes(activity, "user_delete_purchase_return");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 553;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(553, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //546 ----------------- Method ----------------
    //Purpose: Delete Payment Entry
    //ServiceId: 546
    public void deletePaymentEntry(SuperActivity activity, String activity_code, String paymentId, double payment_amount) {
        // Deletes a payment under service 546, sending the activity code, payment id and amount;
        // there is no request id, unlike the sales and purchase deletes.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject listObj = new JSONObject();

            listObj.put("activity_code", activity_code);
            // The argument paymentId is sent under the key payment_id.
            listObj.put("payment_id", paymentId);
            // A NaN or infinite amount makes put throw and is reported as 546.
            listObj.put("payment_amount", payment_amount);

            reqSendObj.put("entry-data", listObj);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_delete_payment");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 546;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(546, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //555 ----------------- Method ----------------
    //Purpose: Get Profit & Lose Report
    //ServiceId: 555
    public void getProfitAndLoseReport(SuperActivity activity, String start_date, String end_date, long added_user_id) {
        // Fetches the first page of the profit and loss report under service 555 with optional
        // dates and user plus the stored admin, branch and employee ids.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // Empty dates are left out; null ones throw and are reported as 555.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }

            // added_user_id is included only when above 0.
            if (added_user_id > 0) {
                filterData.put("added_user_id", added_user_id);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            filterData.put("page", "0");

            // Nested under "filter", the same key fetchLastSalePriceOfParty and the bookmark call
            // use.
            inputs.put("filter", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_profit_and_lose_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 555;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(555, "Some error occurred. Error=>" + ex.getMessage());
        }

    }

    //573 ----------------- Method ----------------
    //Purpose: Get Product Batch Report
    //ServiceId: 573
    public void getProductBatchReport(SuperActivity activity, String start_date, String end_date, long product_id) {
        // Fetches the first page of the product batch report under service 573 with optional dates
        // and product, plus the stored ids.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // An empty date omits that bound; a null date throws and is reported as 573.
            if (!start_date.isEmpty()) {
                filterData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                filterData.put("end_date", end_date);
            }

            // A product_id of 0 or less leaves the report unfiltered by product. Example: 0 sends
            // no product_id, 15 sends product_id 15.
            if (product_id > 0) {
                filterData.put("product_id", product_id);
            }

            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            filterData.put("page", "0");

            // Uses the "filter" key, as the profit and loss report does.
            inputs.put("filter", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_products_batch_report");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 573;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(573, "Some error occurred. Error=>" + ex.getMessage());
        }

    }


    //568 ----------------- Method ----------------
    //Purpose: Add/Edit Capital
    //ServiceId: 568
    public void addEditCapital(SuperActivity activity, JSONObject reqSendObj) {
        // Posts a capital entry under service 568, stamping six session values, IP and optional
        // location into the caller's object in place.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            //------store------
            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String admin_name = activity.getValuesFromSharedPref("admin_name");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String branch_name = activity.getValuesFromSharedPref("branch_name");
            String employee_id = activity.getValuesFromSharedPref("employee_id");
            String employee_name = activity.getValuesFromSharedPref("employee_name");

            //Get Ip address
            String ip_address = AppUtils.getIPAddress(true);

            // Caller keys with these names are replaced by the stored session values.
            reqSendObj.put("admin_id", admin_id);
            reqSendObj.put("admin_name", admin_name);
            reqSendObj.put("branch_id", branch_id);
            reqSendObj.put("branch_name", branch_name);
            reqSendObj.put("employee_id", employee_id);
            reqSendObj.put("employee_name", employee_name);

            reqSendObj.put("ip_address", ip_address);
            // The location pair is added only when both coordinates are non-null.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                String latitude = SuperActivity.locationObj.getString("latitude");
                String longitude = SuperActivity.locationObj.getString("longitude");

                reqSendObj.put("latitude", latitude);
                reqSendObj.put("longitude", longitude);
            }

            // Nested under "capital-data", the key also used by the capital list, delete and
            // filter calls.
            inputs.put("capital-data", reqSendObj);
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_add_edit_capital");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 568;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(568, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //569 ----------------- Method ----------------
    //Purpose: Get Capital List
    //ServiceId: 569
    public void getCapitalList(SuperActivity activity, String start_date, String end_date) {
        // Fetches the first capital page under service 569 with optional dates; no session values
        // are read here, unlike the expense list.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject capitalData = new JSONObject();

            // Empty dates are left out; null ones throw and are reported as 569. Example: ("2024
            // start", "") sends only start_date and page.
            if (!start_date.isEmpty()) {
                capitalData.put("start_date", start_date);
            }
            if (!end_date.isEmpty()) {
                capitalData.put("end_date", end_date);
            }

            capitalData.put("page", "0");

            inputs.put("capital-data", capitalData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_capital_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 569;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(569, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //570 ----------------- Method ----------------
    //Purpose: Delete Capital Entry
    //ServiceId: 570
    public void deleteCapital(SuperActivity activity, MasterModel masterModel) {
        // Deletes one capital entry under service 570. masterId is sent as capital_id along with
        // the activity and request ids.
        try {
            JSONObject reqSendObj = new JSONObject();
            JSONObject categoryData = new JSONObject();

            // The same model fields as deleteExpense, but the master id maps to capital_id and the
            // section key is "capital-data", not "entry-data".
            categoryData.put("capital_id", masterModel.masterId);
            categoryData.put("activity_id", masterModel.activityId);
            categoryData.put("req_id", masterModel.reqId);

            reqSendObj.put("capital-data", categoryData);
            reqSendObj.put("auth", activity.getUserAuthForValidationApi());

            JSONObject reqObj = new JSONObject();
            reqObj.put("inputs", reqSendObj);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_delete_capital");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 570;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null model throws on field access and is reported as 570.
            callBack.onError(570, "Some error occurred. Error=>" + ex.getMessage());
        }
    }


    //571 ----------------- Method ----------------
    //Purpose: Get Capital Filter Lists
    //ServiceId: 571
    public void getCapitalFilterLists(SuperActivity activity) {
        // Fetches capital filter lists under service 571 with a body of status 1 and general auth.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            // status is fixed at 1, as in the expense filter call.
            filterData.put("status", 1);

            inputs.put("capital-data", filterData);
            inputs.put("auth", activity.getUserAuthGeneralApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_capital_filter_list");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 571;
            _reqRes.isShowLoading = true;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(571, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

    //572 ----------------- Method ----------------
    //Purpose:   All Bookmarks By Local Data
    //ServiceId: 572
    public void getBookmarkListByLocalData(SuperActivity activity, List<BookmarkModel> bookmarkModelList) {
        // Sends locally stored bookmarks to the server under service 572. It turns each model into
        // a master_id, activity_id and table_code object, adds the stored ids and page "0", and
        // posts with validation auth and no loading indicator.
        try {
            JSONObject reqObj = new JSONObject();
            JSONObject inputs = new JSONObject();
            JSONObject filterData = new JSONObject();

            String admin_id = activity.getValuesFromSharedPref("admin_id");
            String branch_id = activity.getValuesFromSharedPref("branch_id");
            String employee_id = activity.getValuesFromSharedPref("employee_id");

            // The stored admin, branch and employee ids scope the lookup.
            filterData.put("admin_id", admin_id);
            filterData.put("branch_id", branch_id);
            filterData.put("employee_id", employee_id);
            filterData.put("page", "0");

            // The array is built fresh on each call, so bookmarks sent earlier are not carried
            // over.
            JSONArray bookmarkListAry = new JSONArray();

            // One object per model, in list order. An empty list still sends bookmark_list as an
            // empty array; a null list throws and is reported as 572.
            for (BookmarkModel item : bookmarkModelList) {
                JSONObject bookmarkObj = new JSONObject();
                // A null tableCode makes put drop that key for that entry only; the other two
                // fields are still sent.
                bookmarkObj.put("master_id", item.masterId);
                bookmarkObj.put("activity_id", item.activityId);
                bookmarkObj.put("table_code", item.tableCode);

                bookmarkListAry.put(bookmarkObj);
            }

            // The array is attached after the loop, so it holds every converted bookmark.
            filterData.put("bookmark_list", bookmarkListAry);


            inputs.put("filter", filterData);
            // Validation auth is used although this call only reads.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            reqObj.put("inputs", inputs);
            reqObj.put("modecode", 100);

            initReqRes(activity, "user_get_all_bookmarks_by_local_data");
            _reqRes._callback = callBack;
            _reqRes.reqBody = reqObj;
            _reqRes.serviceID = 572;
            // Runs without a loading indicator; callBack still calls hideProgress when it
            // completes.
            _reqRes.isShowLoading = false;
            makeRequestBy(_reqRes, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
            callBack.onError(572, "Some error occurred. Error=>" + ex.getMessage());
        }
    }

}
