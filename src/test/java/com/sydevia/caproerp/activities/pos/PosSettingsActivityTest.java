package com.sydevia.caproerp.activities.pos;

import static org.junit.Assert.assertEquals;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.database.DatabaseHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosSettingsActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        PosTestSupport.catalogAndPosLogin();
    }

    @Test
    public void syncFetchesMasterDataIntoLocalTables() throws Exception {
        PosSettingsActivity settings = Robolectric.buildActivity(PosSettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_sync).performClick();
        DatabaseHandler db = DatabaseHandler.getInstance(settings);
        TestSupport.waitUntil(() -> db.getCountInInvoiceNoGeneratorTable() > 0);
        JSONArray products = db.getAllDataInProductTableBy(" ORDER BY product_name ASC");
        assertEquals(3, products.length());
        assertEquals("Chips", products.getJSONObject(0).getString("product_name"));
        System.out.println(products);
        System.out.println(db.getAllDataInMultiUnitTableBy(""));
        System.out.println(db.getAllDataInPartyTableBy(""));
        System.out.println(db.getAllDataInPaymentMethodTableBy(""));
        System.out.println(db.getAllDataInInvoiceNoGeneratorTableBy(""));
    }
}
