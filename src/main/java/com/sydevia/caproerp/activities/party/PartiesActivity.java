/*
 * Shows the list of parties and lets the user act on each row, loading the list from the server
 * or, when offline billing is on and local rows exist, from the local party table. fetchData
 * chooses the source. Server replies arrive in _callBack, which fills the shared partyModelList
 * through makeListFromJsonArray, copies it into the local table when offline billing is on, and
 * ends the loading state through cancelShimmer. Row actions from the adapter reach _handler as
 * message codes. A status change stores partyId and statusCode and asks for confirmation;
 * confirmCallBack then sends the request, and its reply (code 522) starts a fresh server fetch.
 * The search box filters the adapter, and its right-hand icon clears the text.
 */
package com.sydevia.caproerp.activities.party;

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
import com.sydevia.caproerp.activities.reports.LedgerReportActivity;
import com.sydevia.caproerp.adapters.PartyListAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PartiesActivity extends SuperActivity {

    private RecyclerView rvPartyList;
    private PartyListAdapter partyListAdapter;
    /**
     * Shared result list. makeListFromJsonArray appends into it and returns it, the server path
     * clears it first, and cancelShimmer(false) hands it to the adapter as it stands.
     */
    private List<PartyModel> partyModelList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton fabAddParty, fabPartyTypes;
    private FloatingActionMenu fabMenu;
    private View rlMainLayout, liErrorLayout;
    private EditText etSearch;

    /**
     * Pending status change: 1 active, 2 blocked, 3 deleted. _handler sets it before opening the
     * confirm dialog, and the 522 reply reads it to choose the success message.
     */
    private int statusCode = 0;
    /**
     * Party targeted by the pending status change; only the most recent choice is kept, so
     * confirmCallBack acts on whichever party was picked last.
     */
    private long partyId = 0;

    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";
    private String localLang = "";
    private boolean offlineBilling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parties);
        initView();
    }

    private void initView() {

        rvPartyList = findViewById(R.id.rv_party_list);
        // The adapter starts with no list; rows reach it through updateData, and row actions come
        // back as messages to _handler.
        partyListAdapter = new PartyListAdapter(this, null, _handler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvPartyList.setLayoutManager(mLayoutManager);
        rvPartyList.setAdapter(partyListAdapter);

        fabAddParty = findViewById(R.id.fab_add_party);
        fabPartyTypes = findViewById(R.id.fab_party_types);
        fabMenu = findViewById(R.id.fab_menu);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        etSearch = findViewById(R.id.et_search);


        // The pref is read as an integer string and turned into a flag, and Integer.parseInt
        // throws if it is not numeric. It must be set before fetchData, which uses it to pick the
        // data source.
        offlineBilling = AppUtils.getInstance().convertIntToBool(Integer.parseInt(getValuesFromSharedPref("offline_billing")));
        defDecimalFormat = getValuesFromSharedPref("decimal_format");
        decimalFormat = changeDecimalFormat(defDecimalFormat);
        fetchData(false);


        setPermissions();


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always goes to the server and bypasses the local table.
                fetchData(true);
            }
        });

        fabAddParty.setOnClickListener(_click);
        fabPartyTypes.setOnClickListener(_click);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);

    }

    /**
     * Loads parties from the server through GeneralService, with the reply handled in _callBack.
     * The exception is when offline billing is on, no server fetch is forced and the local table
     * reports at least one party; then rows are read locally, sorted by name, and shown at once.
     * For example, offlineBilling true, fetchFromServer false and count 12 reads locally, while
     * the same call with count 0 goes to the server.
     */
    public void fetchData(boolean fetchFromServer) {
        if (partyListAdapter.isShimmer) {
            showShimmer();
        }

        // Only a count above zero lets the local table be used.
        long partyCount = DatabaseHandler.getInstance(this).getCountInPartyTable(false, 1);

        if (!offlineBilling || fetchFromServer || partyCount <= 0) {
            GeneralService.getInstance(_callBack).getPartyList(this, 0, 0);
        } else {
            JSONArray jsonArrayParty = DatabaseHandler.getInstance(this).getAllDataInPartyTableBy(" ORDER BY party_name ASC");
            // Local rows are not written back (saveToDB false), since they were read from that
            // table.
            if (jsonArrayParty != null && jsonArrayParty.length() > 0) {
                partyListAdapter.updateData(makeListFromJsonArray(jsonArrayParty, false));
                cancelShimmer(true);
            }
        }
    }

    private void setPermissions() {
        // Hides the add button only when the add_party pref is exactly "0"; any other value leaves
        // it visible.
        if (getValuesFromSharedPref("add_party").equals("0")) {
            fabAddParty.setVisibility(View.GONE);
        }
    }

    /**
     * Freezes the list and disables both buttons while data loads; cancelShimmer undoes each of
     * these.
     */
    private void showShimmer() {
        rvPartyList.setLayoutFrozen(true);
        fabPartyTypes.setEnabled(false);
        fabAddParty.setEnabled(false);
    }

    /**
     * Ends loading: it clears the adapter's shimmer flag, stops the refresh spinner, and
     * re-enables the list and buttons. On failure the adapter receives partyModelList and the
     * error layout replaces the list.
     */
    private void cancelShimmer(boolean success) {
        partyListAdapter.isShimmer = false;
        mSwipeRefreshLayout.setRefreshing(false);
        partyListAdapter.notifyDataSetChanged();
        rvPartyList.setLayoutFrozen(false);
        fabPartyTypes.setEnabled(true);
        fabAddParty.setEnabled(true);
        if (success) {
            rvPartyList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            partyListAdapter.updateData(partyModelList);
            rvPartyList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }

    }

    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int callBackCode, ReqRes res) {

            // 521 is the party-list reply and 522 the reply to a status change.
            if (callBackCode == 521) {
                try {

                    JSONArray jSonPartyList = null;
                    if (res.errorCode == 0) {

                        if (res.resBody.has("values")) {
                            jSonPartyList = res.resBody.getJSONArray("values");
                        }

                        if (jSonPartyList != null && jSonPartyList.length() > 0) {
                            AppLogger.log("Party List : " + jSonPartyList);

                            // Clearing before parsing stops rows from earlier fetches from being
                            // added again, because makeListFromJsonArray appends.
                            partyModelList.clear();
                            partyListAdapter.updateData(makeListFromJsonArray(jSonPartyList, true));
                            cancelShimmer(true);
                            // Emptying the search box runs the TextWatcher, which re-filters the
                            // adapter with an empty query and restores the filter icon.
                            etSearch.setText("");
                        } else {
                            cancelShimmer(false);
                            snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                        }
                    } else if (res.errorCode == 2500) {
                        // Error code 2500 is handled as "no records", so the local copy is emptied
                        // as well.
                        DatabaseHandler.getInstance(PartiesActivity.this).clearPartyTable();
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_no_records_found));
                    } else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout, getString(R.string.error_message_something_went_wrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    // A parse or JSON error ends loading in the failed state and shows the
                    // exception message.
                    snackBar(rlMainLayout, e.getMessage());
                }
            } else if (callBackCode == 522) {
                try {

                    if (res.errorCode == 0) {

                        // statusCode still holds the value _handler set when the confirm dialog
                        // was opened.
                        if (statusCode == 1) {
                            snackBar(rlMainLayout, getString(R.string.success_message_party_active));
                        } else if (statusCode == 2) {
                            snackBar(rlMainLayout, getString(R.string.success_message_party_blocked));
                        } else if (statusCode == 3) {
                            snackBar(rlMainLayout, getString(R.string.success_message_party_deleted));
                        }
                        // Refetches from the server so the list shows the new status; with offline
                        // billing on, the local table is rewritten too.
                        fetchData(true);

                    } else {
                        snackBar(rlMainLayout, res.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }

        }

        @Override
        public void onError(int callBackCode, String message) {
            AppLogger.log(message);
            // A status change never showed the loading state, so only other calls end it here.
            if (callBackCode != 522) {
                cancelShimmer(false);
            }
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Parses each JSON object into a PartyModel and appends it to partyModelList; an object that
     * fails to parse is skipped and the loop continues. With offline billing on and saveToDB set,
     * the local table is cleared and refilled from the whole list, and that same list is returned.
     */
    private List<PartyModel> makeListFromJsonArray(JSONArray jSonPartyList, boolean saveToDB) {

        if (jSonPartyList != null && jSonPartyList.length() > 0) {
            PartyModel partyModel;
            for (int i = 0; i < jSonPartyList.length(); i++) {
                try {
                    partyModel = makePartyModelFromJsonObj(jSonPartyList.getJSONObject(i));
                    partyModelList.add(partyModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (offlineBilling && saveToDB) {
            DatabaseHandler.getInstance(PartiesActivity.this).clearPartyTable();
            DatabaseHandler.getInstance(PartiesActivity.this).insertBulkDataToPartyTable(partyModelList);
        }

        return partyModelList;
    }

    private List<PartyModel> getTempList() {

        for (int i = 0; i < 30; i++) {
            PartyModel partyModel = new PartyModel();
            partyModel.partyId = i;
            partyModel.partyName = "Sample Party " + i;
            partyModel.location = "Sample Street, Sample Town";
            partyModel.contactNo = "+91 0000000000";
            partyModel.balanceAmt = Double.valueOf("122000.00");
            partyModelList.add(partyModel);
        }

        return partyModelList;
    }

    private void closeFabMenu() {
        fabMenu.close(true);
    }

    /*
     * Handler for party list item actions
     * */

    private final Handler _handler = new Handler() {
        // msg.what selects the row action: 1 edit, 2 delete, 3 block, 4 activate, 5 dial, 6
        // WhatsApp, 7 map, 8 favourite (logged only), 9 ledger report. Messages whose obj is not a
        // PartyModel are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof PartyModel) {
                closeFabMenu();
                PartyModel partyModel = (PartyModel) msg.obj;

                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + partyModel.partyId);
                    // Edit opens AddPartyActivity with request code 1 only when the edit_party
                    // pref is "1"; onActivityResult then refetches on RESULT_OK.
                    if (getValuesFromSharedPref("edit_party").equals("1")) {
                        Intent intent = new Intent(PartiesActivity.this, AddPartyActivity.class);
                        intent.putExtra("party", partyModel);
                        startActivityForResult(intent, 1);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                    }
                } else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + partyModel.partyId);
                    if (getValuesFromSharedPref("delete_party").equals("1")) {
                        partyId = partyModel.partyId;
                        // partyId and statusCode are stored before the dialog opens; confirm id 11
                        // maps to status 3 in confirmCallBack.
                        statusCode = 3;

                        AppUtils.getInstance().showConfirm(11, getString(R.string.delete_party_text), getString(R.string.warning_field_delete_party), confirmCallBack, PartiesActivity.this);
                    } else {
                        snackBar(rlMainLayout, getString(R.string.error_message_permission_denied));
                    }
                } else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + partyModel.partyId);

                    // Block and activate check no permission pref, unlike edit and delete.
                    partyId = partyModel.partyId;
                    statusCode = 2;
                    AppUtils.getInstance().showConfirm(12, getString(R.string.block_party_text), getString(R.string.warning_field_block_party), confirmCallBack, PartiesActivity.this);
                } else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + partyModel.partyId);

                    partyId = partyModel.partyId;
                    statusCode = 1;
                    AppUtils.getInstance().showConfirm(13, getString(R.string.active_party_text), getString(R.string.warning_field_active_party), confirmCallBack, PartiesActivity.this);
                } else if (msg.what == 5) {
                    AppLogger.log("PHONE >>>> " + partyModel.partyId);
                    // ACTION_DIAL only fills in the dialer and places no call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + partyModel.contactNo));
                    startActivity(callIntent);
                } else if (msg.what == 6) {
                    AppLogger.log("WHATSAPP >>>> " + partyModel.partyId);
                    // The country code and WhatsApp number are joined with nothing between them to
                    // form the wa.me path.
                    String url = "https://wa.me/" + partyModel.countryCode + partyModel.whatsappNo;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (msg.what == 7) {
                    AppLogger.log("LOCATION >>>> " + partyModel.partyId);
                    // Both coordinates must be present. The query puts the party name in
                    // parentheses after them.
                    if (partyModel.latitude != null && partyModel.longitude != null) {
                        String strUri = "http://maps.google.com/maps?q=loc:" + partyModel.latitude + "," + partyModel.longitude + " (" + partyModel.partyName + ")";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                        // setClassName targets the maps app's activity directly instead of letting
                        // the system choose a handler.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        AppLogger.log(getString(R.string.error_message_no_location_found));
                        snackBar(rlMainLayout, getString(R.string.error_message_no_location_found));
                    }
                } else if (msg.what == 8) {
                    AppLogger.log("FAVOURITE >>>> " + partyModel.partyId);
                } else if (msg.what == 9) {
                    Intent intent = new Intent(PartiesActivity.this, LedgerReportActivity.class);
                    intent.putExtra("party", partyModel);
                    startActivity(intent);
                }
            }
        }
    };

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons close the menu after launching. Only adding a party uses request code
            // 1, so only it can start a refetch on return.
            switch (v.getId()) {
                case R.id.fab_add_party:
                    Intent iAddParty = new Intent(PartiesActivity.this, AddPartyActivity.class);
                    startActivityForResult(iAddParty, 1);
                    closeFabMenu();
                    break;

                case R.id.fab_party_types:
                    Intent iPartyType = new Intent(PartiesActivity.this, PartyTypeActivity.class);
                    startActivity(iPartyType);
                    closeFabMenu();
                    break;
            }
        }
    };

    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int callBackCode, ReqRes res) {
            // Confirm ids map to the status codes sent to the server: 11 to 3 (delete), 12 to 2
            // (block), 13 to 1 (active). The reply arrives in _callBack as code 522.
            if (callBackCode == 11) {
                GeneralService.getInstance(_callBack).changePartyStatus(PartiesActivity.this, 3, partyId);
            } else if (callBackCode == 12) {
                GeneralService.getInstance(_callBack).changePartyStatus(PartiesActivity.this, 2, partyId);
            } else if (callBackCode == 13) {
                GeneralService.getInstance(_callBack).changePartyStatus(PartiesActivity.this, 1, partyId);
            }
        }

        @Override
        public void onError(int callBackCode, String message) {

        }
    };


    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows a clear icon while there is text and the filter icon when the box is empty.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        public void afterTextChanged(Editable s) {
            // Every edit, including a programmatic reset to an empty string, re-runs the adapter's
            // filter on the current text.
            partyListAdapter.getFilter().filter(s);
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 is the right-hand entry of getCompoundDrawables, which lists left, top,
            // right and bottom.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release counts as a tap on the icon when its x lies within one icon width of
                // the box's right edge. For example, with right 1000 and icon width 48, any x at
                // or above 952 clears the text. Returning true consumes that touch.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The language pref falls back to "en" when unset and is applied on every resume, so a
        // change made elsewhere takes effect on return.
        localLang = prefGetString("LOCAL_LANGUAGE") != null ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK refetches from the server.
        if (resultCode == RESULT_OK) {
            fetchData(true);
        }
    }
}
