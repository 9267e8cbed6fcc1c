/*
 * Sends login and logout requests through the inherited RestClient flow and passes each outcome to
 * a UI callback. Both requests build a JSON body of inputs plus modecode 100, prepare the shared
 * request with an endpoint name and request code, route the reply to the internal callback, then
 * post it. The internal callback hides the progress indicator before forwarding.
 */
package com.sydevia.caproerp.services;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.services.base.RestClient;
import com.sydevia.caproerp.utils.AppUtils;

import org.json.JSONObject;

public class AuthService extends RestClient {
    private static AuthService _self;
    private static CallBack _uiCallBack;

    private AuthService() {
    }

    /**
     * Creates the single instance on first use only; the callback is static and replaced on every
     * call, so a reply to an earlier pending request reaches the newest caller's callback.
     */
    public static AuthService getInstance(CallBack callBack) {
        if (_self == null)
            _self = new AuthService();
        _uiCallBack = callBack;
        return _self;
    }

    private final CallBack authServiceCallBack = new CallBack() {
        @Override
        public void onSuccess(int requestCode, ReqRes _result) {
            hideProgress();
            _uiCallBack.onSuccess(requestCode, _result);
        }

        @Override
        public void onError(int requestCode, String response) {
            hideProgress();
            // A logout error is passed on as success with the current request object, so the UI
            // completes its logout path even when the server call fails.
            if (requestCode == ServiceNames.REQUEST_ID_USER_LOGOUT) {
                _uiCallBack.onSuccess(requestCode, _reqRes);
            } else {
                _uiCallBack.onError(requestCode, response);
            }
        }
    };

    public void userLogin(String userName, String password, String deviceToken, SuperActivity activity) {
        // Missing credentials or a missing activity are reported through the same callback with
        // the login request code instead of throwing, which also hides any progress indicator.
        if (userName == null || password == null || activity == null) {
            authServiceCallBack.onError(ServiceNames.REQUEST_ID_USER_LOGIN, "Some error occurred");
            return;
        }

        try {
            JSONObject body = new JSONObject();
            JSONObject inputs = new JSONObject();

            JSONObject loginInfo = new JSONObject();
            loginInfo.put("username", userName);
            loginInfo.put("password", password);
            loginInfo.put("platform", "APP");
            loginInfo.put("device_notify_id", deviceToken);
            loginInfo.put("auth_key", "YOUR_AUTH_KEY");

            loginInfo.put("device_uid", activity.getDeviceUID());
            loginInfo.put("current_version", "v0.7");
            loginInfo.put("app_version", "v6.5");
            loginInfo.put("domain", userName.substring(userName.lastIndexOf("@") + 1));
            loginInfo.put("ip_address", AppUtils.getIPAddress(true));
            // JSONObject.isNull is true for a missing key as well as for a JSON null, so
            // coordinates are added only when both are present.
            if (!SuperActivity.locationObj.isNull("latitude") && !SuperActivity.locationObj.isNull("longitude")) {
                loginInfo.put("latitude", SuperActivity.locationObj.getString("latitude"));
                loginInfo.put("longitude", SuperActivity.locationObj.getString("longitude"));
            }

            inputs.put("login-info", loginInfo);
            body.put("inputs", inputs);
            body.put("modecode", 100);

            initReqRes(activity, ServiceNames.URL_USER_LOGIN);
            _reqRes._callback = authServiceCallBack;
            _reqRes.reqBody = body;
            _reqRes.serviceID = ServiceNames.REQUEST_ID_USER_LOGIN;
            _reqRes.isShowLoading = true;

            makeRequestBy(_reqRes, "POST");
        } catch (Exception e) {
            e.printStackTrace();
            authServiceCallBack.onError(ServiceNames.REQUEST_ID_USER_LOGIN, "Some error occurred. Error=>" + e.getMessage());
        }
    }

    public void userLogout(SuperActivity activity) {
        try {
            JSONObject inputs = new JSONObject();
            JSONObject logoutObj = new JSONObject();
            JSONObject body = new JSONObject();
            inputs.put("request", logoutObj);
            // The logout request object stays empty; only the auth block taken from the activity
            // carries data.
            inputs.put("auth", activity.getUserAuthForValidationApi());

            body.put("inputs", inputs);
            body.put("modecode", 100);

            initReqRes(activity, ServiceNames.URL_USER_LOGOUT);
            _reqRes._callback = authServiceCallBack;
            _reqRes.reqBody = body;
            _reqRes.serviceID = ServiceNames.REQUEST_ID_USER_LOGOUT;
            _reqRes.isShowLoading = true;

            makeRequestBy(_reqRes, "POST");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
