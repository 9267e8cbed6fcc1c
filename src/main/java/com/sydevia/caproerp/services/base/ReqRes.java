package com.sydevia.caproerp.services.base;

import org.json.JSONObject;

/**
 * One request and, once it has run, its response. RestClient fills url, serviceName and reqMethod;
 * the services set the callback, body, request id and whether a progress dialog shows.
 */
public class ReqRes {
    public String serviceName;
    public String url;
    public String reqMethod;
    public JSONObject reqBody;
    public int serviceID;
    public boolean isShowLoading;
    public CallBack _callback;

    public JSONObject resBody;
    public int errorCode;
    public String errorMessage;
}
