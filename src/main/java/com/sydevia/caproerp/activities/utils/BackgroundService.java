/*
 * Pushes locally stored sale, purchase and return records that are not yet synced to a remote API,
 * one row per request. A start command launches a thread that reads the first unsynced row from
 * the activity master table, marks it with status 2, builds a JSON body from it and its product
 * rows, and posts it through RestAsyncTask using one shared ReqRes. The task's onPostExecute sorts
 * the server reply: on success it clears the per-row fields and calls onSuccess, which writes the
 * server's ids back and moves on to the next unsynced row; on any failure it sets the row's status
 * back to 0. An optional Callbackable passed to checkDataForSyncing gets 200 when nothing is left
 * and selected server error codes otherwise.
 */
package com.sydevia.caproerp.activities.utils;

import android.app.Service;
import com.sydevia.caproerp.cons.AppCons;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.interfaces.Callbackable;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started only, never bound, since onBind returns null; the fields below carry state from one step
 * of the request chain to the next.
 */
public class BackgroundService extends Service {

    /**
     * Column keys read from a stored activity row in syncData; getMasterActivityObj repeats the
     * same keys as literals.
     */
    private static final String INVOICE_NO = "invoice_no";
    private static final String MASTER_ID = "master_id";
    private static final String TABLE_CODE = "table_code";
    private static final String ACTIVITY_TYPE = "activity_type";
    private static final String IS_UPDATED = "is_updated";

    /**
     * One request object reused for every upload: each request builder overwrites its fields, and
     * doInBackground and onPostExecute both read and write it, so it describes only the latest
     * request.
     */
    private ReqRes _reqRes;
    /**
     * Kept so initAsyncTask can cancel the previous task before starting another.
     */
    private RestAsyncTask restAsyncTask;

    /**
     * Optional listener set by checkDataForSyncing, null when the run came from startJob. It gets
     * 200 when no rows remain, 404 for server codes 20000 to 30000, and 1001, 1002 or 1003
     * unchanged.
     */
    private Callbackable<Integer, String, String> _callback;
    /**
     * Sent under "auth" in every request body; startJob replaces it with null.
     */
    private JSONObject _userAuthObj = new JSONObject();

    /**
     * Copies of the row being synced, set in syncData; onPostExecute uses invoiceNo and tableCode
     * to reset that row's status on failure, and clearData empties them after a success.
     */
    private String invoiceNo = "", masterId = "", tableCode = "", activityType = "", isUpdated = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log("Background service is running..");

        // The pass runs off the main thread because checkDataForSyncing queries the database
        // directly.
        new Thread(new Runnable() {

            @Override
            public void run() {
                startJob();
            }
        }).start();

        // Each start command launches a new thread and a new pass; the return value is the Service
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Entry point for runs with no listener and no auth; onSuccess also uses it to continue when
     * no listener was set.
     */
    private void startJob() {
        AppLogger.log("START JOB");
        checkDataForSyncing(null, null);
    }

