/*
 * Shows the server's list of party types in a RecyclerView, with pull-to-refresh, a text filter
 * and row actions to edit, delete, block or activate an entry. fetchData asks GeneralService for
 * the list, and the reply comes back to _callBack. There makeListFromJsonArray fills the shared
 * itemFilterModelList, the adapter is updated, and cancelShimmer switches between the list and the
 * error layout. Delete, block and activate first store the row id and target status in fields,
 * then show a confirm dialog. The dialog's callback sends the status change, and when that
 * succeeds the list is fetched again. Adding and editing open AddPartyTypeActivity for a result,
 * and a RESULT_OK return also reloads the list.
 */
package com.sydevia.caproerp.activities.party;

import android.content.Intent;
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
import com.sydevia.caproerp.adapters.ItemFilterListAdapter;
import com.sydevia.caproerp.models.ItemFilterModel;
import com.sydevia.caproerp.services.GeneralService;
import com.sydevia.caproerp.services.base.CallBack;
import com.sydevia.caproerp.services.base.ReqRes;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyTypeActivity extends SuperActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvPartyTypeList;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddPartyType;
    private EditText etSearch;
    private View rlMainLayout, liErrorLayout;
    private ItemFilterListAdapter itemFilterListAdapter;

    /**
     * Shared buffer of parsed rows: makeListFromJsonArray appends to it and returns it, and
     * cancelShimmer(false) hands it back to the adapter.
     */
    private List<ItemFilterModel> itemFilterModelList = new ArrayList<ItemFilterModel>();

    /**
     * Id of the row whose status change is pending; the handler sets it and confirmCallBack reads
     * it after the user confirms.
     */
    private long itemFilterId = 0;
    /**
     * Target status of the pending change (1 active, 2 blocked, 3 deleted), set with itemFilterId;
     * on a successful request 517 it picks the success message.
     */
    private int statusCode = 0;

    private String localLang = "";

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_party_type);

        initView();

    }

    private void initView() {
        rvPartyTypeList = (RecyclerView) findViewById(R.id.rv_party_types_list);
        // The adapter starts with no data, gets _handler to report row actions, and is given the
        // "PATYPE" tag.
        itemFilterListAdapter = new ItemFilterListAdapter(PartyTypeActivity.this,
                null, _handler, "PATYPE");
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PartyTypeActivity.this);

        rvPartyTypeList.setLayoutManager(mLayoutManager);
        rvPartyTypeList.setAdapter(itemFilterListAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fabAddPartyType = (FloatingActionButton) findViewById(R.id.fab_add_party_type);

        rlMainLayout = findViewById(R.id.rl_main_layout);
        liErrorLayout = findViewById(R.id.li_error_layout);

        etSearch = (EditText) findViewById(R.id.et_search);

        // The first load starts before the listeners are attached, so the add button is disabled
        // by showShimmer while that load is in flight.
        fetchData();

        fabAddPartyType.setOnClickListener(_click);
        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnTouchListener(_touch);
    }

    /**
     * Requests the list; the reply comes back to _callBack with request id 516. It runs on first
     * show, on pull-to-refresh, after a RESULT_OK return and after a successful status change.
     */
    public void fetchData() {

        // The adapter's isShimmer flag is cleared by cancelShimmer, so only the first load freezes
        // the list and disables the add button; later reloads rely on the refresh spinner.
        if (itemFilterListAdapter.isShimmer) {
            showShimmer();
        }

        GeneralService.getInstance(_callBack).getPartyTypeList(PartyTypeActivity.this);
    }

    private void showShimmer() {
        rvPartyTypeList.setLayoutFrozen(true);
        fabAddPartyType.setEnabled(false);
    }

    /**
     * Ends any loading state whatever the outcome: it unfreezes the list, stops the spinner and
     * re-enables the add button. Passing true shows the list and passing false shows the error
     * layout.
     */
    private void cancelShimmer(boolean isNeedLayoutHide) {

        itemFilterListAdapter.isShimmer = false;
        itemFilterListAdapter.notifyDataSetChanged();
        rvPartyTypeList.setLayoutFrozen(false);
        mSwipeRefreshLayout.setRefreshing(false);
        fabAddPartyType.setEnabled(true);

        if (isNeedLayoutHide) {
            rvPartyTypeList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            // On failure the adapter is reset to the shared list, which still holds whatever rows
            // the last successful load left, while the recycler is hidden behind the error layout.
            itemFilterListAdapter.updateData(itemFilterModelList);

            rvPartyTypeList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);

        // The request code is not checked, so any child returning RESULT_OK triggers a reload;
        // both add and edit launch with request code 1.
        if (_resultCode == RESULT_OK) {
            fetchData();
        }
    }

    private final View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View _view) {
            int _id = _view.getId();

            if (_id == R.id.fab_add_party_type) {
                Intent i = new Intent(PartyTypeActivity.this, AddPartyTypeActivity.class);
                startActivityForResult(i, 1);
                // The menu is closed after the launch so it is collapsed when the user comes back.
                closeFabMenu();
            }
        }
    };

    /**
     * Handles two replies. Request 516 is the list load, with error code 0 meaning success and
     * 2500 treated like an empty result. Request 517 is a status change.
     */
    private final CallBack _callBack = new CallBack() {
        @Override
        public void onSuccess(int _requestId, ReqRes response) {

            if (_requestId == 516) {
                try {
                    if (response.errorCode == 0) {

                        JSONArray values = null;
                        // A reply without "values", or with an empty array, falls through to the
                        // no-records message and the error layout.
                        if (response.resBody.has("values")) {
                            values = response.resBody.getJSONArray("values");
                        }

                        if (null != values &&
                                values.length() > 0) {
                            AppLogger.log("Party Type List : " + values);

                            // makeListFromJsonArray appends to this same list, so without this
                            // clear every reload would add the rows again after the old ones.
                            itemFilterModelList.clear();

                            itemFilterListAdapter.updateData(makeListFromJsonArray(values));

                            cancelShimmer(true);

                            // Clearing the search runs the TextWatcher, which filters the adapter
                            // with empty text so the freshly loaded rows all show.
                            etSearch.setText("");

                        }
                        else{
                            snackBar(rlMainLayout,
                                    getString(R.string.error_message_no_records_found));
                            cancelShimmer(false);
                        }

                    }
                    else if (response.errorCode == 2500) {

                        cancelShimmer(false);
                        snackBar(rlMainLayout,
                                getString(R.string.error_message_no_records_found));
                    }
                    else {
                        cancelShimmer(false);
                        snackBar(rlMainLayout,
                                getString(R.string.error_message_something_went_wrong));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
            else if (_requestId == 517) {

                try {

                    AppLogger.log(response.errorMessage);

                    if (response.errorCode == 0) {

                        if (statusCode == 1)
                            snackBar(rlMainLayout, getString(R.string.success_message_party_type_active));
                        else if (statusCode == 2)
                            snackBar(rlMainLayout, getString(R.string.success_message_party_type_blocked));
                        else if (statusCode == 3)
                            snackBar(rlMainLayout, getString(R.string.success_message_party_type_deleted));

                        // Reloading after success brings in the changed status or drops a deleted
                        // row; the snackbar is shown first so it appears during the reload.
                        fetchData();
                    }
                    else {
                        // A rejected status change keeps the current list visible rather than
                        // switching to the error layout.
                        cancelShimmer(true);
                        snackBar(rlMainLayout, response.errorMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cancelShimmer(false);
                    snackBar(rlMainLayout, e.getMessage());
                }
            }
        }
        @Override
        public void onError(int _requestId, String message) {

            AppLogger.log(message);

            // A failed status change leaves the list as it is; every other failed request ends
            // loading and shows the error layout.
            if (_requestId != 517) {
                cancelShimmer(false);
            }
            snackBar(rlMainLayout, message);
        }
    };

    /**
     * Receives row actions as messages whose obj is an ItemFilterModel: what 1 edits, 2 deletes, 3
     * blocks, 4 activates. Other values, or messages without a model, only log.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AppLogger.log("CLICKED >>>> ");

            if (msg.obj instanceof ItemFilterModel) {

                closeFabMenu();

                ItemFilterModel model = (ItemFilterModel) msg.obj;

                if (msg.what == 1) {
                    AppLogger.log("EDIT >>>> " + model.itemFilterId);

                    Intent i = new Intent(PartyTypeActivity.this, AddPartyTypeActivity.class);
                    // The model goes to the editor as an extra, which needs ItemFilterModel to be
                    // storable in an Intent.
                    i.putExtra("party_type", model);
                    startActivityForResult(i, 1);
                }
                else if (msg.what == 2) {
                    AppLogger.log("DELETE >>>> " + model.itemFilterId);
                    // The pending id and status must be set before the dialog opens, because
                    // confirmCallBack reads them only when the user confirms.
                    itemFilterId = model.itemFilterId;
                    statusCode = 3;

                    // The dialog id (11 delete, 12 block, 13 activate) comes back to
                    // confirmCallBack as the request id and chooses the status sent.
                    AppUtils.getInstance().showConfirm(11,
                            getString(R.string.delete_party_type_text),
                            getString(R.string.warning_field_delete_party_type),
                            confirmCallBack,
                            PartyTypeActivity.this);
                }
                else if (msg.what == 3) {
                    AppLogger.log("BLOCK >>>> " + model.itemFilterId);

                    itemFilterId = model.itemFilterId;
                    statusCode = 2;

                    AppUtils.getInstance().showConfirm(12,
                            getString(R.string.block_party_type_text),
                            getString(R.string.warning_field_block_product),
                            confirmCallBack,PartyTypeActivity.this);
                }
                else if (msg.what == 4) {
                    AppLogger.log("ACTIVE >>>> " + model.itemFilterId);

                    itemFilterId = model.itemFilterId;
                    statusCode = 1;

                    AppUtils.getInstance().showConfirm(13,
                            getString(R.string.active_party_type_text),
                            getString(R.string.warning_field_active_party_type),
                            confirmCallBack,
                            PartyTypeActivity.this);
                }
            }
        }
    };
    /**
     * Turns each JSON object into a model holding id, name, local name, image URL and status,
     * appends it to itemFilterModelList and returns that same list, not a new one.
     */
    private List<ItemFilterModel> makeListFromJsonArray(JSONArray values){

        if(null != values && values.length() > 0){
            for(int i = 0 ; i < values.length() ; i++){
                try {
                    ItemFilterModel itemFilterModel = new ItemFilterModel();

                    JSONObject jsonProductObj = values.getJSONObject(i);

                    itemFilterModel.itemFilterId = AppUtils.getLongValueFromJson(jsonProductObj,
                            "party_type_id");
                    itemFilterModel.itemFilterName = AppUtils.getStringValueFromJson(jsonProductObj,
                            "party_type_name");

                    itemFilterModel.itemFilterNameLocal = AppUtils.getStringValueFromJson(jsonProductObj,
                            "party_type_name_local");

                    String image = AppUtils.getStringValueFromJson(jsonProductObj,
                            "party_type_image");

                    // A non-empty relative image path is prefixed with the base URL, so "x.png"
                    // becomes getBaseUrl() + "x.png". An empty path leaves itemFilterImage unset.
                    if(!"".equals(image))
                        itemFilterModel.itemFilterImage = getBaseUrl() + image;


                    itemFilterModel.itemFilterStatusId = AppUtils.getLongValueFromJson(jsonProductObj,
                            "party_type_status");

                    itemFilterModelList.add(itemFilterModel);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return itemFilterModelList;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // The trailing icon shows a clear mark while there is text and a filter mark when the
            // field is empty; the touch listener relies on this icon being present.
            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Filtering is delegated to the adapter's Filter with the whole current text on every
            // edit, including the empty text left by clearing.
            itemFilterListAdapter.getFilter().filter(editable);

            if (!TextUtils.isEmpty(etSearch.getText())) {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            } else {
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
            }
        }
    };

    // Tapping the trailing drawable of the search field clears the search text
    private final View.OnTouchListener _touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Index 2 of getCompoundDrawables is the right-hand drawable; a release within
                // that icon's width from the field's right edge counts as a tap on it.
                if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {

                    etSearch.setText("");
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                    // Returning true consumes the release, so the field does not also treat it as
                    // an ordinary tap.
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        String local = "en";
        // The LOCAL_LANGUAGE preference is used when present, and "en" is the fallback when it is
        // null. The locale is applied on each resume, so a language changed elsewhere takes effect
        // on return.
        if(null != prefGetString("LOCAL_LANGUAGE"))
            local = prefGetString("LOCAL_LANGUAGE");

        localLang = local;
        changeLocalLanguage(local);
    }

    private void closeFabMenu() {
        fabMenu.close(true);
    }

    /**
     * Maps the confirm dialog ids 11, 12 and 13 to status changes 3, 2 and 1 for the stored
     * itemFilterId. The reply goes to _callBack as request 517. onError is empty, so an error from
     * the dialog changes nothing.
     */
    private final CallBack confirmCallBack = new CallBack() {
        @Override
        public void onSuccess(int _requestId, ReqRes response) {

            if(_requestId == 11){
                GeneralService.getInstance(_callBack).changePartyTypeStatus(PartyTypeActivity.this,
                        3,
                        itemFilterId);
            }
            else if(_requestId == 12){
                GeneralService.getInstance(_callBack).changePartyTypeStatus(PartyTypeActivity.this,
                        2,
                        itemFilterId);
            }
            else if(_requestId == 13){
                GeneralService.getInstance(_callBack).changePartyTypeStatus(PartyTypeActivity.this,
                        1,
                        itemFilterId);
            }
        }

        @Override
        public void onError(int _requestId, String message) {

        }
    };


}
