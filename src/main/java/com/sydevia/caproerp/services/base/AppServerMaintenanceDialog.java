package com.sydevia.caproerp.services.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shown while the server answers that it is under maintenance (errorcode 1002).
 */
public class AppServerMaintenanceDialog extends ProgressDialog {

    public AppServerMaintenanceDialog(Context context, int theme) {
        super(context, theme);
        setMessage("The server is under maintenance. Please try again after some time.");
    }
}
