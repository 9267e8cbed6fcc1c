/*
 * Shows the signed-in business's employees in a searchable, swipe-to-refresh list and lets each
 * row open edit, status change, dial, WhatsApp, map, report and management screens. Loading starts
 * in initView through fetchData, and every service reply comes back to _callBack, which parses the
 * JSON into employeeModelList, hands it to the adapter and ends the loading state through
 * cancelShimmer. Row actions arrive from the adapter as Handler messages. For delete, block or
 * activate, the handler first stores employeeId and statusCode, then asks for confirmation, and
 * confirmCallBack sends the status change whose reply _callBack reports using that stored
 * statusCode.
 */
package com.sydevia.caproerp.activities.employee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.reports.UserwiseReportActivity;
import com.sydevia.caproerp.adapters.EmployeeListAdapter;
import com.sydevia.caproerp.animations.CustomItemAnimator;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the loaded employees, the pending status action and the search and refresh views in fields
 * shared by the service callbacks, the row handler and the text and touch listeners.
 */
public class EmployeeActivity extends SuperActivity {

    // region :: VARIABLES

    /*Variables*/
    private int statusCode = 0;
    /**
     * Target of the pending delete, block or activate action, set in _handler before the confirm
     * dialog and read in confirmCallBack once the user says yes.
     */
    private long employeeId = 0;
    /**
     * Single list reused across loads: makeListFromJsonArray appends to it, so each caller clears
     * it first or rows would be added twice; the same list is also passed on to the user-wise
     * report screen.
     */
    private List<EmployeeModel> employeeModelList = new ArrayList<>();
    /**
     * Language code read in onResume, falling back to "en" when the preference returns null.
     */
    private String localLang = "";

    /*Views*/
    private RecyclerView rvEmployeeList;
    /**
     * Created with _handler, so its row actions come back as messages with a what code and the
     * EmployeeModel in obj.
     */
    private EmployeeListAdapter employeeListAdapter;
    private EditText etSearch;
    private FloatingActionButton fabAddEmployee;
    private FloatingActionMenu fabMenu;

    /*Layouts*/
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rlMainLayout;
    private View liErrorLayout;

    // endregion

