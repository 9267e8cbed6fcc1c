package com.sydevia.caproerp.activities.utils.printer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A printer that prints a bitmap, such as a screenshot of a rendered receipt.
 */
public interface PrinterCommands2 {

    void printDensu(Context context, Bitmap bitmap);
}
