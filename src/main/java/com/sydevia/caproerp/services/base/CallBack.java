package com.sydevia.caproerp.services.base;

/**
 * Result of a server request, or of a local confirm dialog, told apart by its id.
 */
public interface CallBack {
    void onSuccess(int serviceId, ReqRes reqRes);

    void onError(int serviceId, String error);
}