    // region :: LIFE CYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        initView();
    }

    // endregion

    // region :: INITIATOR

    private void initView() {
        rvEmployeeList = findViewById(R.id.rv_employee_list);
        // No data is given at first; rows appear only after updateData runs in _callBack or
        // cancelShimmer.
        employeeListAdapter = new EmployeeListAdapter(this, null, _handler);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvEmployeeList.setItemAnimator(new CustomItemAnimator());
        rvEmployeeList.setLayoutManager(mLayoutManager);
        rvEmployeeList.setAdapter(employeeListAdapter);
        etSearch = findViewById(R.id.et_search);
        fabAddEmployee = findViewById(R.id.fab_add_employee);
        fabMenu = findViewById(R.id.fab_menu);
        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);
        mSwipeRefreshLayout = findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The add button stands apart from this menu, which starts hidden.
        fabMenu.setVisibility(View.GONE);

        // The first load starts here, before any listener is attached, so a reply can arrive while
        // the search field is still unwired.
        fetchData();
        // A pull-down repeats the same fetch; cancelShimmer later turns the spinner off whether
        // the reply succeeds or fails.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        // Listeners are attached last, after every view they use has been looked up above.
        fabAddEmployee.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    // endregion

    // region :: FUNCTIONS

    public void fetchData() {
        // The shimmer placeholder freezes the list and disables the add button only while the
        // adapter still has its shimmer flag set; cancelShimmer clears that flag, so later
        // refreshes skip this step.
        if (employeeListAdapter.isShimmer)
            showShimmer();

        /*API Call to fetch Employee List*/
        GeneralService.getInstance(_callBack).getEmployeeList(this);
    }

    private void showShimmer() {
        // A frozen layout blocks scrolling and layout passes while the placeholder rows are shown.
        rvEmployeeList.setLayoutFrozen(true);
        fabAddEmployee.setEnabled(false);
    }

    private void cancelShimmer(boolean isSuccess) {
        // Clearing the flag before notifyDataSetChanged lets the adapter redraw real rows in place
        // of the placeholders.
        employeeListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        employeeListAdapter.notifyDataSetChanged();
        rvEmployeeList.setLayoutFrozen(false);
        fabAddEmployee.setEnabled(true);

        // On success the list replaces the error layout; on failure the error layout shows instead
        // and the list is hidden.
        if (isSuccess) {
            rvEmployeeList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // Gives the adapter whatever employeeModelList already holds, such as the rows from an
            // earlier load, before the list is hidden.
            employeeListAdapter.updateData(employeeModelList);
            rvEmployeeList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each JSON object into an EmployeeModel through the AppUtils getters and appends it to
     * the shared list, which it then returns. A null or empty array leaves the list as it was.
     */
    private List<EmployeeModel> makeListFromJsonArray(JSONArray employeeList) {
        if (employeeList != null && employeeList.length() > 0) {
            for (int i = 0; i < employeeList.length(); i++) {
                try {
                    EmployeeModel theModel = new EmployeeModel();
                    JSONObject jo = employeeList.getJSONObject(i);

                    theModel.employeeId = AppUtils.getLongValueFromJson(jo, "employee_id");
                    theModel.userId = AppUtils.getLongValueFromJson(jo, "user_id");
                    theModel.employeeCode = AppUtils.getStringValueFromJson(jo, "employee_code");
                    theModel.employeeName = AppUtils.getStringValueFromJson(jo, "employee_name");
                    theModel.employeeNameLocal = AppUtils.getStringValueFromJson(jo, "employee_name_local");
                    theModel.baseSalary = AppUtils.getDoubleValueFromJson(jo, "employee_base_salary");
                    theModel.contactNo = AppUtils.getStringValueFromJson(jo, "employee_contact_no");
                    theModel.whatsappNo = AppUtils.getStringValueFromJson(jo, "employee_whatsapp_no");
                    theModel.email = AppUtils.getStringValueFromJson(jo, "employee_email");
                    theModel.employeeDOB = AppUtils.getStringValueFromJson(jo, "employee_dob");
                    theModel.location = AppUtils.getStringValueFromJson(jo, "employee_location");
                    theModel.latitude = AppUtils.getStringValueFromJson(jo, "employee_latitude");
                    theModel.longitude = AppUtils.getStringValueFromJson(jo, "employee_longitude");
                    theModel.address = AppUtils.getStringValueFromJson(jo, "employee_address");
                    theModel.countryId = AppUtils.getLongValueFromJson(jo, "employee_country_id");
                    theModel.countryName = AppUtils.getStringValueFromJson(jo, "employee_country_name");
                    theModel.countryCode = AppUtils.getStringValueFromJson(jo, "employee_country_code");
                    theModel.stateId = AppUtils.getLongValueFromJson(jo, "employee_state_id");
                    theModel.stateName = AppUtils.getStringValueFromJson(jo, "employee_state_name");
                    theModel.currencyCode = AppUtils.getStringValueFromJson(jo, "employee_currency_code");
                    theModel.employeeStatus = AppUtils.getLongValueFromJson(jo, "employee_status");

                    // An item whose getJSONObject or field reads throw is skipped, because the add
                    // is inside the try; the loop goes on with the next index.
                    employeeModelList.add(theModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the field itself, not a new list, so the adapter and the activity refer to the
        // same list object.
        return employeeModelList;
    }

    private void closeFabMenu() {
        // The true argument asks the menu library to animate the close.
        fabMenu.close(true);
    }

    // endregion

    // region :: CALL BACK

    private final CallBack _callBack = new CallBack() {

        @Override
        public void onSuccess(int reqResCode, ReqRes reqRes) {
            JSONArray employeeList = null;
            // Results are split by request code: this branch fills the list and ends the loading
            // state, and the 537 branch reports a status change and reloads the rows from its
            // reply.
            if (reqResCode == 536) {
                try {
                    // Error code 0 with a non-empty "values" array is the only path that calls
                    // cancelShimmer(true); a missing or empty array ends in the error layout.
                    if (reqRes.errorCode == 0) {
                        if (reqRes.resBody.has("values")) {
                            employeeList = reqRes.resBody.getJSONArray("values");
                        }
                        if (employeeList != null && employeeList.length() > 0) {
                            AppLogger.log("Employee List : " + employeeList);
                            // Clearing before parsing keeps makeListFromJsonArray from appending
                            // onto the previous rows.
                            employeeModelList.clear();
                            employeeListAdapter.updateData(makeListFromJsonArray(employeeList));
                            cancelShimmer(true);
                        } else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (reqRes.errorCode == 2500) {
                        // Error code 2500 is handled like an empty result, with the same
                        // no-records message, while any other non-zero code shows the generic
                        // error.
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }

            } else if (reqResCode == 537) {

                try {
                    AppLogger.log(reqRes.errorMessage);
                    if (reqRes.errorCode == 0) {
                        // statusCode was set by _handler before the confirmation, so it picks the
                        // message for this reply: 1 active, 2 blocked, 3 deleted; any other value
                        // shows no success message.
                        if (statusCode == 1) {
                            snackBar(rlMainLayout, getString(R.string.success_message_employee_active));
                        } else if (statusCode == 2) {
                            snackBar(rlMainLayout, getString(R.string.success_message_employee_blocked));
                        } else if (statusCode == 3) {
                            snackBar(rlMainLayout, getString(R.string.success_message_employee_deleted));
                        }
                        // Unlike the first branch, an empty array here still replaces the rows, so
                        // the list can become empty after the last employee is deleted.
                        if (reqRes.resBody.has("values")) {
                            employeeList = reqRes.resBody.getJSONArray("values");
                        }
                        if (employeeList != null) {
                            AppLogger.log("Employee List : " + employeeList);
                            employeeModelList.clear();
                            employeeListAdapter.updateData(makeListFromJsonArray(employeeList));
                        } else {
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else {
                        // A failed status change shows the server's own errorMessage rather than a
                        // fixed string.
                        snackBar(rlMainLayout, reqRes.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }

            }
        }

        @Override
        public void onError(int reqResCode, String errorMsg) {
            // Any transport failure ends the loading state and shows the error layout, whatever
            // the request code was.
            AppLogger.log(errorMsg);
            cancelShimmer(false);
            snackBar(rlMainLayout, errorMsg);
        }
    };

    // endregion

    // region :: HANDLERS

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 1 is shared with the edit path, and onActivityResult reloads on
            // RESULT_OK whichever request code it gets.
            if (v.getId() == R.id.fab_add_employee) {
                startActivityForResult(new Intent(EmployeeActivity.this, AddEmployeeActivity.class), 1);
                closeFabMenu();
            }
        }
    };

    /**
     * Receives row actions from the adapter. msg.what picks the action, and only messages whose
     * obj is an EmployeeModel are handled; any other message is only logged.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof EmployeeModel) {
                // Any row action first closes the floating menu so it does not stay open over the
                // next screen or dialog.
                closeFabMenu();
                EmployeeModel theEmployee = (EmployeeModel) msg.obj;
                // Edit passes the employee as an extra to the add screen, which returns through
                // onActivityResult.
                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + theEmployee.employeeId);
                    Intent i = new Intent(EmployeeActivity.this, AddEmployeeActivity.class);
                    i.putExtra("employee", theEmployee);
                    startActivityForResult(i, 1);
                } else if (msg.what == 2) {
                    /*Delete employee*/
                    AppLogger.log("DELETE >>>> " + theEmployee.employeeId);
                    // Worked path for delete: what 2 stores the id and statusCode 3, the confirm
                    // dialog is shown with id 11, a yes answer reaches confirmCallBack with 11 and
                    // sends changeEmployeeStatus with status 3, and the reply in _callBack then
                    // shows the deleted message because statusCode is 3.
                    employeeId = theEmployee.employeeId;
                    statusCode = 3;
                    // The dialog ids 11, 12 and 13 must match the branches in confirmCallBack,
                    // which map them to the status values 3, 2 and 1.
                    AppUtils.getInstance().showConfirm(11, getString(R.string.delete_party_text), getString(R.string.warning_field_delete_party), confirmCallBack, EmployeeActivity.this);
                } else if (msg.what == 3) {
                    /*Block employee*/
                    AppLogger.log("BLOCK >>>> " + theEmployee.employeeId);
                    employeeId = theEmployee.employeeId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_party_text), getString(R.string.warning_field_block_party), confirmCallBack, EmployeeActivity.this);
                } else if (msg.what == 4) {
                    /*Active employee*/
                    AppLogger.log("ACTIVE >>>> " + theEmployee.employeeId);
                    employeeId = theEmployee.employeeId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_party_text), getString(R.string.warning_field_active_party), confirmCallBack, EmployeeActivity.this);
                } else if (msg.what == 5) {
                    /*Call Employee*/
                    AppLogger.log("PHONE >>>> " + theEmployee.employeeId);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Opens the dialer with the number filled in but does not place the call.
                    intent.setData(Uri.parse("tel:" + theEmployee.contactNo));
                    startActivity(intent);
                } else if (msg.what == 6) {
                    /*WhatsApp Employee*/
                    AppLogger.log("WHATSAPP >>>> " + theEmployee.employeeId);
                    // The country code and WhatsApp number are joined with no separator, so both
                    // must already hold digits only for the link to resolve.
                    String url = "https://wa.me/" + theEmployee.countryCode + theEmployee.whatsappNo;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (msg.what == 7) {
                    /*Show location on map*/
                    AppLogger.log("LOCATION >>>> " + theEmployee.employeeId);
                    // Only a null value counts as missing here; an empty string still builds the
                    // map link.
                    if (theEmployee.latitude != null && theEmployee.longitude != null) {
                        // The query takes the form loc:latitude,longitude followed by the employee
                        // name in brackets, which the map app shows as the pin label.
                        String uri = "http://maps.google.com/maps?q=loc:" + theEmployee.latitude + "," + theEmployee.longitude + " (" + theEmployee.employeeName + ")";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // Targets the Google Maps activity directly, so startActivity throws if
                        // that app is not installed.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        AppLogger.log(getString(R.string.error_message_no_location_found));
                        snackBar(rlMainLayout, getString(R.string.error_message_no_location_found));
                    }
                } else if (msg.what == 8) {
                    /*Show user-wise report for the employee*/
                    Intent i = new Intent(EmployeeActivity.this, UserwiseReportActivity.class);
                    i.putExtra("employee", theEmployee);
                    // Sends the whole loaded list together with the selected employee, cast to
                    // Serializable for the extra.
                    i.putExtra("employee_list", (Serializable) employeeModelList);
                    startActivity(i);
                } else if (msg.what == 9) {
                    /*Manage Employee*/
                    Intent i = new Intent(EmployeeActivity.this, ManageEmployeeActivity.class);
                    i.putExtra("employee", theEmployee);
                    startActivity(i);
                }
            }
        }
    };

    /**
     * Receives the confirm dialog's answer: onSuccess is the yes button, keyed by the dialog id
     * given in _handler, and onError is the no button, which leaves the list unchanged.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int reqResCode, ReqRes reqRes) {
            /*YES Button Click*/
            if (reqResCode == 11) {
                /*Delete employee*/
                GeneralService.getInstance(_callBack).changeEmployeeStatus(EmployeeActivity.this, 3, employeeId);
            } else if (reqResCode == 12) {
                /*Block employee*/
                GeneralService.getInstance(_callBack).changeEmployeeStatus(EmployeeActivity.this, 2, employeeId);
            } else if (reqResCode == 13) {
                /*Active employee*/
                GeneralService.getInstance(_callBack).changeEmployeeStatus(EmployeeActivity.this, 1, employeeId);
            }
        }

        @Override
        public void onError(int reqResCode, String errorMsg) {
            /*NO Button Click*/
        }
    };

    // endregion

    // region :: TEXT WATCHER

    TextWatcher textWatcher = new TextWatcher() {
        // Swaps the right-hand icon as the text changes: clear while there is text and filter when
        // the field is empty; the touch listener relies on this icon to find its hit area.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering is delegated to the adapter's Filter on every edit, so clearing the field
            // runs the filter with an empty query.
            employeeListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // endregion

    // region :: TOUCH

    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only a finger-up event is tested; returning false for all other events leaves normal
            // focus and cursor handling to the field.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable, set by the watcher to the
                // clear or filter icon. The X relative to the field is compared with the field's
                // width, so the hit area is the icon's strip at the right edge wherever the field
                // sits on screen. The clear takes place only on finger up.
                if (event.getX() >= (etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // Setting empty text fires the watcher, which runs the filter with an empty
                    // query; the icon is then reset to the filter drawable here as well.
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    // endregion

    // region :: OVERRIDES

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the language every time the screen returns to the front, so a change made on
        // another screen takes effect here.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add or edit screen reloads the list; a cancelled screen leaves
        // the rows as they are.
        if(resultCode == RESULT_OK){
            fetchData();
        }
    }

    // endregion
}
