/*
 * Shared helpers for the app. They read typed values from org.json objects and fall back to
 * defaults, show dialogs that return choices through CallBack or DataPorter, draw views to
 * bitmaps, and share image or PDF files through a FileProvider. They also build a Base64
 * tag-length-value QR payload from a MasterModel and do simple price and tax arithmetic. Static
 * and instance methods are mixed, and the lazily created instance has no fields, so no state
 * passes between calls. Many helpers print a failure and return a default value instead of
 * throwing.
 */
package com.sydevia.caproerp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.DataPorter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppUtils {

    private static AppUtils _self;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        if (_self == null) {
            _self = new AppUtils();
        }

        return _self;
    }

    public static String capitalize(String value) {
        StringBuffer buff = new StringBuffer();
        // Each run of ASCII letters gets a capital first letter and lower-case for the rest, and
        // other characters stay in place, so hELLO wORLD-x2y becomes Hello World-X2Y;
        // CASE_INSENSITIVE lets [a-z] match upper-case letters too.
        String regex = "([a-z])([a-z]*)";
        Pattern ptr = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        Matcher mtch = ptr.matcher(value);
        while (mtch.find()){
            mtch.appendReplacement(buff, mtch.group(1).toUpperCase()+ mtch.group(2).toLowerCase());
        }

        return mtch.appendTail(buff).toString();
    }

    public int checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        // The result is 0 when there is no active network or it is not connected, and 100 in every
        // other case; no other value is returned.
        if ((info == null || !info.isConnected())) {
            return 0;
        } else {
            return 100;
        }
    }

    public static int getJsonType(String jsonArrObjStr) {
        try {
            // The result is 0 for null, blank or unparsable text, 1 for an array, 2 for an object
            // and 3 for any other JSON value, such as a string, number or null; JSONTokener reads
            // only the first value, so trailing text is not checked.
            if (jsonArrObjStr != null && !"".equals(jsonArrObjStr.trim())) {
                Object json = new JSONTokener(jsonArrObjStr).nextValue();
                if (json instanceof JSONArray) {
                    return 1;
                } else if (json instanceof JSONObject) {
                    return 2;
                } else {
                    return 3;
                }
            } else {
                return 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    //STVA006_PAY_STATUS = ["I","INITITAED"]
    public static KeyValueModel getKeyValueFromJson(JSONObject jobj, String key) {
        KeyValueModel resp = null;
        try {
            resp = new KeyValueModel();
            String ItemDynamic = null;
            // A missing key leaves ItemDynamic null, which getJsonType reports as 0, so the else
            // branch gives an empty value and id 0; an object value takes the same branch.
            if (jobj.has(key)) {
                ItemDynamic = jobj.getString(key);
            }

            if (AppUtils.getJsonType(ItemDynamic) == 1) {
                JSONArray patDtlArray = jobj.getJSONArray(key);
                // For an array such as [7,"PAID"], the id is 7 and the value is PAID; a shorter
                // array falls back to id -1 or an empty value. A first element that is not a
                // number throws, and the catch returns resp with whatever fields were set so far.
                resp.id = (patDtlArray.length() < 1 ? -1 : patDtlArray.getLong(0));
                resp.value = (patDtlArray.length() < 2 ? "" : patDtlArray.getString(1));

            } else if (AppUtils.getJsonType(ItemDynamic) == 3) {
                // A plain value is kept as its string text, and id keeps the model's default.
                resp.value = ItemDynamic;
            } else {
                resp.value = "";
                resp.id = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resp;
    }

    public static String getStringValueFromJson(JSONObject jsObject, String key) {
        String value = "";
        // The result is null when the object or key is null, an empty string when the key is
        // missing or holds the text null, and otherwise the trimmed string.
        if (jsObject != null && key != null) {
            try {
                value = "";
                if (jsObject.has(key)) {
                    value = jsObject.getString(key).trim();
                }

                if ("null".equalsIgnoreCase(value.trim())) {
                    value = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            value = null;
        }

        return value;
    }

    public static Double getDoubleValueFromJson(JSONObject jsObject, String key) {
        String value = "0.0";
        try {
            // Missing keys and the texts false or null become 0.0, and a null object or key also
            // gives zero. The parse runs after the try, so any other non-numeric text throws
            // NumberFormatException to the caller.
            if (jsObject != null && key != null) {
                value = "0.0";
                if (jsObject.has(key)) {
                    value = jsObject.getString(key).trim();
                }

                if ("false".equalsIgnoreCase(value.trim())) {
                    value = "0.0";
                }

                if (value.equals(null) || value.equals("null")) {
                    value = "0.0";
                }
            } else {
                value = "0";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Double.parseDouble(value);
    }


    public static Integer getIntegerValueFromJson(JSONObject jsObject, String key) {
        String value = "0";
        try {
            // The fallbacks match the double reader, except that a JSON null reaches parseInt as
            // the text null and throws, as does a fractional value such as 2.5.
            if (jsObject != null && key != null) {
                value = "0";
                if (jsObject.has(key)) {
                    value = jsObject.getString(key).trim();
                }

                if ("false".equalsIgnoreCase(value.trim())) {
                    value = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.parseInt(value);
    }

    public static long getLongValueFromJson(JSONObject jsObject, String key) {
        String value = "0";
        try {
            // This mirrors the integer reader but uses Long.parseLong, so values beyond the int
            // range are read, while the same bad inputs throw.
            if (jsObject != null && key != null) {
                value = "0";
                if (jsObject.has(key)) {
                    value = jsObject.getString(key).trim();
                }

                if ("false".equalsIgnoreCase(value.trim())) {
                    value = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Long.parseLong(value);
    }


    /***
     * @desc: Hide onscreen keyboard  java
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        if(activity != null) {
            // Check if no view has focus:
            View view = activity.getCurrentFocus();
            // Only a focused view supplies the window token that the input method needs; with
            // nothing focused, the keyboard is left as it is.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /****
     * @param id         Id to find which button is clicked
     * @param caption    Title of the confirm box
     * @param message    Discription of the confirm box
     * @param callback   OnClickListener callback
     * @param activity   Current active activity
     */
    public void showConfirm(final int id, String caption, String message,
                            final CallBack callback, Activity activity) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes calls onSuccess and No calls onError, each with the caller's id and null
                // data; closing the dialog any other way calls neither.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        callback.onSuccess(id, null);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        callback.onError(id, null);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(caption);
        builder.setMessage(message).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    public void showPopUpWithList(Context context, final int keyType
            , List<KeyValueModel> models, final DataPorter callback) {

        String[] title;
        String[] key;
        long[] ids;
        String[] jsons;

        int _len = 0;
        if (models != null) {
            _len = models.size();
        }

        // A null or empty list skips the dialog and reports onError with the keyType instead.
        if (_len > 0) {
            title = new String[_len];
            key = new String[_len];
            ids = new long[_len];
            jsons = new String[_len];

            // The model fields are split into parallel arrays in list order, so the tapped row
            // index picks the matching entry in each array.
            for (int i = 0; i < _len; i++) {
                title[i] = models.get(i).keyName;
                key[i] = models.get(i).value;
                ids[i] = models.get(i).id;
                jsons[i] = models.get(i).value2;
            }

            showPopUp(context, keyType, title, key, ids, jsons, callback);

        } else {
            callback.onError(keyType, "No item to show [10]");
        }

    }


    private void showPopUp(Context context, final int keyType
            , final String[] title, final String[] key, final long[] ids
            , final String[] jsons, final DataPorter callback) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Please select one");
        alertDialog.setItems(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                KeyValueModel kv = new KeyValueModel();
                // The rebuilt model carries the shown label (the input keyName) in value and the
                // input value in keyName, so receivers see these two fields swapped relative to
                // the list they passed in.
                kv.value = title[which];
                kv.keyName = key[which];
                kv.id = ids[which];
                kv.value2 = jsons[which];

                callback.successData(keyType, kv);
                AppLogger.log("................kv.value = " + kv.value + "// kv.keyName" + kv.keyName);
            }
        }).show();
    }

    /***
     * @desc: Get the IP Address of your connected network
     * @param useIPv4  if passed true then will return IPv4 address or if passed false will IPv6 address
     * @return
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // The method returns the first non-loopback address of the requested family,
                    // in interface order; address text without a colon counts as IPv4.
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // IPv6 text is upper-cased and any zone suffix is cut off, so
                                // fe80::1%wlan0 becomes FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions

        // This is reached when no address matches or when enumeration fails, because the
        // exceptions above are swallowed.
        return "";
    }

    public static boolean isValidEmail(String email) {
        // Null or strings shorter than 4 characters fail before the pattern. Otherwise the whole
        // string must be a local part, an @, one or more labels each ending in a dot, and a final
        // 2 to 7 letters.
        if (email != null && email.length() >= 4) {
            //Set the email pattern string
            Pattern p = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." +
                    "[a-zA-Z0-9_+&*-]+)*@" +
                    "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                    "A-Z]{2,7}$");

            //Match the given string with the pattern
            Matcher m = p.matcher(email);

            //check whether match is found
            return m.matches();

        } else {
            return false;
        }
    }


    public static void convertLayoutToImageAndShare(SuperActivity activity, View layout) {
        Bitmap b;

        b = AppUtils.getBitMapFromView(activity, layout);

        try {
            // Every call writes the same success.png in the external cache and overwrites the
            // previous image; setReadable with ownerOnly false makes the file readable by others.
            File file = new File(activity.getExternalCacheDir(), "success.png");
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);

            // Sharing starts only after the file is written and closed; an IO failure is printed
            // and no share happens.
            shareImageFile(activity, file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void shareImageFile(SuperActivity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException; the read grant lets the chosen app open the content
        // URI.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, "com.sydevia.caproerp.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/png");

        activity.startActivity(Intent.createChooser(intent, "share by"));
    }

    public static void sharePDFFile(SuperActivity activity, File file) {

        // This follows the same flow as shareImageFile but with the PDF MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, "com.sydevia.caproerp.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/pdf");

        activity.startActivity(Intent.createChooser(intent, "share by"));
    }


    public static Bitmap getBitMapFromView(SuperActivity activity, View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();

        // The background is painted first so transparent areas are not left clear; without a
        // background, the canvas is filled with the app's white color before the view draws on
        // top.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(activity.getResources().getColor(R.color.colorWhite));
        }

        view.draw(canvas);

        return returnedBitmap;
    }


    public String getTaxType(Context context, long haveTax, long taxInclusive) {
        String taxType = "";

        // Only the value 1 counts as set for either flag; any other haveTax value gives the no-tax
        // label, whatever taxInclusive holds.
        if (haveTax == 1) {
            taxType = (taxInclusive == 1 ? context.getString(R.string.tax_include) : context.getString(R.string.tax_exclude));

        } else
        {
            taxType = context.getString(R.string.no_tax);
        }

        return taxType;
    }

    public String generateQrCode(String shopName, String vatCode, MasterModel masterModel) {
        String base64QrCode = "";
        String qrCodeText = "";
        String shopNameInHexa = "";
        String shpLengthHexa = "";
        int vatCodeId = 2;
        String vatCodeLength = "";
        int dateTimeId = 3;
        String dateTimeLength = "";

        int amountId = 4;
        String amountLength = "";
        int vatId = 5;
        String vatLength = "";

        AppLogger.log("=================QR CODE====================");
        AppLogger.log(shopName);
        AppLogger.log(vatCode);
        AppLogger.log(masterModel.taxTotal + "");
        AppLogger.log(masterModel.netTotal + "");

        DecimalFormat df2 = new DecimalFormat("#.##");
        // Each field is a tag character from 1 to 5, then a character whose code is the value's
        // char count, then the value itself; a shop name SALU gives characters 1 and 4 followed by
        // SALU. Amounts use the #.## format, so 30.0 is written as 30 and 30.456 as 30.46.
        qrCodeText = hexaToString(Integer.toHexString(1))
                + hexaToString(Integer.toHexString(findLength(shopName)))
                + shopName
                + hexaToString(Integer.toHexString(vatCodeId))
                + hexaToString(Integer.toHexString(findLength(vatCode)))
                + vatCode
                + hexaToString(Integer.toHexString(dateTimeId))
                + hexaToString(Integer.toHexString(findLength(masterModel.makedDateTime)))
                + masterModel.makedDateTime
                + hexaToString(Integer.toHexString(amountId))
                + hexaToString(Integer.toHexString(findLength(df2.format(masterModel.netTotal))))
                + df2.format(masterModel.netTotal)
                + hexaToString(Integer.toHexString(vatId))
                + hexaToString(Integer.toHexString(findLength(df2.format(masterModel.taxTotal))))
                + df2.format(masterModel.taxTotal);


        shopNameInHexa = hexaToString(Integer.toHexString(1));
        shpLengthHexa = hexaToString(Integer.toHexString(findLength("SALU")));

        vatCodeLength = hexaToString(Integer.toHexString(2));
        vatCodeLength = hexaToString(Integer.toHexString(findLength("999999999999999")));

        dateTimeLength = hexaToString(Integer.toHexString(3));
        dateTimeLength = hexaToString(Integer.toHexString(findLength("2021-11-29T19:47:00")));

        amountLength = hexaToString(Integer.toHexString(4));
        amountLength = hexaToString(Integer.toHexString(findLength("30.00")));

        vatLength = hexaToString(Integer.toHexString(5));
        vatLength = hexaToString(Integer.toHexString(findLength("5.00")));

        // The assembled text is turned into bytes with the platform default charset and then
        // Base64-encoded.
        base64QrCode = convertToBase64(qrCodeText);
        return base64QrCode;

    }

    public int findLength(String data) {
        // This counts UTF-16 chars, not encoded bytes, and throws NullPointerException on null
        // input.
        return data.length();
    }

    public String hexaToString(String hex) {
        String data = new String();

        hex.toCharArray();
        // The hex text is parsed back to a number, and the single char with that code is returned,
        // so "4" gives char 4 and "1e" gives char 30; with Integer.toHexString in the caller, the
        // round trip turns an int into a char.
        int temp = Integer.parseInt(hex, 16);

        data += (char) temp;

        return data;
    }

    public String convertToBase64(String value) {
        String encodedString;
        // java.util.Base64 exists only from API 26. Older devices use android.util.Base64, whose
        // DEFAULT flag inserts line breaks; these are stripped so both paths give one unbroken
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            encodedString = Base64.getEncoder().encodeToString(value.getBytes());
        } else {
            encodedString = android.util.Base64.encodeToString(value.getBytes(), android.util.Base64.DEFAULT)
                    .replaceAll("\n","");
        }
        System.out.println("Encoded string: " + encodedString);

        return encodedString;
    }

    public String convertArabic(String value) {
        char[] CharArray = value.toCharArray();

        StringBuilder builder = new StringBuilder();

        // Every digit character (e.g. Arabic-Indic) is replaced
        // by its numeric value; other characters are kept as is.
        for (char temp : CharArray)
        {
            if (!Character.isDigit(temp))
                builder.append(temp);
            else
                builder.append(Character.getNumericValue(temp));
        }
        return builder.toString();
    }


    public JSONArray cursorToJsonArray(Cursor cursor) {
        JSONArray resultSet = new JSONArray();
        // Rows are read from the first one until the cursor is past the last, and each becomes a
        // JSONObject mapping column name to string value; an empty cursor gives an empty array.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for (int i = 0; i < totalColumn; i++) {

                if (cursor.getColumnName(i) != null) {
                    try {
                        // getString returns null for SQL NULL, and put with a null value drops the
                        // key, so such columns are missing from the row object.
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));

                    } catch (Exception e) {
                        AppLogger.log(e.getMessage());
                    }
                }
            }

            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
        return resultSet;
    }

    public String getTableCodeFromPageCode(String pageCode) {

        // A null pageCode makes the string switch throw NullPointerException; an unknown code
        // falls through to an empty string.
        switch (pageCode) {
            case "SALES":
                return "SL007";
            case "EXPENSE":
                return "EXA017";
            case "CAPITAL":
                return "CA020";
            case "PURSE":
                return "PR006";
            case "STOCK_TRANSFER":
                return "ST0015";
            case "SALES_RETURN":
                return "SL007R";
            case "PURSE_RETURN":
                return "PR006R";
        }

        return "";
    }

    // This function takes a WebView as parameter and converts it into a bitmap image and returns
    public static Bitmap webViewToImage(WebView webView) {
        try {
            // Content height is in unscaled units, so it is multiplied by the zoom and rounded:
            // scale 1.5 with height 1000 gives a 1500-pixel bitmap. Any failure, such as a zero
            // width, returns null.
            float webHeight = webView.getScale() * webView.getContentHeight();
            int height = (int) (webHeight + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * @desc: Calculate percentage difference
     * @param _purPrise
     * @param _sellPrice
     * @return profit percentage
     */
    public double calculateDifferencePercentage(double _purPrise, double _sellPrice) {
        double percentage = 0.00;

        // The result is the purchase price as a percentage of the selling price, so 80 and 100
        // give 80.0; zero or a negative value in either argument gives 0.0.
        if (_purPrise > 0 && _sellPrice > 0) {
            percentage = (_purPrise / _sellPrice * 100);
        }

        return percentage;
    }


    /***
     * @desc: Calculate exclusive tax
     *
     * Exclusive prices = (price * % )
     */
    public double calculateExclusiveTax(double price, double taxPercent) {
        // With the rate given as a fraction such as 0.15, price 100 gives 15.
        return (price * taxPercent);
    }


    /***
     * @desc: Calculate inclusive tax
     *
     * Inclusive prices = (price - (price / (1 + % )) )
     */
    public double calculateInclusiveTax(double price, double taxPercentage) {
        // This extracts the tax already contained in a gross price: 115 at 0.15 gives 115 - 100 =
        // 15.
        double calculatedPrice = price - ( price / (1 + taxPercentage));

        return calculatedPrice;
    }

    /***
     * @desc: Get selling price from tax included price
     *
     * Selling Price = => divide by 1 + tax% instead of multiply
     */
    public double calculatePriceFromTaxIncludedPrice(double includedPrice, double taxPercentage) {
        // This removes the tax from a gross price, so 115 at 0.15 gives 100; a rate of -1 divides
        // by zero and gives infinity or NaN.
        return (includedPrice / (1 + taxPercentage));
    }


    /***
     * @desc: returns True when value is greater than 0
     */
    public boolean convertIntToBool(int value) {
        // Zero and negative values both give false.
        return value > 0;
    }

}
