/*
 * Gives every screen of the app a shared base: a process-wide session held in static fields (cart,
 * running totals, last location, bookmarks, profile), key-value storage in two preference files,
 * and common dialogs, permission, location and JSON-to-model helpers. The profile built by
 * parseProfileJsonFromMasterData is expected to be saved with prefSetObject under the profile key.
 * getProfile, getValuesFromSharedPref, the two auth builders and both model mappers then read it
 * back from storage, so that save must happen first. Until it does, those readers return null,
 * empty strings or empty objects. One preference file is wiped by the logout methods and the
 * other, the "WITHOUT__CLEAR" file, is never touched by them.
 */
package com.sydevia.caproerp.activities;

import android.Manifest;
import com.sydevia.caproerp.cons.AppCons;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.settings.ContactUsActivity;
import com.sydevia.caproerp.cons.LocalCache;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.BookmarkModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.services.base.AppServerMaintenanceDialog;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperActivity extends AppCompatActivity {
    /**
     * Static, so one list is shared by all activities for the life of the process.
     * makeMasterModelFromJsonObj tests membership with List.contains, so the result depends on how
     * BookmarkModel defines equality.
     */
    public static List<BookmarkModel> bookmarkModelList = new ArrayList<>();
    /**
     * Static cart shared across screens; neither logout method below resets it, so it outlives a
     * logout until the process ends or other code clears it.
     */
    public static List<ProductModel> cartedItems = new ArrayList<>();
    /**
     * Static counter kept beside the cart; nothing in this class updates it.
     */
    public static int numberOfItems=0;
    /**
     * Static running totals for the current document; all start at zero, and this class only
     * declares them, so callers own keeping them consistent with cartedItems.
     */
    public static double totalAmount=0,taxAmount=0,costTotal=0,discountAmount=0;
    /**
     * Filled asynchronously by getCurrentLocation with "latitude" and "longitude" keys. Code that
     * reads it before the first fix arrives sees an empty object or the previous fix.
     */
    public static JSONObject locationObj = new JSONObject();
    /**
     * Static flags shared by screens; this class declares them but never reads or writes them
     * after initialization.
     */
    public static boolean isReturn = false;
    public static boolean isSkip = false;
    /**
     * Per-instance and created lazily by showSeverMaintenance, so each activity keeps at most one
     * such dialog and reuses it on every later call.
     */
    private ProgressDialog progressServerMaintenance;
    /**
     * Static copy of the stored profile, refreshed only by getProfile; it becomes null if
     * getProfile runs while no valid profile is stored.
     */
    public static JSONObject profile = new JSONObject();
    /**
     * Shows a toast; a null message is shown as "NULL" rather than failing. The optional flag
     * picks the length, and only its first element counts: toast("Saved") and toast("Saved",
     * false) are short, toast("Saved", true) is long.
     */
    public void toast(String str, Boolean... isLong){
        if(str == null){
            str = "NULL";
        }
        int showTime = Toast.LENGTH_SHORT;
        // isLong is null only when a caller passes an explicit null array; no arguments gives an
        // empty array, which the length check handles.
        if(isLong != null){
            if(isLong.length > 0 && isLong[0] == true){
                showTime = Toast.LENGTH_LONG;
            }
        }
        Toast.makeText(this, str, showTime).show();
    }
    /**
     * Snackbar counterpart of toast with the same null-message and optional-length rules; the view
     * is the anchor from which Snackbar finds a parent to attach to.
     */
    public void snackBar(View view, String str, Boolean... isLong){
        if(str == null){
            str = "NULL";
        }
        int showTime = Snackbar.LENGTH_SHORT;
        if(isLong != null){
            if(isLong.length > 0 && isLong[0] == true){
                showTime = Snackbar.LENGTH_LONG;
            }
        }
        Snackbar.make(view, str, showTime).show();
    }
    /**
     * Builds and shows a modal alert with up to three buttons whose actions depend on type.
     * "update" opens value as a URL; "renew" leads to the contact screen or a chat message;
     * "sync_issue" dials, calls back with 1004, or sends a chat message. Any other type only
     * finishes the activity from the neutral or negative button. Each label that equals ""
     * suppresses its button, so callers can show one, two or three buttons. value is used only by
     * "update", and callBack only by the "sync_issue" neutral button.
     */
    public void showAlert(String title, String msg, Context con, String value, String S_butn, String O_butn, String T_butn, final String type, final CallBack callBack) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_warning);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must press one of
        // the buttons that were added.
        builder.setCancelable(false);

        // Positive button: "update" opens value in a viewing app, "renew" opens ContactUsActivity
        // and finishes this one, "sync_issue" dials the stored customer care number; other types
        // just close the dialog.
        if (S_butn != "") {
            builder.setPositiveButton(S_butn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // type is compared inside the click handler, so a null type only fails when a
                    // button is pressed, not when the dialog is built.
                    if(type.equals("update")) {
                        Uri uriUrl = Uri.parse(value);
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    }else if(type.equals("renew")) {
                        Intent intent = new Intent(con, ContactUsActivity.class);
                        startActivity(intent);
                        // Finishing after the start means pressing back on the contact screen does
                        // not return to this screen.
                        finish();
                    }else if(type.equals("sync_issue")){
                        // Read from the stored profile at click time, not when the dialog was
                        // built, so a profile saved after showAlert still applies.
                        String customer_care_number = getValuesFromSharedPref("customer_care_number");
                        Intent intent = new Intent (Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel: "+customer_care_number));
                        startActivity(intent);
                    }
                }
            });
        }

        // Neutral button: "renew" composes a renewal request to customer care; "sync_issue" hands
        // control back through callBack; any other type finishes this activity.
        if (O_butn != "") {
            builder.setNeutralButton(O_butn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(type.equals("renew")) {
                        String branch_name = getValuesFromSharedPref("branch_name");
                        String customer_care_name = getValuesFromSharedPref("customer_care_name");
                        String customer_care_number = getValuesFromSharedPref("customer_care_number");
                        // Phone number, greeting name and signing branch all come from the stored
                        // profile. If parseProfileJsonFromMasterData saw no customer care fields,
                        // its defaults apply instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + customer_care_number + "&text=" +
                                "Hi " + customer_care_name + "," + "\n\n" + "We are interested to continuing your service in future " +
                                "so please renew our license validity\n\nThanks\n" + branch_name));
                        startActivity(intent);
                    }else if(type.equals("sync_issue")){
                        // The only path that uses callBack, so it must be non-null whenever type
                        // is "sync_issue" and a neutral label is given; 1004 is the code the
                        // caller receives.
                        callBack.onSuccess(1004, null);
                    }else{
                        finish();
                    }
                }
            });
        }

        // Negative button: "sync_issue" sends a sync-trouble message to customer care through the
        // same chat link shape as "renew"; every other type finishes the activity.
        if (T_butn != "") {
            builder.setNegativeButton(T_butn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(type.equals("sync_issue")){
                        String branch_name = getValuesFromSharedPref("branch_name");
                        String customer_care_name = getValuesFromSharedPref("customer_care_name");
                        String customer_care_number = getValuesFromSharedPref("customer_care_number");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + customer_care_number + "&text=" +
                                "Hi " + customer_care_name + "," + "\n\nWe are facing some trouble while syncing data. Kindly check this issue and help us to get out of this quickly." +
                                "\n\nThanks\n" + branch_name));
                        startActivity(intent);
                    }else{
                        finish();
                    }
                }
            });
        }
        // con, not this, supplies the dialog's window and theme, so the dialog appears over
        // whichever activity con is.
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Logged in means an access token is stored in the clearable preference file and is longer
     * than five characters after trimming. For example "abc123" (6) passes, while "  abcde " trims
     * to 5 and fails. A missing token also fails, which is the state both logout methods leave.
     */
    public boolean isUserLogged(){
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE);
        String token = sharedPreferences.getString("USER_PROFILE_ACCESS_TOKEN_INVOICE_SHARED_PREFERENCE_KEY", null);
        if(token != null && token.trim().length() > 5){
            return true;
        }else return false;
    }

    /**
     * Trimmed view text, or "" for a null view, so callers can test emptiness without a null
     * check.
     */
    public String getTxtFrom(TextView textView){
        if(textView != null){
            return textView.getText().toString().trim();
        }else return "";
    }

    /**
     * Shows the maintenance spinner, creating it on the first call only. The context given on that
     * first call is kept, and later contexts are ignored. A dialog already showing is not shown
     * again, so repeated calls from several failing requests are harmless.
     */
    public void showSeverMaintenance(Context context){
        if(progressServerMaintenance == null){
            progressServerMaintenance = new AppServerMaintenanceDialog(context, 2);
            progressServerMaintenance.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressServerMaintenance.setTitle("Please wait");
        }
        if(!progressServerMaintenance.isShowing()) {
            progressServerMaintenance.show();
        }
    }

    /**
     * Trimmed string form of the view's tag; returns "" when the view or its tag is null.
     */
    public String getTagFrom(TextView textView){
        if(textView != null && textView.getTag() != null){
            return textView.getTag().toString().trim();
        }else return "";
    }

    /**
     * Rounds to at most two decimals by formatting and reparsing. DecimalFormat's default
     * HALF_EVEN rounding applies, unlike the FLOOR used by changeDecimalFormat. US symbols keep
     * '.' as the separator so Double.valueOf can parse the text under any device locale. The
     * pattern has no grouping, so 12345.678 gives "12345.68" and then 12345.68, and 5.0 gives "5"
     * and then 5.0.
     */
    public double round(double amount){
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        double roundedAmount = Double.valueOf(df.format(amount));
        return roundedAmount;
    }

    /**
     * Returns the platform ANDROID_ID. When that lookup fails or yields null, it returns a random
     * five-digit number instead. That fallback is not stored, so each call can return a different
     * value.
     */
    public String getDeviceUID(){
        String uid = null;
        try {
            uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            AppLogger.log("UNIQUE ID:" + uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(uid == null){
            // nextInt(90000) yields 0 to 89999, so x always lies in 10000 to 99999 and always has
            // five digits.
            int x = 10000 + new Random().nextInt(90000);
            uid = x + "";
        }
        return uid;
    }

    /**
     * Partial sign-out: wipes the clearable preference file (including the token isUserLogged
     * checks and the stored profile), the local cache, and the product, multi-unit and party
     * tables. Other tables, the "WITHOUT__CLEAR" file and the static session fields keep their
     * contents.
     */
    public boolean logOut() {
        boolean status = false;
        try {
            SharedPreferences.Editor editor = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE).edit();
            // commit writes synchronously, so the token is gone before this method returns and an
            // immediate isUserLogged call already sees the user as logged out.
            editor.clear().commit();
            // Set right after the preferences are cleared, so a failure in the cache or table
            // steps below still returns true with those steps left incomplete.
            status = true;
            LocalCache.getCache().clearLocalCache();
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).clearPartyTable();
        }catch (Exception e){
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Full sign-out: the same preference and cache wipe as logOut plus every table listed below,
     * including notifications, payment data, invoice numbering, activity records and bookmarks. As
     * in logOut, true is returned once the preferences are cleared, even if a later table step
     * throws.
     */
    public boolean logOutAndClearAllLocalData() {
        boolean status = false;
        try {
            SharedPreferences.Editor editor = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE).edit();
            editor.clear().commit();
            status = true;
            LocalCache.getCache().clearLocalCache();
            DatabaseHandler.getInstance(this).clearNotificationTable();
            DatabaseHandler.getInstance(this).clearProductTable();
            DatabaseHandler.getInstance(this).clearMultiUnitTable();
            DatabaseHandler.getInstance(this).clearPartyTable();
            DatabaseHandler.getInstance(this).clearPaymentMethodTable();
            DatabaseHandler.getInstance(this).clearPaymentTypeTable();
            DatabaseHandler.getInstance(this).clearInvoiceNoGeneratorTable();
            DatabaseHandler.getInstance(this).clearActivityTable();
            DatabaseHandler.getInstance(this).clearActivityMasterTable();
            DatabaseHandler.getInstance(this).clearActivityMasterProductTable();
            DatabaseHandler.getInstance(this).clearBookmarkTable();
        }catch (Exception e){
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Normalizes raw profile data into a fixed set of keys, reading each with getString, which in
     * org.json turns a numeric value into its text. Missing keys take defaults: null for most,
     * fixed strings for currency, country code and customer care, "0" for optional features, "1"
     * for make/add/edit rights and "0" for delete rights. If profileData is null, the first has
     * call throws, the exception is caught, and an empty object is returned rather than null.
     */
    public static JSONObject parseProfileJsonFromMasterData(JSONObject profileData){
        JSONObject profileJson = null;
        try {
            profileJson = new JSONObject();
            AppLogger.log("JSON in parseProfileData >> " + profileData);

            // Each field follows the same pattern: start from the default, then replace it only
            // when the key is present.
            String user_id = null;
            if(profileData.has("user_id"))
                user_id = profileData.getString("user_id");

            String username = null;
            if(profileData.has("username"))
                username = profileData.getString("username");

            String user_type = null;
            if(profileData.has("user_type"))
                user_type = profileData.getString("user_type");

            String user_role = null;
            if(profileData.has("user_role"))
                user_role = profileData.getString("user_role");

            String user_code = null;
            if(profileData.has("user_code"))
                user_code = profileData.getString("user_code");

            String employee_id = null;
            if(profileData.has("employee_id"))
                employee_id = profileData.getString("employee_id");

            String employee_code = null;
            if(profileData.has("employee_code"))
                employee_code = profileData.getString("employee_code");

            String employee_name = null;
            if(profileData.has("employee_name"))
                employee_name = profileData.getString("employee_name");

            String employee_name_local = null;
            if(profileData.has("employee_name_local"))
                employee_name_local = profileData.getString("employee_name_local");

            String employee_contact_no = null;
            if(profileData.has("employee_contact_no"))
                employee_contact_no = profileData.getString("employee_contact_no");

            String employee_whatsapp_no = null;
            if(profileData.has("employee_whatsapp_no"))
                employee_whatsapp_no = profileData.getString("employee_whatsapp_no");

            String employee_email = null;
            if(profileData.has("employee_email"))
                employee_email = profileData.getString("employee_email");

            String employee_location = null;
            if(profileData.has("employee_location"))
                employee_location = profileData.getString("employee_location");

            String employee_address = null;
            if(profileData.has("employee_address"))
                employee_address = profileData.getString("employee_address");

            String branch_id = null;
            if(profileData.has("branch_id"))
                branch_id = profileData.getString("branch_id");

            String branch_name = null;
            if(profileData.has("branch_name"))
                branch_name = profileData.getString("branch_name");

            String branch_name_local = null;
            if(profileData.has("branch_name_local"))
                branch_name_local = profileData.getString("branch_name_local");

            String branch_contact_no = null;
            if(profileData.has("branch_contact_no"))
                branch_contact_no = profileData.getString("branch_contact_no");

            String branch_whatsapp_no = null;
            if(profileData.has("branch_whatsapp_no"))
                branch_whatsapp_no = profileData.getString("branch_whatsapp_no");

            String branch_location = null;
            if(profileData.has("branch_location"))
                branch_location = profileData.getString("branch_location");

            String branch_location_local = null;
            if(profileData.has("branch_location_local"))
                branch_location_local = profileData.getString("branch_location_local");

            String branch_caption = null;
            if(profileData.has("branch_caption"))
                branch_caption = profileData.getString("branch_caption");

            String branch_license_no = null;
            if(profileData.has("branch_license_no"))
                branch_license_no = profileData.getString("branch_license_no");

            String branch_logo = null;
            if(profileData.has("branch_logo"))
                branch_logo = profileData.getString("branch_logo");

            String branch_gst_in = null;
            if(profileData.has("branch_gst_in"))
                branch_gst_in = profileData.getString("branch_gst_in");

            String branch_tax_percentage = null;
            if(profileData.has("branch_tax_percentage"))
                branch_tax_percentage = profileData.getString("branch_tax_percentage");

            String branch_address = null;
            if(profileData.has("branch_address"))
                branch_address = profileData.getString("branch_address");

            // domain defaults to "" rather than null, so the key always survives the put below and
            // later auth payloads always carry a domain.
            String domain = "";
            if(profileData.has("domain"))
                domain = profileData.getString("domain");

            String currency_code = "SR.";
            if(profileData.has("currency_code"))
                currency_code = profileData.getString("currency_code");

            String country_id = null;
            if(profileData.has("country_id"))
                country_id = profileData.getString("country_id");

            String country_name = null;
            if(profileData.has("country_name"))
                country_name = profileData.getString("country_name");

            String country_name_local = null;
            if(profileData.has("country_name_local"))
                country_name_local = profileData.getString("country_name_local");

            String country_code = "+966";
            if(profileData.has("country_code"))
                country_code = profileData.getString("country_code");

            String country_name_short = null;
            if(profileData.has("country_name_short"))
                country_name_short = profileData.getString("country_name_short");

            String state_id = null;
            if(profileData.has("state_id"))
                state_id = profileData.getString("state_id");

            String state_name = null;
            if(profileData.has("state_name"))
                state_name = profileData.getString("state_name");

            String state_name_local = null;
            if(profileData.has("state_name_local"))
                state_name_local = profileData.getString("state_name_local");

            String admin_id = null;
            if(profileData.has("admin_id"))
                admin_id = profileData.getString("admin_id");

            String admin_name = null;
            if(profileData.has("admin_name"))
                admin_name = profileData.getString("admin_name");

            String admin_name_local = null;
            if(profileData.has("admin_name_local"))
                admin_name_local = profileData.getString("admin_name_local");

            String admin_contact_no = null;
            if(profileData.has("admin_contact_no"))
                admin_contact_no = profileData.getString("admin_contact_no");

            String admin_location = null;
            if(profileData.has("admin_location"))
                admin_location = profileData.getString("admin_location");

            String admin_location_local = null;
            if(profileData.has("admin_location_local"))
                admin_location_local = profileData.getString("admin_location_local");

            // Customer care defaults are non-null, so showAlert's call and chat links always have
            // a name and number to insert even when the server sent none.
            String customer_care_name = "CaproErp";
            if(profileData.has("customer_care_name"))
                customer_care_name = profileData.getString("customer_care_name");

            String customer_care_number = "+000 00 000 0000";
            if(profileData.has("customer_care_number"))
                customer_care_number = profileData.getString("customer_care_number");

            String customer_care_email = "support@erp-vendor.example";
            if(profileData.has("customer_care_email"))
                customer_care_email = profileData.getString("customer_care_email");

            String default_printer = null;
            if(profileData.has("default_printer"))
                default_printer = profileData.getString("default_printer");

            String print_type = null;
            if(profileData.has("print_type"))
                print_type = profileData.getString("print_type");

            String print_bill_as = null;
            if(profileData.has("print_bill_as"))
                print_bill_as = profileData.getString("print_bill_as");

            String printer_header = null;
            if(profileData.has("printer_header"))
                printer_header = profileData.getString("printer_header");

            String printer_header_sales_text = null;
            if(profileData.has("printer_header_sales_text"))
                printer_header_sales_text = profileData.getString("printer_header_sales_text");

            String printer_header_sales_return_text = null;
            if(profileData.has("printer_header_sales_return_text"))
                printer_header_sales_return_text = profileData.getString("printer_header_sales_return_text");

            String printer_header_purchase_text = null;
            if(profileData.has("printer_header_purchase_text"))
                printer_header_purchase_text = profileData.getString("printer_header_purchase_text");

            String printer_header_purchase_return_text = null;
            if(profileData.has("printer_header_purchase_return_text"))
                printer_header_purchase_return_text = profileData.getString("printer_header_purchase_return_text");

            String tax_in_words = null;
            if(profileData.has("tax_in_words"))
                tax_in_words = profileData.getString("tax_in_words");

            // Feature switches from here down are strings, not booleans; absent ones default to
            // "0", so callers must compare text such as "1".
            String need_qty_enter_dialog = "0";
            if(profileData.has("need_qty_enter_dialog"))
                need_qty_enter_dialog = profileData.getString("need_qty_enter_dialog");

            String decimal_format = "0.00";
            if(profileData.has("decimal_format"))
                decimal_format = profileData.getString("decimal_format");

            String party_last_price = "0";
            if(profileData.has("party_last_price"))
                party_last_price = profileData.getString("party_last_price");

            String auto_translation = "0";
            if(profileData.has("auto_translation"))
                auto_translation = profileData.getString("auto_translation");

            String product_type = "0";
            if(profileData.has("product_type"))
                product_type = profileData.getString("product_type");

            String multi_unit = "0";
            if(profileData.has("multi_unit"))
                multi_unit = profileData.getString("multi_unit");

            String tax_cut_option = "0";
            if(profileData.has("tax_cut_option"))
                tax_cut_option = profileData.getString("tax_cut_option");

            String scan_and_bill = "0";
            if(profileData.has("scan_and_bill"))
                scan_and_bill = profileData.getString("scan_and_bill");

            String party_balance_in_print = "0";
            if(profileData.has("party_balance_in_print"))
                party_balance_in_print = profileData.getString("party_balance_in_print");

            String global_tax_type = "based_on_product";
            if(profileData.has("global_tax_type"))
                global_tax_type = profileData.getString("global_tax_type");

            String login_type = "default";
            if(profileData.has("login_type"))
                login_type = profileData.getString("login_type");

            String offline_billing = "0";
            if(profileData.has("offline_billing"))
                offline_billing = profileData.getString("offline_billing");

            String discount_option = "0";
            if(profileData.has("discount_option"))
                discount_option = profileData.getString("discount_option");

            // Permission defaults allow making, adding and editing but not deleting, so a profile
            // missing these keys leaves delete rights off.
            String make_sales = "1";
            if(profileData.has("make_sales"))
                make_sales = profileData.getString("make_sales");

            String make_purchase = "1";
            if(profileData.has("make_purchase"))
                make_purchase = profileData.getString("make_purchase");

            String make_payment  = "1";
            if(profileData.has("make_payment"))
                make_payment = profileData.getString("make_payment");

            String add_product = "1";
            if(profileData.has("add_product"))
                add_product = profileData.getString("add_product");

            String add_party = "1";
            if(profileData.has("add_party"))
                add_party = profileData.getString("add_party");

            String delete_sales = "0";
            if(profileData.has("delete_sales"))
                delete_sales = profileData.getString("delete_sales");

            String delete_purchase = "0";
            if(profileData.has("delete_purchase"))
                delete_purchase = profileData.getString("delete_purchase");

            String delete_payment  = "0";
            if(profileData.has("delete_payment"))
                delete_payment = profileData.getString("delete_payment");

            String delete_product = "0";
            if(profileData.has("delete_product"))
                delete_product = profileData.getString("delete_product");

            String delete_party = "0";
            if(profileData.has("delete_party"))
                delete_party = profileData.getString("delete_party");

            String edit_sales = "1";
            if(profileData.has("edit_sales"))
                edit_sales = profileData.getString("edit_sales");

            String edit_purchase = "1";
            if(profileData.has("edit_purchase"))
                edit_purchase = profileData.getString("edit_purchase");

            String edit_payment  = "1";
            if(profileData.has("edit_payment"))
                edit_payment = profileData.getString("edit_payment");

            String edit_product = "1";
            if(profileData.has("edit_product"))
                edit_product = profileData.getString("edit_product");

            String edit_party = "1";
            if(profileData.has("edit_party"))
                edit_party = profileData.getString("edit_party");


            // org.json's put with a null value removes the key instead of storing it, so every
            // field that defaulted to null is absent from the result. getValuesFromSharedPref then
            // returns "" for it.
            profileJson.put("user_id", user_id);
            profileJson.put("username", username);
            profileJson.put("user_type", user_type);
            profileJson.put("user_role", user_role);
            profileJson.put("user_code", user_code);
            profileJson.put("employee_id", employee_id);
            profileJson.put("employee_code", employee_code);
            profileJson.put("employee_name", employee_name);
            profileJson.put("employee_name_local", employee_name_local);
            profileJson.put("employee_contact_no", employee_contact_no);
            profileJson.put("employee_whatsapp_no", employee_whatsapp_no);
            profileJson.put("employee_email", employee_email);
            profileJson.put("employee_location", employee_location);
            profileJson.put("branch_gst_in", branch_gst_in);
            profileJson.put("branch_tax_percentage", branch_tax_percentage);
            profileJson.put("employee_address", employee_address);
            profileJson.put("branch_id", branch_id);
            profileJson.put("branch_name", branch_name);
            profileJson.put("branch_name_local", branch_name_local);
            profileJson.put("branch_contact_no", branch_contact_no);
            profileJson.put("branch_whatsapp_no", branch_whatsapp_no);
            profileJson.put("branch_location", branch_location);
            profileJson.put("branch_location_local", branch_location_local);
            profileJson.put("branch_caption", branch_caption);
            profileJson.put("branch_license_no", branch_license_no);
            profileJson.put("branch_logo", branch_logo);
            profileJson.put("branch_address", branch_address);
            profileJson.put("domain", domain);
            profileJson.put("currency_code", currency_code);
            profileJson.put("country_id", country_id);
            profileJson.put("country_name", country_name);
            profileJson.put("country_name_local", country_name_local);
            profileJson.put("country_code", country_code);
            profileJson.put("country_name_short", country_name_short);
            profileJson.put("state_id", state_id);
            profileJson.put("state_name", state_name);
            profileJson.put("state_name_local", state_name_local);
            profileJson.put("admin_id", admin_id);
            profileJson.put("admin_name", admin_name);
            profileJson.put("admin_name_local", admin_name_local);
            profileJson.put("admin_contact_no", admin_contact_no);
            profileJson.put("admin_location", admin_location);
            profileJson.put("admin_location_local", admin_location_local);
            profileJson.put("customer_care_name", customer_care_name);
            profileJson.put("customer_care_number", customer_care_number);
            profileJson.put("customer_care_email", customer_care_email);
            profileJson.put("default_printer", default_printer);
            profileJson.put("print_type", print_type);
            profileJson.put("print_bill_as", print_bill_as);
            profileJson.put("printer_header", printer_header);
            profileJson.put("printer_header_sales_text", printer_header_sales_text);
            profileJson.put("printer_header_sales_return_text", printer_header_sales_return_text);
            profileJson.put("printer_header_purchase_text", printer_header_purchase_text);
            profileJson.put("printer_header_purchase_return_text", printer_header_purchase_return_text);
            profileJson.put("tax_in_words", tax_in_words);
            profileJson.put("need_qty_enter_dialog", need_qty_enter_dialog);
            profileJson.put("decimal_format", decimal_format);
            profileJson.put("party_last_price", party_last_price);
            profileJson.put("auto_translation", auto_translation);
            profileJson.put("product_type", product_type);
            profileJson.put("multi_unit", multi_unit);
            profileJson.put("tax_cut_option", tax_cut_option);
            profileJson.put("scan_and_bill", scan_and_bill);
            profileJson.put("party_balance_in_print", party_balance_in_print);
            profileJson.put("global_tax_type", global_tax_type);
            profileJson.put("login_type", login_type);
            profileJson.put("offline_billing", offline_billing);
            profileJson.put("discount_option", discount_option);

            profileJson.put("make_sales", make_sales);
            profileJson.put("make_purchase", make_purchase);
            profileJson.put("make_payment", make_payment);
            profileJson.put("add_product", add_product);
            profileJson.put("add_party", add_party);

            profileJson.put("delete_sales", delete_sales);
            profileJson.put("delete_purchase", delete_purchase);
            profileJson.put("delete_payment", delete_payment);
            profileJson.put("delete_product", delete_product);
            profileJson.put("delete_party", delete_party);

            profileJson.put("edit_sales", edit_sales);
            profileJson.put("edit_purchase", edit_purchase);
            profileJson.put("edit_payment", edit_payment);
            profileJson.put("edit_product", edit_product);
            profileJson.put("edit_party", edit_party);

            AppLogger.log("User Profile ===>" + profileJson);
        }catch (Exception e){
            e.printStackTrace();
        }
        return profileJson;
    }

    /**
     * Parses a trimmed long, returning null for null, blank or unparsable input. For example " 42
     * " gives 42, while "4.2" and "12a" give null after logging the stack trace.
     */
    public Long strToLong(String str) {
        Long tempInt = null;
        if (str == null || "".equals(str.trim())) return tempInt;

        try {
            tempInt = Long.parseLong(str.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempInt;
    }

    /**
     * Refreshes the static profile from storage; callers should run it after a profile is saved,
     * or the field keeps its previous value or becomes null.
     */
    public void getProfile() {
        profile = prefGetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY");
    }

    /**
     * Stores a string in the clearable file with a synchronous commit. A null value is not written
     * and returns false, so a null can never overwrite an existing entry through this method.
     */
    public boolean prefSetString(String key, String value){
        boolean status = false;
        if(value != null) {
            getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE).edit().putString(key, value).commit();
            status = true;
        }
        return status;
    }

    /**
     * Returns null when the key has never been stored or was removed by a logout.
     */
    public String prefGetString(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }


    /**
     * Serializes the object to text; prefGetObject reverses this. A null object returns false and
     * leaves the stored value unchanged.
     */
    public boolean prefSetObject(String key, JSONObject value){
        boolean status = false;
        if(value != null) {
            getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE).edit().putString(key, value.toString()).commit();
            status = true;
        }
        return status;
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON, so
     * callers cannot tell the two apart.
     */
    public JSONObject prefGetObject(String key) {
        JSONObject value = null;
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE);
        String val = sharedPreferences.getString(key, null);
        try {
            if(val != null){
                value = new JSONObject(val);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * apply writes asynchronously, unlike the commit used for strings, and the method returns true
     * without waiting for the disk write.
     */
    public boolean prefSetBoolean(String key, boolean value){
        getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE).edit().putBoolean(key, value).apply();
        return true;
    }

    /**
     * Absent keys read as false, the same as an explicitly stored false.
     */
    public boolean prefGetBoolean(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Writes to the second preference file, which neither logout method clears, so values stored
     * here survive a sign-out; a null value is skipped and returns false.
     */
    public boolean prefSetWithoutClearString(String key, String value){
        boolean status = false;
        if(value != null) {
            getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__WITHOUT__CLEAR", MODE_PRIVATE).edit().putString(key, value).commit();
            status = true;
        }
        return status;
    }

    /**
     * Reader for the logout-proof file; returns null when the key is absent.
     */
    public String prefGetWithoutClearString(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__WITHOUT__CLEAR", MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    /**
     * Boolean write to the logout-proof file, applied asynchronously; always returns true.
     */
    public boolean prefSetWithoutClearBoolean(String key, boolean value){
        getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__WITHOUT__CLEAR", MODE_PRIVATE).edit().putBoolean(key, value).apply();
        return true;
    }

    /**
     * Boolean read from the logout-proof file; absent keys read as false.
     */
    public boolean prefGetWithoutClearBoolean(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__WITHOUT__CLEAR", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Reads one field from the stored profile each time instead of the static profile field, so it
     * always sees the latest saved copy. It returns "" when the profile lacks the key and null
     * when no profile is stored. In that case the has call throws, the exception is caught, and
     * result stays null.
     */
    public String getValuesFromSharedPref(String key){
        String result = null;
        try {

            JSONObject userProfile = prefGetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY");
            result = userProfile.has(key)?userProfile.getString(key):"";
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverse-geocodes one result, joining its address lines with a newline after each. It returns
     * "" on any failure, including an empty result list, where get(0) throws and is caught. The
     * Geocoder lookup runs synchronously on the calling thread, so calling this from the main
     * thread blocks it until the lookup finishes.
     */
    public String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop runs
                // zero times and the result is "".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                AppLogger.log("My Current loction address", strReturnedAddress.toString());
            } else {
                AppLogger.log("My Current loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("My Current loction address", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Builds the basic request credentials from the stored profile: user id, user type and domain
     * plus a fixed auth key and version. All reads happen before any put, so when no profile is
     * stored the exception skips every put and an empty object is returned.
     */
    public JSONObject getUserAuthGeneralApi() {
        JSONObject userAuth = new JSONObject();
        JSONObject userProfile = prefGetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY");
        String user_id = "", user_type = "",domain = "";
        try {
            user_id = userProfile.has("user_id")?userProfile.getString("user_id"):"";
            user_type = userProfile.has("user_type")?userProfile.getString("user_type"):"";
            domain = userProfile.has("domain")?userProfile.getString("domain"):"";
            userAuth.put("user_id", user_id);
            userAuth.put("user_type", user_type);
            userAuth.put("auth_key", "YOUR_AUTH_KEY");
            userAuth.put("current_version", "v0.7");
            userAuth.put("domain", domain);
        }catch (Exception e){
            e.printStackTrace();
        }
        return userAuth;
    }

    /**
     * Same as getUserAuthGeneralApi but also sends username, role and the stored access token.
     * With no stored token, accessToken is null and put drops the access_token key rather than
     * sending an empty value.
     */
    public JSONObject getUserAuthForValidationApi() {
        JSONObject userAuth = new JSONObject();
        JSONObject userProfile = prefGetObject("USER_PROFILE_INVOICE_SHARED_PREFERENCE_KEY");
        String user_id = "", user_type = "",domain = "", username = "", user_role = "", accessToken = "";
        try {
            username = userProfile.has("username")?userProfile.getString("username"):"";
            user_id = userProfile.has("user_id")?userProfile.getString("user_id"):"";
            user_type = userProfile.has("user_type")?userProfile.getString("user_type"):"";
            user_role = userProfile.has("user_role")?userProfile.getString("user_role"):"";
            domain = userProfile.has("domain")?userProfile.getString("domain"):"";
            accessToken = prefGetString("USER_PROFILE_ACCESS_TOKEN_INVOICE_SHARED_PREFERENCE_KEY");
            userAuth.put("username", username);
            userAuth.put("user_id", user_id);
            userAuth.put("user_type", user_type);
            userAuth.put("user_role", user_role);
            userAuth.put("access_token", accessToken);
            userAuth.put("auth_key", "YOUR_AUTH_KEY");
            userAuth.put("current_version", "v0.7");
            userAuth.put("domain", domain);
        }catch (Exception e){
            e.printStackTrace();
        }
        return userAuth;
    }

    // #################### RUN TIME PERMISSION STARTS ############

    public void requestRunTimePermission(int request_code) {
        // Requests permissions by code: 100 camera, 101 storage write, 102 fine location, 104 a
        // combined set and 106 Bluetooth. Any other code requests nothing. The result returns to
        // the activity's permission callback under the same code.
        if (request_code == 100) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        } else if (request_code == 102) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        } else if (request_code == 101) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else if (request_code == 104) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.VIBRATE}, 104);
        } else if (request_code == 106) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 106);
        }
    }

    /**
     * Checks a permission by code: 100 camera, 101 storage write, 102 fine location, 105 phone
     * state, 106 Bluetooth, 107 vibrate. An unknown code returns false. Below API 23 every
     * permission is granted at install, so any code returns true there.
     */
    public boolean checkRunTimePermission(int request_code) {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (request_code == 100) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
            } else if (request_code == 107) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
            }else if (request_code == 102) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
            } else if (request_code == 101) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    AppLogger.log("Permission is revoked");
                    status = false;
                    // Side effect unique to code 101: a denied check also starts a request, whose
                    // result arrives under code 1 rather than 101, so handlers keyed on 101 will
                    // not see it.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else if (request_code == 105) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
            } else if (request_code == 106) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
            }

        } else {
            AppLogger.log("Permission is granted");
            status = true;
        }
        return status;
    }

    /**
     * Like prefGetString but lets the caller choose the value returned when the key is absent from
     * the clearable file.
     */
    public String getStrDataFromSharedPref(String keyVal, String defaultVal) {
        SharedPreferences sharedPreferences = getSharedPreferences("CAPRO_ERP___SHARED_PREFERENCE_KEY__", MODE_PRIVATE);
        return sharedPreferences.getString(keyVal, defaultVal);
    }

    // #################### RUN TIME PERMISSION ENDS ############

    // ################ LOCATION SERVICES STARTS####################

    public void getCurrentLocation() {
        // Asks for high-accuracy updates every 10 s, no faster than every 3 s. The callback
        // removes itself on its first delivery, so in practice one fix is recorded. Without fine
        // or coarse location permission the method returns silently and locationObj stays as it
        // was.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Either permission is enough; the request goes ahead unless both are denied.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(SuperActivity.this).requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Removed before the result is processed, so later deliveries already queued are
                // not handled and the static object is written once per call.
                LocationServices.getFusedLocationProviderClient(SuperActivity.this.getApplicationContext()).removeLocationUpdates(this);
                if (locationResult != null && locationResult.getLocations().size() > 0) {
                    // A batch can hold several fixes; the last index is used as the latest. For
                    // example, with three locations, index 2 is stored.
                    int latestLocationIndex = locationResult.getLocations().size() - 1;
                    double latitude = locationResult.getLocations().get(latestLocationIndex).getLatitude();
                    double longitude = locationResult.getLocations().get(latestLocationIndex).getLongitude();
                    AppLogger.log("LATITUDE && LONGITUDE >> " + latitude + " // " + longitude);
                    try {
                        locationObj.put("latitude", latitude);
                        locationObj.put("longitude", longitude);
                    }catch (JSONException jex){
                        jex.printStackTrace();
                    }
                    AppLogger.log(locationObj.toString());
                }
            }
        }, Looper.getMainLooper());
    }

    // ################ LOCATION SERVICES ENDS####################

    // ************************* SHARE MY APP START**********************************

    public void shareApplication() {
        // Shares a plain-text promotion with the store link through the system chooser, so the
        // user picks the target app.
        String shareBody = "Capro Erp - The Great And Simple Erp Application " + "https://play.google.com/store/apps/details?id=com.sydevia.caproerp&hl=en";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Capro Erp - The Great And Simple Erp Application ");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share With"));
    }

    // ************************* SHARE MY APP STOP**********************************

    // ************************** CHECK APP INSTALLED START **********************************

    public boolean checkAppInstalledOrNot(String uri) {
        // uri is treated as a package name; NameNotFoundException means not installed and gives
        // false. Any other exception is not caught here.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    // ************************** CHECK APP INSTALLED STOP **********************************

    // ******************* FOR LANGUAGE CHANGE ***********************************

    public void changeLocalLanguage(String language){
        // Switches the JVM default locale and the base context's resources, then stores the code
        // in the clearable file. A logout therefore erases the saved choice. Views already on
        // screen keep their old text until they are inflated again.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        prefSetString("LOCAL_LANGUAGE", language);
    }
    // ******************* FOR LANGUAGE CHANGE ***********************************



    public DecimalFormat changeDecimalFormat(String format){
        // Formatter with US symbols and FLOOR rounding, which rounds toward negative infinity
        // rather than to nearest. With "0.00", 2.999 formats as "2.99" and -1.234 as "-1.24".
        // round() above would give 3 and -1.23 for these.
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat(format,symbol);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df;
    }

    /** The page that a ViewPager restored when the screen was recreated, else the given fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T restoredPage(int pagerId, int position, T fragment) {
        // Looks up the tag that FragmentPagerAdapter gives its fragments, "android:switcher:" plus
        // pager id plus item id. This matches only while the adapter's item id equals the
        // position. A found fragment of another type fails with ClassCastException where the
        // caller assigns it.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
        return restored != null ? (T) restored : fragment;
    }

    /**
     * Maps one master-record JSON object to a MasterModel, then adds fields that depend on
     * tableCode and a bookmark flag. The currency comes from the stored profile, not from the
     * record, so it reflects the signed-in branch.
     */
    public MasterModel makeMasterModelFromJsonObj(JSONObject jsonObject){
        MasterModel masterModel = new MasterModel();
        masterModel.masterId = AppUtils.getStringValueFromJson(jsonObject, "master_id");
        masterModel.reqId = AppUtils.getStringValueFromJson(jsonObject, "req_id");
        masterModel.invoiceNo = AppUtils.getStringValueFromJson(jsonObject, "invoice_no");
        masterModel.activityId = AppUtils.getLongValueFromJson(jsonObject, "activity_id");
        masterModel.partyId = AppUtils.getLongValueFromJson(jsonObject, "party_id");
        masterModel.partyCode = AppUtils.getStringValueFromJson(jsonObject, "party_code");
        masterModel.partyName = AppUtils.getStringValueFromJson(jsonObject, "party_name");
        masterModel.partyNameLocal = AppUtils.getStringValueFromJson(jsonObject, "party_name_local");
        masterModel.partyBalanceAmt = AppUtils.getDoubleValueFromJson(jsonObject, "party_balance");
        masterModel.partyCurrentBalanceAmt = AppUtils.getDoubleValueFromJson(jsonObject, "party_current_balance");
        masterModel.partyTypeId = AppUtils.getLongValueFromJson(jsonObject, "party_type_id");
        masterModel.partyCountry = AppUtils.getStringValueFromJson(jsonObject, "country_name");
        masterModel.partyCountryLocal = AppUtils.getStringValueFromJson(jsonObject, "country_name_local");
        masterModel.partyState = AppUtils.getStringValueFromJson(jsonObject, "state_name");
        masterModel.partyStateLocal = AppUtils.getStringValueFromJson(jsonObject, "state_name_local");
        masterModel.partyLocation = AppUtils.getStringValueFromJson(jsonObject, "location");
        masterModel.partyTaxNo = AppUtils.getStringValueFromJson(jsonObject, "party_tax_no");
        masterModel.addedUserMobNo = AppUtils.getStringValueFromJson(jsonObject, "employee_contact_no");
        // Reads storage once per record, so mapping a long list repeats the preference read and
        // profile parse for every item.
        masterModel.currencyCode = getValuesFromSharedPref("currency_code");
        masterModel.tableCode = AppUtils.getStringValueFromJson(jsonObject, "table_code");
        masterModel.addedDateTime = AppUtils.getStringValueFromJson(jsonObject, "added_date_time");
        masterModel.payMethodId = AppUtils.getIntegerValueFromJson(jsonObject, "pay_method_id");
        masterModel.payMethodName = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name");
        masterModel.payMethodNameLocal = AppUtils.getStringValueFromJson(jsonObject, "pay_method_name_local");
        masterModel.addedUserId = AppUtils.getIntegerValueFromJson(jsonObject, "added_user_id");
        masterModel.addedEmployeeId = AppUtils.getLongValueFromJson(jsonObject, "employee_id");
        masterModel.addedUserName = AppUtils.getStringValueFromJson(jsonObject, "employee_name");
        masterModel.addedUserNameLocal = AppUtils.getStringValueFromJson(jsonObject, "employee_name_local");
        masterModel.activityCode = AppUtils.getStringValueFromJson(jsonObject, "activity_code");
        masterModel.note = AppUtils.getStringValueFromJson(jsonObject, "note");
        masterModel.paymentAmt = AppUtils.getDoubleValueFromJson(jsonObject, "payment_amount");
        masterModel.costTotal = AppUtils.getDoubleValueFromJson(jsonObject, "cost_total");
        masterModel.netTotal = AppUtils.getDoubleValueFromJson(jsonObject, "net_total");
        masterModel.subTotal = AppUtils.getDoubleValueFromJson(jsonObject, "sub_total");
        masterModel.taxTotal = AppUtils.getDoubleValueFromJson(jsonObject, "tax_total");
        masterModel.discountAmt = AppUtils.getDoubleValueFromJson(jsonObject, "discount_amount");
        masterModel.numberOfProducts = AppUtils.getLongValueFromJson(jsonObject, "number_of_products");
        masterModel.isReturn = AppUtils.getLongValueFromJson(jsonObject, "is_return");
        // is_skip arrives as an integer and is turned into a boolean via convertIntToBool, while
        // is_return stays numeric.
        masterModel.isSkip = AppUtils.getInstance().convertIntToBool(AppUtils.getIntegerValueFromJson(jsonObject, "is_skip"));
        masterModel.makedDateTime = AppUtils.getStringValueFromJson(jsonObject, "maked_date_time");
        masterModel.makedDate = AppUtils.getStringValueFromJson(jsonObject, "maked_date");
        masterModel.returnedMasterId = AppUtils.getStringValueFromJson(jsonObject, "returned_master_id");
        masterModel.returnedInvoiceNo = AppUtils.getStringValueFromJson(jsonObject, "returned_invoice_no");
        masterModel.returnType = AppUtils.getStringValueFromJson(jsonObject, "return_type");
        masterModel.nPurchaseDate = AppUtils.getStringValueFromJson(jsonObject, "npurchase_date");
        masterModel.nInvoiceNo = AppUtils.getStringValueFromJson(jsonObject, "npurchase_invoice_no");
        masterModel.masterStatus = AppUtils.getLongValueFromJson(jsonObject, "master_status");
        masterModel.isSynced = AppUtils.getLongValueFromJson(jsonObject, "is_synced");
        // A switch on a String throws on null, so tableCode must be non-null here; codes other
        // than the two below get no extra fields.
        switch (masterModel.tableCode){
            case "CL005":
                masterModel.payTypeId = AppUtils.getIntegerValueFromJson(jsonObject, "pay_type_id");
                masterModel.payTypeName = AppUtils.getStringValueFromJson(jsonObject, "pay_type_name");
                masterModel.payTypeNameLocal = AppUtils.getStringValueFromJson(jsonObject, "pay_type_name_local");
                masterModel.balanceAmt = AppUtils.getDoubleValueFromJson(jsonObject, "balance_amount");
                masterModel.parentId = AppUtils.getStringValueFromJson(jsonObject, "parent_id");
                masterModel.parentMakedDateTime = AppUtils.getStringValueFromJson(jsonObject, "parent_maked_date_time");
                // The parent totals are parsed from text, with an empty value read as 0.
                // Non-numeric text would throw NumberFormatException out of this method, since
                // nothing here catches it.
                String nTotal = AppUtils.getStringValueFromJson(jsonObject, "parent_net_total");
                masterModel.parentNetTotal = Double.parseDouble(nTotal.isEmpty()?"0":nTotal);
                String pAmt = AppUtils.getStringValueFromJson(jsonObject, "parent_payment_amount");
                masterModel.parentPaymentAmount = Double.parseDouble(pAmt.isEmpty()?"0":pAmt);
                masterModel.parentPaymentMethodId = AppUtils.getStringValueFromJson(jsonObject, "parent_payment_method_id");
                masterModel.parentInvoiceNo = AppUtils.getStringValueFromJson(jsonObject, "parent_invoice_no");
                masterModel.parentReqId = AppUtils.getStringValueFromJson(jsonObject, "parent_req_id");
                break;
            case "EXA017":
                masterModel.categoryId = AppUtils.getLongValueFromJson(jsonObject, "category_id");
                masterModel.categoryName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                // Overwrites partyName with the category name, so code that displays partyName
                // shows the category for this record type.
                masterModel.partyName = AppUtils.getStringValueFromJson(jsonObject, "category_name");
                break;
        }
        // isBookmark is assigned only when the bookmark list has entries; with an empty list it
        // keeps whatever MasterModel initializes it to.
        if(bookmarkModelList.size() > 0){
            BookmarkModel bookmarkModel = new BookmarkModel();
            bookmarkModel.masterId = masterModel.masterId;
            bookmarkModel.activityId = masterModel.activityId;
            bookmarkModel.tableCode = masterModel.tableCode;
            // The probe carries only masterId, activityId and tableCode, so a match depends on
            // BookmarkModel's equality using those fields.
            if(bookmarkModelList.contains(bookmarkModel)) {
                masterModel.isBookmark = true;
            }else{
                masterModel.isBookmark = false;
            }
        }
        return masterModel;
    }

    /**
     * Maps a party JSON object to a PartyModel field by field, taking the currency from the stored
     * profile as makeMasterModelFromJsonObj does.
     */
    public PartyModel makePartyModelFromJsonObj(JSONObject jsonObject){
        PartyModel partyModel = new PartyModel();
        partyModel.partyId = AppUtils.getLongValueFromJson(jsonObject, "party_id");
        partyModel.partyName = AppUtils.getStringValueFromJson(jsonObject, "party_name");
        partyModel.partyNameLocal = AppUtils.getStringValueFromJson(jsonObject, "party_name_local");
        partyModel.partyCode = AppUtils.getStringValueFromJson(jsonObject, "party_code");
        partyModel.contactPerson = AppUtils.getStringValueFromJson(jsonObject, "contact_person");
        partyModel.balanceAmt = AppUtils.getDoubleValueFromJson(jsonObject, "balance_amount");
        partyModel.contactNo = AppUtils.getStringValueFromJson(jsonObject, "contact_no");
        partyModel.whatsappNo = AppUtils.getStringValueFromJson(jsonObject, "whatsapp_no");
        partyModel.email = AppUtils.getStringValueFromJson(jsonObject, "email");
        partyModel.licenseNo = AppUtils.getStringValueFromJson(jsonObject, "license_no");
        partyModel.taxNo = AppUtils.getStringValueFromJson(jsonObject, "party_tax_no");
        partyModel.location = AppUtils.getStringValueFromJson(jsonObject, "location");
        partyModel.latitude = AppUtils.getStringValueFromJson(jsonObject, "latitude");
        partyModel.longitude = AppUtils.getStringValueFromJson(jsonObject, "longitude");
        partyModel.partyTypeId = AppUtils.getLongValueFromJson(jsonObject, "party_type_id");
        partyModel.partyTypeName = AppUtils.getStringValueFromJson(jsonObject, "party_type_name");
        partyModel.activityId = AppUtils.getLongValueFromJson(jsonObject, "activity_id");
        partyModel.countryId = AppUtils.getLongValueFromJson(jsonObject, "country_id");
        partyModel.countryName = AppUtils.getStringValueFromJson(jsonObject, "country_name");
        partyModel.countryCode = AppUtils.getStringValueFromJson(jsonObject, "country_code");
        partyModel.stateId = AppUtils.getLongValueFromJson(jsonObject, "state_id");
        partyModel.stateName = AppUtils.getStringValueFromJson(jsonObject, "state_name");
        partyModel.currencyCode = getValuesFromSharedPref("currency_code");
        partyModel.countryCode = AppUtils.getStringValueFromJson(jsonObject, "country_code");
        partyModel.accountTypeId = AppUtils.getLongValueFromJson(jsonObject, "account_type");
        partyModel.accountTypeName = AppUtils.getStringValueFromJson(jsonObject, "account_type_name");
        String partyImage = AppUtils.getStringValueFromJson(jsonObject, "party_image");
        // A non-empty image path is made absolute by prefixing the base URL; otherwise partyImage
        // keeps its default.
        if(!"".equals(partyImage)){
            partyModel.partyImage = AppCons.BASE_URL + partyImage;
        }
        partyModel.partyStatus = AppUtils.getLongValueFromJson(jsonObject, "party_status");
        return partyModel;
    }

    /**
     * Public and non-final, so a subclass can override it to point its requests elsewhere; here it
     * returns the API base constant.
     */
    public String getBaseUrl() {
        return AppCons.BASE_URL_API;
    }
}
