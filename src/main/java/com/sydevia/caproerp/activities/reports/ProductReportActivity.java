/*
 * Shows the product report screen; it only inflates its layout on create and holds no further
 * logic.
 */
package com.sydevia.caproerp.activities.reports;

import android.os.Bundle;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;

public class ProductReportActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_report);
    }
}
