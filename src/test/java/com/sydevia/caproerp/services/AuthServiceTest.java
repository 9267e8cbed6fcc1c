package com.sydevia.caproerp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydevia.caproerp.TestSupport;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private final ReqRes[] success = new ReqRes[1];
    private final String[] error = new String[1];
    private SuperActivity activity;

    private final CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            success[0] = reqRes;
        }

        @Override
        public void onError(int serviceId, String message) {
            error[0] = message;
        }
    };

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(SuperActivity.class).setup().get();
    }

    @Test
    public void loginWithSeededAccountReturnsProfileAndToken() throws Exception {
        AuthService.getInstance(callBack).userLogin("admin@demo", "admin123", null, activity);
        TestSupport.waitUntil(() -> success[0] != null || error[0] != null);

        assertNull(error[0]);
        assertEquals(ServiceNames.REQUEST_ID_USER_LOGIN, success[0].serviceID);
        assertEquals(0, success[0].errorCode);
        JSONObject profile = success[0].resBody.getJSONObject("values");
        assertEquals("1", profile.getString("user_id"));
        assertEquals("default", profile.getString("login_type"));
        assertEquals("demo", profile.getString("domain"));
        assertTrue(success[0].resBody.getString("access_token").length() > 5);
    }

    @Test
    public void wrongPasswordReachesOnErrorWithServerMessage() {
        AuthService.getInstance(callBack).userLogin("admin@demo", "wrong", null, activity);
        TestSupport.waitUntil(() -> success[0] != null || error[0] != null);

        assertNull(success[0]);
        assertEquals("Invalid username or password", error[0]);
    }
}
