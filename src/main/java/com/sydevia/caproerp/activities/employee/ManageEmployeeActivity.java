/*
 * Lets an administrator view and change one employee's six edit and delete permissions for sales,
 * purchases and payments. onCreate reads the employee from the launching intent, and initView
 * binds the switches and starts an asynchronous fetch. The fetch result fills the shared
 * employeePermissions object and sets each switch. From then on, toggling a switch writes 1 or 0
 * into that same object through changeLabelName. The save button sends the object back, and a
 * successful update closes the screen. A single CallBack instance serves both requests and tells
 * them apart by service id.
 */
package com.sydevia.caproerp.activities.employee;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageEmployeeActivity extends SuperActivity {

    /**
     * Read from the intent extra "employee" in onCreate; initView and fetchData dereference it, so
     * the screen assumes the extra is always supplied.
     */
    private EmployeeModel employeeModel = null;
    /**
     * Filled in onResume from preferences, falling back to "en", and passed to
     * changeLocalLanguage.
     */
    private String localLang = "";
    private Switch swEditSales, swEditPurchase, swEditPayment, swDeleteSales, swDeletePurchase, swDeletePayment;
    private TextView txtEmployeeDetails;
    private View rlMainLayout;
    private Button btnSave;
    /**
     * The one piece of state shared by fetch, toggling and save: null until a successful fetch,
     * then mutated in place by changeLabelName and sent as-is by the save button.
     */
    private JSONObject employeePermissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_employee);

        // Must run before initView, which reads employeeName and whose fetchData reads employeeId
        // from this model.
        employeeModel = (EmployeeModel) getIntent().getSerializableExtra("employee");

        initView();
    }

    /**
     * Has to run after setContentView, because every findViewById here looks up views in the
     * activity_manage_employee layout.
     */
    private void initView(){
        swEditSales = (Switch)findViewById(R.id.sw_edit_sales);
        swEditPurchase = (Switch)findViewById(R.id.sw_edit_purchase);
        swEditPayment = (Switch)findViewById(R.id.sw_edit_payment);
        swDeleteSales = (Switch)findViewById(R.id.sw_delete_sales);
        swDeletePurchase = (Switch)findViewById(R.id.sw_delete_purchase);
        swDeletePayment = (Switch)findViewById(R.id.sw_delete_payment);
        txtEmployeeDetails = (TextView)findViewById(R.id.txt_employee_details);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        btnSave = (Button)findViewById(R.id.btn_save);

        txtEmployeeDetails.setText(employeeModel.employeeName);

        // Each switch forwards its own id to changeLabelName, which maps the id to a JSON key, so
        // all six listeners share one update path.
        swEditSales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_edit_sales, isChecked);
            }
        });
        swEditPurchase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_edit_purchase, isChecked);
            }
        });
        swEditPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_edit_payment, isChecked);
            }
        });
        swDeleteSales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_delete_sales, isChecked);
            }
        });
        swDeletePurchase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_delete_purchase, isChecked);
            }
        });
        swDeletePayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeLabelName(R.id.sw_delete_payment, isChecked);
            }
        });

        // The request is asynchronous; until its callback arrives employeePermissions is null, so
        // touching a switch makes changeLabelName return without storing or relabelling.
        fetchData();

        btnSave.setOnClickListener(_click);
    }

    /**
     * Results arrive in _callBack.onSuccess under service id 563, or in onError.
     */
    private void fetchData(){
        GeneralService.getInstance(_callBack).getEmployeePermissions(this, employeeModel.employeeId);
    }

    /**
     * Stores 1 for on and 0 for off under the key tied to the switch id, then sets the switch text
     * to the on or off string. For example, turning swDeletePayment on stores delete_payment = 1
     * and shows R.string.on. An id with no matching case changes nothing.
     */
    private void changeLabelName(int id, boolean isTrue){
        if (employeePermissions == null) {
            return;
        }
        switch(id){
            case R.id.sw_edit_sales:
                try {
                    employeePermissions.put("edit_sales", isTrue ? 1 : 0);
                    swEditSales.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sw_edit_purchase:
                try {
                    employeePermissions.put("edit_purchase", isTrue ? 1 : 0);
                    swEditPurchase.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sw_edit_payment:
                try {
                    employeePermissions.put("edit_payment", isTrue ? 1 : 0);
                    swEditPayment.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sw_delete_sales:
                try {
                    employeePermissions.put("delete_sales", isTrue ? 1 : 0);
                    swDeleteSales.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sw_delete_purchase:
                try {
                    employeePermissions.put("delete_purchase", isTrue ? 1 : 0);
                    swDeletePurchase.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sw_delete_payment:
                try {
                    employeePermissions.put("delete_payment", isTrue ? 1 : 0);
                    swDeletePayment.setText(isTrue ? getString(R.string.on) : getString(R.string.off));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * The only case is btn_save, so clicks from any other view would fall through without action.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_save:
                    // Sends the whole permissions object as currently mutated by the switches; the
                    // reply arrives in onSuccess under service id 564.
                    GeneralService.getInstance(_callBack).updateEmployeePermissions(ManageEmployeeActivity.this,employeePermissions);
                    break;
            }
        }
    };

    /**
     * Passed to GeneralService for both the fetch and the update, so every branch below must check
     * serviceId before touching the response.
     */
    private final CallBack _callBack = new CallBack() {

        @Override
        public void onError(int serviceId, String message) {
            // Service-level failures for either request are logged and shown in a snackbar;
            // employeePermissions is left unchanged.
            AppLogger.log(message);
            snackBar(rlMainLayout, message);
        }

        @Override
        public void onSuccess(int serviceId, ReqRes response) {
            // 563: fetch employee permissions
            if (serviceId == 563) {
                // A zero errorCode is treated as success; any other value shows
                // response.errorMessage instead.
                if (response.errorCode == 0) {
                    try {
                        // A response without a "values" object leaves employeePermissions null,
                        // and changeLabelName then ignores every later toggle.
                        employeePermissions = response.resBody.has("values") ? response.resBody.getJSONObject("values") : null;
                            boolean canEditSales = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "edit_sales"));
                            // setChecked notifies the listener only when the checked state
                            // actually changes. The explicit changeLabelName call that follows
                            // makes sure the label and stored value are set even when the switch
                            // already matched, for example a permission of 0 on a switch that
                            // starts unchecked.
                            swEditSales.setChecked(canEditSales);
                            changeLabelName(R.id.sw_edit_sales, canEditSales);

                            boolean canEditPurchase = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "edit_purchase"));
                            swEditPurchase.setChecked(canEditPurchase);
                            changeLabelName(R.id.sw_edit_purchase, canEditPurchase);


                            boolean canEditPayment = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "edit_payment"));
                            swEditPayment.setChecked(canEditPayment);
                            changeLabelName(R.id.sw_edit_payment, canEditPayment);


                            boolean canDeleteSale = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "delete_sales"));
                            swDeleteSales.setChecked(canDeleteSale);
                            changeLabelName(R.id.sw_delete_sales, canDeleteSale);


                            boolean canDeletePurchase = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "delete_purchase"));
                            swDeletePurchase.setChecked(canDeletePurchase);
                            changeLabelName(R.id.sw_delete_purchase, canDeletePurchase);


                            boolean canDeletePayment = AppUtils.getInstance().convertIntToBool((int) AppUtils.getLongValueFromJson(employeePermissions, "delete_payment"));
                            swDeletePayment.setChecked(canDeletePayment);
                            changeLabelName(R.id.sw_delete_payment, canDeletePayment);
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(rlMainLayout, e.getMessage());
                    }
                } else {
                    AppLogger.log(response.errorMessage);
                    snackBar(rlMainLayout, response.errorMessage);
                }
            } else if(serviceId == 564){
                // 564: update employee permissions
                if (response.errorCode == 0) {
                    // The same success string is both logged and shown to the user.
                    AppLogger.log(getString(R.string.success_message_permissions_updated));
                    snackBar(rlMainLayout, getString(R.string.success_message_permissions_updated));

                    // Closes the screen only after the server confirms the update; on a non-zero
                    // errorCode the user stays and can retry.
                    finish();
                } else {
                    AppLogger.log(response.errorMessage);
                    snackBar(rlMainLayout, response.errorMessage);
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the preference a second time when it is non-null; "en" is the default when no
        // language was stored.
        localLang = (prefGetString("LOCAL_LANGUAGE")!=null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
