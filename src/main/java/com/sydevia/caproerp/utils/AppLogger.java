package com.sydevia.caproerp.utils;

import android.util.Log;

/**
 * Sends every message at error level so it shows under one common tag prefix.
 */
public class AppLogger {

    /** Fire off a log msg with Error log */
    public static void log(String sysOut, String... message){
        String tagName = "CAPRO_ERP_LOG";
        if(message != null && message.length > 0) {
            // Only the first optional argument is used. It is appended to the tag, for example
            // "CAPRO_ERP_LOG >> Sync".
            tagName = tagName + " >> " + message[0];
        }

        Log.e(tagName, sysOut);
    }
}
