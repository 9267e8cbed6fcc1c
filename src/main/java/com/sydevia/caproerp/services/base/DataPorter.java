package com.sydevia.caproerp.services.base;

import com.sydevia.caproerp.models.KeyValueModel;

/**
 * Hands a value picked in a dialog (a date, a time, a list row) back to the screen that opened it.
 */
public interface DataPorter {
    void successData(String type, int requestCode, Object data);

    void successData(String type, KeyValueModel keyValueModel);

    void successData(int requestCode, KeyValueModel keyValueModel);

    void onSuccess(int requestCode, String type, String data);

    void onError(int requestCode, String error);

    void onError(String type, String error);
}