    /**
     * Syncs at most one row per call, the first with is_synced=0. Later rows are reached through
     * onSuccess, which calls this method again after each accepted upload, so three pending rows
     * take three request rounds. The listener and auth given here are kept for those later calls.
     */
    public void checkDataForSyncing(Callbackable<Integer, String, String> callback, JSONObject userAuthObj) {

        // Creates the shared ReqRes on first use and reuses it afterwards.
        _reqRes = _reqRes == null ? new ReqRes() : _reqRes;
        this._callback = callback;
        this._userAuthObj = userAuthObj;

        // The filter text is handed to DatabaseHandler as is; only index 0 of the result is used.
        JSONArray storeData = DatabaseHandler.getInstance(BackgroundService.this).getAllDataInActivityMasterTableBy(" WHERE is_synced=0");
        if (storeData != null && storeData.length() > 0) {
            try {
                AppLogger.log("Not synced data count: " + storeData.length());
                JSONObject storeDataObj = storeData.getJSONObject(0);
                AppLogger.log(storeDataObj.toString());
                syncData(storeDataObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 200 with empty strings tells the listener that nothing is pending; this is also how
            // a chain of uploads ends.
            if (callback != null)
                callback.call(200, "", "");
            AppLogger.log("No data to sync!");
        }

    }

    /**
     * Records the row's key fields, builds the payload and picks the endpoint from table_code.
     * Missing keys get defaults: a row without is_updated gets "0", one without activity_type gets
     * "1".
     */
    private void syncData(JSONObject storeDataObj) {
        try {
            this.invoiceNo = storeDataObj.has(INVOICE_NO) ? storeDataObj.getString(INVOICE_NO) : "0";
            this.masterId = storeDataObj.has(MASTER_ID) ? storeDataObj.getString(MASTER_ID) : "0";
            this.tableCode = storeDataObj.has(TABLE_CODE) ? storeDataObj.getString(TABLE_CODE) : "";
            this.activityType = storeDataObj.has(ACTIVITY_TYPE) ? storeDataObj.getString(ACTIVITY_TYPE) : "1";
            this.isUpdated = storeDataObj.has(IS_UPDATED) ? storeDataObj.getString(IS_UPDATED) : "0";

            // isUpdated is parsed as an integer before conversion, so it has to hold digits; the
            // resulting flag decides whether master_id goes into the payload.
            JSONObject masterActivityObj = getMasterActivityObj(storeDataObj, AppUtils.getInstance().convertIntToBool(Integer.parseInt(this.isUpdated)));
            // Product rows are matched on both master_id and table_code, with the values placed in
            // the where clause as quoted strings.
            JSONArray activityProductData = DatabaseHandler.getInstance(BackgroundService.this).getAllDataInActivityMasterProductTableBy(" WHERE master_id='" + this.masterId + "' AND table_code='" + this.tableCode + "'");
            // Status 2 is written before the request goes out, so the row no longer matches the
            // is_synced=0 filter while it is in flight; onPostExecute writes 0 again on any
            // failure.
            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 2);

            // Four table codes map to four endpoints: SL007 sale, SL007R sale return, PR006
            // purchase, PR006R purchase return. Any other code sends nothing, so no callback
            // follows and the chain ends here.
            switch (tableCode) {
                case "SL007":
                    makeSalesRequest(masterActivityObj, activityProductData);
                    break;
                case "SL007R":
                    makeSalesReturnRequest(masterActivityObj, activityProductData);
                    break;
                case "PR006":
                    makePurchaseRequest(masterActivityObj, activityProductData);
                    break;
                case "PR006R":
                    makePurchaseReturnRequest(masterActivityObj, activityProductData);
                    break;
                default:
                    AppLogger.log("NO METHOD FIND");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"inputs":{"purchase-data": master with product_list, "auth": auth}, "modecode": 100}
     * and posts it to BASE_URL_API + "user_make_purchase/" under service id 525. The other three
     * builders differ only in the data key, endpoint name and id.
     */
    private void makePurchaseRequest(JSONObject activityMasterData, JSONArray activityProductData) {
        try {

            JSONObject inputs = new JSONObject();
            JSONObject dataObj = new JSONObject();

            // The product rows go inside the master object, so product_list travels within
            // purchase-data.
            activityMasterData.put("product_list", activityProductData);

            dataObj.put("purchase-data", activityMasterData);
            dataObj.put("auth", _userAuthObj);

            inputs.put("inputs", dataObj);
            inputs.put("modecode", 100);

            _reqRes.serviceName = "user_make_purchase";
            _reqRes.url = AppCons.BASE_URL_API + _reqRes.serviceName + "/";
            _reqRes._callback = _callBack;
            _reqRes.reqBody = inputs;
            // onSuccess checks for this id; the same value is passed to onError if building fails.
            _reqRes.serviceID = 525;
            _reqRes.isShowLoading = false;
            _reqRes.reqMethod = "POST";

            initAsyncTask();

        } catch (Exception e) {
            e.printStackTrace();
            // onError only logs the message, and no request is started.
            _callBack.onError(525, "Some error occurred. Error=>" + e.getMessage());
        }
    }

    /**
     * Same body shape as makePurchaseRequest, still under "purchase-data", sent to
     * user_make_purchase_return with id 547.
     */
    private void makePurchaseReturnRequest(JSONObject activityMasterData, JSONArray activityProductData) {
        try {

            JSONObject inputs = new JSONObject();
            JSONObject dataObj = new JSONObject();

            activityMasterData.put("product_list", activityProductData);

            dataObj.put("purchase-data", activityMasterData);
            dataObj.put("auth", _userAuthObj);

            inputs.put("inputs", dataObj);
            inputs.put("modecode", 100);

            _reqRes.serviceName = "user_make_purchase_return";
            _reqRes.url = AppCons.BASE_URL_API + _reqRes.serviceName + "/";
            _reqRes._callback = _callBack;
            _reqRes.reqBody = inputs;
            _reqRes.serviceID = 547;
            _reqRes.isShowLoading = false;
            _reqRes.reqMethod = "POST";

            initAsyncTask();

        } catch (Exception e) {
            e.printStackTrace();
            _callBack.onError(547, "Some error occurred. Error=>" + e.getMessage());
        }
    }

    /**
     * Sale payload goes under "sales-data" to user_make_sale with id 526.
     */
    private void makeSalesRequest(JSONObject activityMasterData, JSONArray activityProductData) {
        try {

            JSONObject inputs = new JSONObject();
            JSONObject dataObj = new JSONObject();

            activityMasterData.put("product_list", activityProductData);

            dataObj.put("sales-data", activityMasterData);
            dataObj.put("auth", _userAuthObj);

            inputs.put("inputs", dataObj);
            inputs.put("modecode", 100);

            _reqRes.serviceName = "user_make_sale";
            _reqRes.url = AppCons.BASE_URL_API + _reqRes.serviceName + "/";
            _reqRes._callback = _callBack;
            _reqRes.reqBody = inputs;
            _reqRes.serviceID = 526;
            _reqRes.isShowLoading = false;
            _reqRes.reqMethod = "POST";

            initAsyncTask();

        } catch (Exception e) {
            e.printStackTrace();
            _callBack.onError(526, "Some error occurred. Error=>" + e.getMessage());
        }
    }

    /**
     * Sale-return payload, also under "sales-data", goes to user_make_sale_return with id 548.
     */
    private void makeSalesReturnRequest(JSONObject activityMasterData, JSONArray activityProductData) {
        try {

            JSONObject inputs = new JSONObject();
            JSONObject dataObj = new JSONObject();

            activityMasterData.put("product_list", activityProductData);

            dataObj.put("sales-data", activityMasterData);
            dataObj.put("auth", _userAuthObj);

            inputs.put("inputs", dataObj);
            inputs.put("modecode", 100);

            _reqRes.serviceName = "user_make_sale_return";
            _reqRes.url = AppCons.BASE_URL_API + _reqRes.serviceName + "/";
            _reqRes._callback = _callBack;
            _reqRes.reqBody = inputs;
            _reqRes.serviceID = 548;
            _reqRes.isShowLoading = false;
            _reqRes.reqMethod = "POST";

            initAsyncTask();

        } catch (Exception e) {
            e.printStackTrace();
            _callBack.onError(548, "Some error occurred. Error=>" + e.getMessage());
        }
    }

    /**
     * Cancels any earlier task before starting a new one, since both would work on the same shared
     * ReqRes.
     */
    private void initAsyncTask() {
        if (restAsyncTask != null)
            restAsyncTask.cancel(true);

        restAsyncTask = new RestAsyncTask();
        // The task receives the _reqRes instance itself, so req[0] in doInBackground and the field
        // are one object.
        restAsyncTask.execute(_reqRes);
    }

    /**
     * Internal result handler for all four endpoints. onSuccess is reached only from onPostExecute
     * when the server's errorcode is 0; onError is reached for the other failures and only logs.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceID, ReqRes reqRes) {

            // Accepts only the four service ids set by the request builders.
            if (serviceID == 525
                    || serviceID == 547
                    || serviceID == 526
                    || serviceID == 548) {

                if (reqRes.errorCode == 0) {

                    try {

                        // The server's values object carries the ids it assigned; without it
                        // values is null, the next line throws into the catch below, and no
                        // further row is started.
                        JSONObject values = (reqRes.resBody.has("values") ? reqRes.resBody.getJSONObject("values") : null);

                        String invoiceNo = values.has("invoice_no") ? values.getString("invoice_no") : "0";
                        String masterId = values.has("master_id") ? values.getString("master_id") : "0";
                        String activityId = values.has("activity_id") ? values.getString("activity_id") : "0";
                        String reqId = values.has("req_id") ? values.getString("req_id") : "0";
                        // Each missing key falls back to a default, e.g. values
                        // {"invoice_no":"12","is_synced":1} writes is_synced 1 and "0" for the
                        // absent ids and table code.
                        long isSynced = values.has("is_synced") ? values.getLong("is_synced") : 0;
                        String tableCode = values.has("table_code") ? values.getString("table_code") : "0";

                        // Writes the server ids and sync flag back to the master row, then updates
                        // the related return row by invoice number and master id.
                        DatabaseHandler.getInstance(BackgroundService.this).updateSyncDataToActivityMasterTable(invoiceNo, masterId, reqId, activityId, tableCode, isSynced);
                        DatabaseHandler.getInstance(BackgroundService.this).updateSyncDataToReturnActivityMasterTable(invoiceNo, masterId);

                        DatabaseHandler.getInstance(BackgroundService.this).getAllDataInActivityMasterTableBy(" WHERE is_synced=0");
                        // Continues with the next unsynced row, keeping the listener and auth if a
                        // listener was set; otherwise startJob begins a pass with neither.
                        if (BackgroundService.this._callback != null) {
                            checkDataForSyncing(BackgroundService.this._callback, BackgroundService.this._userAuthObj);
                        } else {
                            startJob();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    AppLogger.log(reqRes.errorMessage);
                }
            }

        }

        @Override
        public void onError(int serviceID, String errorMessage) {
            // Only logs; any status reset has already been done in onPostExecute.
            AppLogger.log(errorMessage);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the shared ReqRes body to its url on a worker thread and turns the HTTP outcome into
     * errorCode and resBody; onPostExecute then maps the server's own errorcode to database
     * updates and callbacks.
     */
    public class RestAsyncTask extends AsyncTask<ReqRes, Integer, ReqRes> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLogger.log("url => " + _reqRes.url);
            AppLogger.log("Inputs => " + _reqRes.reqBody);
        }

        @Override
        protected ReqRes doInBackground(ReqRes... req) {

            // With no argument reqRes and url are null, and new URL(null) throws into the generic
            // catch, giving code 502.
            ReqRes reqRes = req != null && req.length > 0 ? req[0] : null;
            String url = reqRes != null ? reqRes.url : null;
            String reqBody = reqRes != null ? reqRes.reqBody.toString() : null;

            HttpURLConnection connection = null;
            OutputStream os = null;
            try {

                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();

                //set the output to true
                connection.setDoOutput(true);
                // Set the method
                connection.setRequestMethod(_reqRes.reqMethod);
                //Set header for json
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDefaultUseCaches(true);
                // Read timeout is 15000 ms; no connect timeout is set here, so the connection's
                // default applies.
                connection.setReadTimeout(1000 * 15);

                //get the ouputstream from the connection
                os = connection.getOutputStream();
                //write bytes of the data to the stream
                os.write(reqBody.toString().getBytes());
                //flush the stream
                os.flush();

                // getResponseCode sends the flushed body and waits for the status line.
                AppLogger.log(connection.getResponseCode() + " : " + connection.getResponseMessage());

                // Only an exact 200 counts; any other status, e.g. 404, becomes errorCode 404 with
                // a "404 : " plus status text message.
                if (connection.getResponseCode() == 200) {

                    AppLogger.log("Success");
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        body.append(line).append('\n');
                    }
                    in.close();
                    // An empty 200 body leaves errorCode and resBody as they were.
                    if (body.length() > 0) {
                        _reqRes.errorCode = 0;
                        _reqRes.errorMessage = null;
                        // A body that is not JSON throws JSONException into the generic catch
                        // below, giving 502.
                        reqRes.resBody = new JSONObject(body.toString());
                    }
                } else {
                    AppLogger.log("Failed");
                    _reqRes.errorCode = connection.getResponseCode();
                    _reqRes.errorMessage = connection.getResponseCode() + " : " + connection.getResponseMessage();
                }

                connection.disconnect();

            } catch (FileNotFoundException fileEx) {
                fileEx.printStackTrace();
                // Both catch branches set 502 and the same message; this one also pauses one
                // second before returning.
                _reqRes.errorCode = 502;
                _reqRes.errorMessage = "Cannot connect to the server. please check your internet connection and try again";
                try {
                    //Wait 1000 milliseconds
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                _reqRes.errorCode = 502;
                _reqRes.errorMessage = "Cannot connect to the server. please check your internet connection and try again";
            } finally {
                // Closes the stream and disconnects on every path, including the failure branches.
                try {
                    if (os != null)
                        os.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
                if (connection != null)
                    connection.disconnect();
            }

            // Returns the argument, the same object as _reqRes, so onPostExecute sees the fields
            // set above.
            return reqRes;
        }

        @Override
        protected void onPostExecute(ReqRes reqRes) {
            super.onPostExecute(reqRes);

            cancel(true);

            if (reqRes != null) {
                // errorCode 0 means a 200 with a non-empty body; the server's own errorcode is
                // then read from the JSON.
                if (reqRes.errorCode == 0) {

                    JSONObject output = reqRes.resBody;

                    if (output != null) {
                        AppLogger.log("Output => " + output.toString());
                        String message = null;
                        String values = null;
                        long errorCode = 0;
                        // If errorcode is present but not numeric, getLong throws, errorCode keeps
                        // 0 and the reply takes the success path; values is read as text, so an
                        // object there reaches the listener as its JSON string.
                        try {
                            if (output.has("errorcode"))
                                errorCode = output.getLong("errorcode");

                            if (output.has("errormessage"))
                                message = output.getString("errormessage");

                            if (output.has("values"))
                                values = output.getString("values");


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The range is inclusive, e.g. 25000 resets the row and reports 404 to the
                        // listener with the server's message and values.
                        if (errorCode >= 20000 && errorCode <= 30000) {
                            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                            if (_callback != null)
                                _callback.call(404, message, values);

                        } else if (errorCode == 0) {
                            // clearData runs before onSuccess, which reads the ids from the
                            // response rather than from these fields.
                            clearData();
                            _reqRes.errorCode = 0;
                            _reqRes.errorMessage = "Success";
                            // Leads to onSuccess, which writes back the ids and starts on the next
                            // row.
                            _reqRes._callback.onSuccess(_reqRes.serviceID, _reqRes);

                        } else if (errorCode == 1001) {
                            // 1001, 1002 and 1003 each reset the row and pass the same code to the
                            // listener; with no listener only the reset happens.
                            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                            if (_callback != null)
                                _callback.call(1001, message, values);

                        } else if (errorCode == 1002) {
                            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                            if (_callback != null)
                                _callback.call(1002, message, values);

                        } else if (errorCode == 1003) {
                            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                            if (_callback != null)
                                _callback.call(1003, message, values);

                        } else {
                            // Any other nonzero code, e.g. 1500, resets the row and rebuilds the
                            // message from error.data.message.
                            DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                            AppLogger.log("Err => validation error");
                            try {
                                if (output.has("error")) {
                                    output = output.getJSONObject("error");
                                    JSONObject errObject = null;

                                    // Looks through the error object's keys for one named data,
                                    // ignoring case.
                                    Iterator<String> keys = output.keys();
                                    while (keys.hasNext()) {
                                        String dataKey = keys.next();
                                        if ("data".equalsIgnoreCase(dataKey)) {
                                            errObject = output.getJSONObject("data");
                                            break;
                                        }
                                    }
                                    // Error Message
                                    if (errObject != null) {
                                        // One fallback message when data has no message, another
                                        // when error has no data key; without an error key the
                                        // server's errormessage is kept.
                                        message = errObject.has("message") ? errObject.getString("message") : "operation failed, Error message not available";
                                    } else {
                                        message = "Action not completed.";
                                    }
                                }

                                // 500 is set for every reply in this branch, whatever the server's
                                // errorcode was.
                                _reqRes.errorCode = 500;
                                _reqRes.errorMessage = message;
                                _reqRes.resBody = output;

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Passes the chosen message to onError, which logs it.
                            _reqRes._callback.onError(_reqRes.serviceID, _reqRes.errorMessage);
                        }
                    } else {
                        // No parsed body: resets the row and reports a connection message.
                        DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                        _reqRes._callback.onError(_reqRes.serviceID, "Cannot communicate with server, Please check your internet connection");
                    }
                } else {
                    // HTTP or transport failure: errorCode holds the status code or 502 from
                    // doInBackground.
                    DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                    AppLogger.log("Err =>");
                    _reqRes._callback.onError(_reqRes.serviceID, _reqRes.errorMessage);
                }
            } else {
                // Only reached if doInBackground returned null, which happens when it got no
                // argument.
                DatabaseHandler.getInstance(BackgroundService.this).updateActivityMasterTableToSyncStatus(invoiceNo, tableCode, 0);
                _reqRes.errorCode = 502;
                _reqRes.errorMessage = "Cannot connect to the server. please check your internet connection and try again";
                _reqRes._callback.onError(_reqRes.serviceID, _reqRes.errorMessage);
            }
        }
    }

    /**
     * Copies the stored row into the upload shape, with a default for each missing key: "0" for
     * ids, amounts and flags, "" for names, notes, dates and location. maked_date and
     * maked_date_time are sent as date and date_time. If a read throws, the catch returns the
     * object as built so far, which is empty because every read comes before the first put.
     */
    private JSONObject getMasterActivityObj(JSONObject storeDataObj, boolean isUpdated) {

        JSONObject masterObj = new JSONObject();

        try {

            String masterId = storeDataObj.has("master_id") ? storeDataObj.getString("master_id") : "0";
            String reqId = storeDataObj.has("req_id") ? storeDataObj.getString("req_id") : "0";
            String invoiceNo = storeDataObj.has("invoice_no") ? storeDataObj.getString("invoice_no") : "0";
            String activityId = storeDataObj.has("activity_id") ? storeDataObj.getString("activity_id") : "0";
            String returnedMasterId = storeDataObj.has("returned_master_id") ? storeDataObj.getString("returned_master_id") : "0";
            String returnedInvoiceNo = storeDataObj.has("returned_invoice_no") ? storeDataObj.getString("returned_invoice_no") : "0";
            String nonPurchaseInvoiceNo = storeDataObj.has("npurchase_invoice_no") ? storeDataObj.getString("npurchase_invoice_no") : "0";
            String nonPurchaseDate = storeDataObj.has("npurchase_date") ? storeDataObj.getString("npurchase_date") : "";
            String netTotal = storeDataObj.has("net_total") ? storeDataObj.getString("net_total") : "0";
            String subTotal = storeDataObj.has("sub_total") ? storeDataObj.getString("sub_total") : "0";
            String costTotal = storeDataObj.has("cost_total") ? storeDataObj.getString("cost_total") : "0";
            String taxTotal = storeDataObj.has("tax_total") ? storeDataObj.getString("tax_total") : "0";
            String discountAmount = storeDataObj.has("discount_amount") ? storeDataObj.getString("discount_amount") : "0";
            String paymentAmount = storeDataObj.has("payment_amount") ? storeDataObj.getString("payment_amount") : "0";
            String numberOfProduct = storeDataObj.has("number_of_products") ? storeDataObj.getString("number_of_products") : "0";
            String partyId = storeDataObj.has("party_id") ? storeDataObj.getString("party_id") : "0";
            String partyName = storeDataObj.has("party_name") ? storeDataObj.getString("party_name") : "";
            String partyBalance = storeDataObj.has("party_balance") ? storeDataObj.getString("party_balance") : "0";
            String payMethodID = storeDataObj.has("pay_method_id") ? storeDataObj.getString("pay_method_id") : "0";
            String payMethodName = storeDataObj.has("pay_method_name") ? storeDataObj.getString("pay_method_name") : "";
            String note = storeDataObj.has("note") ? storeDataObj.getString("note") : "";
            String isReturn = storeDataObj.has("is_return") ? storeDataObj.getString("is_return") : "0";
            String returnType = storeDataObj.has("return_type") ? storeDataObj.getString("return_type") : "";
            String isSkip = storeDataObj.has("is_skip") ? storeDataObj.getString("is_skip") : "0";
            String adminId = storeDataObj.has("admin_id") ? storeDataObj.getString("admin_id") : "0";
            String adminName = storeDataObj.has("admin_name") ? storeDataObj.getString("admin_name") : "";
            String branchId = storeDataObj.has("branch_id") ? storeDataObj.getString("branch_id") : "0";
            String branchName = storeDataObj.has("branch_name") ? storeDataObj.getString("branch_name") : "";
            String employeeId = storeDataObj.has("employee_id") ? storeDataObj.getString("employee_id") : "0";
            String employeeName = storeDataObj.has("employee_name") ? storeDataObj.getString("employee_name") : "";
            String currencyCode = storeDataObj.has("currency_code") ? storeDataObj.getString("currency_code") : "";
            String ipAddress = storeDataObj.has("ip_address") ? storeDataObj.getString("ip_address") : "";
            String latitude = storeDataObj.has("latitude") ? storeDataObj.getString("latitude") : "";
            String longitude = storeDataObj.has("longitude") ? storeDataObj.getString("longitude") : "";
            String date = storeDataObj.has("maked_date") ? storeDataObj.getString("maked_date") : "";
            String dateTime = storeDataObj.has("maked_date_time") ? storeDataObj.getString("maked_date_time") : "";

            // master_id is the only conditional key, sent only when the row is flagged as updated.
            if (isUpdated) {
                masterObj.put("master_id", masterId);
            }
            masterObj.put("req_id", reqId);

            masterObj.put("invoice_no", invoiceNo);
            masterObj.put("activity_id", activityId);
            masterObj.put("returned_master_id", returnedMasterId);
            masterObj.put("returned_invoice_no", returnedInvoiceNo);
            masterObj.put("net_total", netTotal);
            masterObj.put("sub_total", subTotal);
            masterObj.put("cost_total", costTotal);
            masterObj.put("tax_total", taxTotal);
            masterObj.put("discount_amount", discountAmount);
            masterObj.put("payment_amount", paymentAmount);
            masterObj.put("number_of_products", numberOfProduct);
            masterObj.put("party_id", partyId);
            masterObj.put("party_name", partyName);
            masterObj.put("party_balance", partyBalance);
            masterObj.put("pay_method_id", payMethodID);
            masterObj.put("pay_method_name", payMethodName);
            masterObj.put("admin_id", adminId);
            masterObj.put("admin_name", adminName);
            masterObj.put("branch_id", branchId);
            masterObj.put("branch_name", branchName);
            masterObj.put("employee_id", employeeId);
            masterObj.put("employee_name", employeeName);
            masterObj.put("currency_code", currencyCode);
            masterObj.put("npurchase_invoice_no", nonPurchaseInvoiceNo);
            masterObj.put("npurchase_date", nonPurchaseDate);
            masterObj.put("note", note);
            masterObj.put("date", date);
            masterObj.put("date_time", dateTime);
            masterObj.put("is_return", isReturn);
            masterObj.put("return_type", returnType);
            masterObj.put("is_skip", isSkip);
            masterObj.put("ip_address", ipAddress);
            masterObj.put("latitude", latitude);
            masterObj.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return masterObj;
    }

    /**
     * Empties the per-row fields after a success only; failure paths keep them, since they need
     * invoiceNo and tableCode for the status reset.
     */
    private void clearData() {
        this.invoiceNo = "";
        this.masterId = "";
        this.tableCode = "";
        this.activityType = "";
        this.isUpdated = "";
    }

}
