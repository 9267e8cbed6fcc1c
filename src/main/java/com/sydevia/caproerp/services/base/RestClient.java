/*
 * Sends each service request as an HTTP call and delivers the outcome on the main thread. A
 * subclass calls initReqRes for a fresh ReqRes with its URL, fills in body, callback, id and
 * loading flag, and passes it to makeRequestBy, which sets the method, may show the shared
 * progress dialog and starts RestAsyncTask. The task writes status, message and parsed body back
 * onto that same ReqRes in the background, and onPostExecute picks onError or onSuccess from them.
 * The task itself never dismisses the dialog; that is left to callers of hideProgress.
 */
package com.sydevia.caproerp.services.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.cons.AppCons;
import com.sydevia.caproerp.utils.AppLogger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Base of the services: posts a request's JSON body to the endpoint off the main thread and hands
 * the result to the request's callback on the main thread. Every answer that arrived reaches onSuccess
 * with its errorcode and the server's message (the screens test the code); onError is for a request
 * that got no answer.
 */
public class RestClient {

    /**
     * Replaced by every initReqRes call, so a subclass must finish filling one request before
     * starting the next; makeRequestBy works on whatever ReqRes it is handed, not on this field.
     */
    protected ReqRes _reqRes;
    private SuperActivity _activity;
    private ProgressDialog _progress;

    protected void initReqRes(SuperActivity activity, String serviceName) {
        _activity = activity;
        _reqRes = new ReqRes();
        _reqRes.serviceName = serviceName;
        // For serviceName "user_make_sale" the URL is BASE_URL_API followed by "user_make_sale/";
        // the trailing slash is always added.
        _reqRes.url = AppCons.BASE_URL_API + serviceName + "/";
    }

    protected void makeRequestBy(ReqRes reqRes, String method) {
        reqRes.reqMethod = method;
        if (reqRes.isShowLoading) {
            showProgress();
        }
        // reqBody must be set before this: the task always writes it, and a null body fails in
        // toString and comes back as the 502 connection error.
        new RestAsyncTask(_activity).execute(reqRes);
    }

    private void showProgress() {
        try {
            // A dialog built on an earlier activity is dismissed and rebuilt, so it never shows
            // over a screen it wasn't made for.
            if (_progress == null || _progress.getContext() != _activity) {
                hideProgress();
                _progress = new ProgressDialog(_activity);
                _progress.setMessage("Please wait...");
                _progress.setCancelable(false);
            }
            // Two requests in a row share one dialog, and a finishing activity gets none.
            if (!_progress.isShowing() && !_activity.isFinishing()) {
                _progress.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideProgress() {
        try {
            if (_progress != null && _progress.isShowing()) {
                _progress.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static class RestAsyncTask extends AsyncTask<ReqRes, Integer, ReqRes> {
        private final SuperActivity activity;

        RestAsyncTask(SuperActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ReqRes doInBackground(ReqRes... req) {
            ReqRes reqRes = req[0];
            AppLogger.log("url => " + reqRes.url);
            AppLogger.log("Inputs => " + reqRes.reqBody);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(reqRes.url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod(reqRes.reqMethod);
                connection.setRequestProperty("Content-Type", "application/json");
                // Only the read timeout is set: a server that accepts the connection but sends
                // nothing ends in the 502 branch after 15 seconds; connecting uses the platform
                // default.
                connection.setReadTimeout(1000 * 15);

                OutputStream os = connection.getOutputStream();
                try {
                    os.write(reqRes.reqBody.toString().getBytes("UTF-8"));
                    os.flush();
                } finally {
                    os.close();
                }

                // Only status 200 is read as a body; any other status, 201 included, is reported
                // through errorMessage.
                if (connection.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            body.append(line).append('\n');
                        }
                    } finally {
                        in.close();
                    }
                    // An empty 200 leaves resBody null, which onPostExecute reports as a
                    // communication error; a body that isn't JSON throws here and ends as 502.
                    if (body.length() > 0) {
                        reqRes.errorCode = 0;
                        reqRes.errorMessage = null;
                        reqRes.resBody = new JSONObject(body.toString());
                    }
                } else {
                    reqRes.errorCode = connection.getResponseCode();
                    reqRes.errorMessage = connection.getResponseCode() + " : " + connection.getResponseMessage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Every exception, timeouts and JSON parse errors included, is reported as 502, so
                // callers can't tell them apart by code.
                reqRes.errorCode = 502;
                reqRes.errorMessage = "Cannot connect to the server. please check your internet connection and try again";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return reqRes;
        }

        @Override
        protected void onPostExecute(ReqRes reqRes) {
            // Only HTTP or connection failures are nonzero here; the server's own errorcode is
            // copied in later and still goes to onSuccess.
            if (reqRes.errorCode != 0) {
                reqRes._callback.onError(reqRes.serviceID, reqRes.errorMessage);
                return;
            }
            JSONObject output = reqRes.resBody;
            if (output == null) {
                reqRes._callback.onError(reqRes.serviceID, "Cannot communicate with server, Please check your internet connection");
                return;
            }
            AppLogger.log("Output => " + output);
            // Missing fields leave code 0 and a null message; if errorcode can't be read as a
            // number, reading stops there and errormessage is skipped.
            String message = null;
            long errorCode = 0;
            try {
                if (output.has("errorcode"))
                    errorCode = output.getLong("errorcode");
                if (output.has("errormessage"))
                    message = output.getString("errormessage");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A body of {"errorcode":3,"errormessage":"Invalid"} reaches onSuccess with errorCode
            // 3 and that message, so each callback must test errorCode itself.
            reqRes.errorCode = (int) errorCode;
            reqRes.errorMessage = message;
            if (errorCode == AppCons.ERROR_CODE_SERVER_MAINTENANCE && activity != null) {
                activity.showSeverMaintenance(activity);
            }
            try {
                // An "error" object replaces errormessage: {"error":{"Data":{"message":"Stock
                // low"}}} gives "Stock low", since the key match ignores case; no data key gives
                // "Action not completed."; an "error" that isn't an object throws and keeps
                // errormessage.
                if (output.has("error")) {
                    JSONObject error = output.getJSONObject("error");
                    JSONObject errObject = null;
                    Iterator<String> keys = error.keys();
                    while (keys.hasNext()) {
                        String dataKey = keys.next();
                        if ("data".equalsIgnoreCase(dataKey)) {
                            errObject = error.getJSONObject(dataKey);
                            break;
                        }
                    }
                    if (errObject != null) {
                        message = errObject.has("message") ? errObject.getString("message") : "operation failed, Error message not available";
                    } else {
                        message = "Action not completed.";
                    }
                    reqRes.errorMessage = message;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            reqRes._callback.onSuccess(reqRes.serviceID, reqRes);
        }
    }
}
