/*
 * On create, a success message passed in the intent is toasted first, then a stored session sends
 * the user straight on; otherwise the login button is wired to login(). login() checks both fields
 * and hands them to AuthService with loginCallBack. On a success code the callback stores the
 * parsed profile, the raw profile, the access token and the login type in preferences, and
 * openHome() reads that login type back to pick the dashboard. openHome() finishes this screen, so
 * Back does not lead back to the login form.
 */
package com.sydevia.caproerp.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.DashboardActivity;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.petrolpump.DashboardPetrolPumpActivity;
import com.sydevia.caproerp.activities.pos.PosDashboardActivity;
import com.sydevia.caproerp.cons.AppCons;
import com.sydevia.caproerp.cons.PageParams;
import com.sydevia.caproerp.cons.TableColumns;
import com.sydevia.caproerp.services.AuthService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;

import org.json.JSONObject;

/**
 * The launcher. Logged in, it opens the home of the stored login type at once; logged out, it shows
 * the login form, keeps the session the server answers with and then opens that home.
 */
public class SplashScreenActivity extends SuperActivity {

    private TextInputLayout tilUsername, tilPassword;
    private EditText etUsername, etPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        tilUsername = findViewById(R.id.til_username);
        tilPassword = findViewById(R.id.til_password);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        // The message is toasted before the session check, so it still shows when the screen
        // forwards at once.
        String message = getIntent().getStringExtra(PageParams.PARAMS_SUCCESS_MESSAGE);
        if (message != null) {
            toast(message);
        }

        // When a session is found the screen finishes in openHome, so the login button is never
        // given a listener.
        if (isUserLogged()) {
            openHome();
            return;
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String username = getTxtFrom(etUsername);
        String password = getTxtFrom(etPassword);
        // Both errors are set before the early return so every empty field is flagged in one tap,
        // and a null error clears an earlier message. For username "a" and an empty password, only
        // the password field is flagged and no request is sent.
        tilUsername.setError(username.isEmpty() ? getString(R.string.error_field_required) : null);
        tilPassword.setError(password.isEmpty() ? getString(R.string.error_field_required) : null);
        if (username.isEmpty() || password.isEmpty()) {
            return;
        }
        AuthService.getInstance(loginCallBack).userLogin(username, password, null, this);
    }

    private final CallBack loginCallBack = new CallBack() {
        @Override
        public void onSuccess(int serviceId, ReqRes reqRes) {
            // A reply that carries a non-success errorCode still arrives here; its message is
            // shown and nothing is stored.
            if (reqRes.errorCode != AppCons.ERROR_CODE_SUCCESS) {
                snackBar(btnLogin, reqRes.errorMessage);
                return;
            }
            try {
                JSONObject profile = reqRes.resBody.getJSONObject(AppCons.RES_VALUES);
                // The token is taken from the top level of the body when it is there, else from
                // the profile object; if neither has it, getString throws and the catch below
                // reports it.
                String token = reqRes.resBody.has(TableColumns.ACCESS_TOKEN) ? reqRes.resBody.getString(TableColumns.ACCESS_TOKEN)
                        : profile.getString(TableColumns.ACCESS_TOKEN);
                prefSetObject(AppCons.SHARED_PREFERENCE_USER_PROFILE_KEY, parseProfileJsonFromMasterData(profile));
                prefSetObject(AppCons.SHARED_PREFERENCE_USER_RES_KEY, profile);
                prefSetString(AppCons.SHARED_PREFERENCE_ACCESS_TOKEN_KEY, token);
                // The login type must be saved before openHome(), which reads it back; a profile
                // without one is stored as LOGIN_TYPE_DEFAULT.
                prefSetString(AppCons.SHARED_PREFERENCE_LOGIN_TYPE, profile.has(TableColumns.LOGIN_TYPE)
                        ? profile.getString(TableColumns.LOGIN_TYPE) : AppCons.LOGIN_TYPE_DEFAULT);
                openHome();
            } catch (Exception e) {
                e.printStackTrace();
                snackBar(btnLogin, "Some error occurred. Error=>" + e.getMessage());
            }
        }

        @Override
        public void onError(int serviceId, String error) {
            snackBar(btnLogin, error);
        }
    };

    private void openHome() {
        // equals is called on the constants, so a null login type is allowed; any value other than
        // POS or petrol pump, including the default, opens DashboardActivity.
        String loginType = prefGetString(AppCons.SHARED_PREFERENCE_LOGIN_TYPE);
        Class<?> home = DashboardActivity.class;
        if (AppCons.LOGIN_TYPE_POS.equals(loginType)) {
            home = PosDashboardActivity.class;
        } else if (AppCons.LOGIN_TYPE_PETROL_PUMP.equals(loginType)) {
            home = DashboardPetrolPumpActivity.class;
        }
        startActivity(new Intent(this, home));
        finish();
    }
}
