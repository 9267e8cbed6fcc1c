/*
 * Shows a list of recent records that the host pushes in through applyData, with a shimmer
 * placeholder until cancelShimmer reports how loading went. Row taps and bookmark taps from the
 * adapter arrive on a Handler as messages. A message with what 1 opens a details screen chosen by
 * the record's table code, and one with what 2 toggles a bookmark in the local database and in the
 * in-memory list. onSearch passes text to the adapter's filter. Pull-to-refresh only stops its
 * spinner; this class fetches no data.
 */
package com.sydevia.caproerp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.MasterDetailsActivity;
import com.sydevia.caproerp.activities.payment.PaymentDetailsActivity;
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.database.DatabaseHandler;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class LatestActivityFragment extends SuperFragment {

    private RecyclerView rvLatestActivityList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecentActivityAdapter recentActivityAdapter;
    /**
     * Holds the list last passed to applyData; the bookmark handler looks records up in it and
     * cancelShimmer gives it back to the adapter on failure. It starts empty so both paths have a
     * list before any data arrives.
     */
    private List<MasterModel> latestActivityModelList = new ArrayList<>();
    private View liErrorLayout;
    private View rlMainLayout;
    private String type;
    private String startDate;
    private String endDate;

    public LatestActivityFragment() {
    }

    public LatestActivityFragment(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_latest_activity, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvLatestActivityList = view.findViewById(R.id.rv_latest_activity_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        liErrorLayout = view.findViewById(R.id.li_error_layout);
        rlMainLayout = view.findViewById(R.id.rl_main_layout);

        // The adapter starts with null data; rows appear only after applyData or cancelShimmer
        // calls updateData. It gets _handler so that taps come back here.
        recentActivityAdapter = new RecentActivityAdapter(getMActivity(), null, _handler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvLatestActivityList.setLayoutManager(manager);
        rvLatestActivityList.setAdapter(recentActivityAdapter);

        startDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
        endDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing only clears the spinner; new data comes only through applyData.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Called by the host when loading ends. It turns off the shimmer, unfreezes the list and
     * redraws it. On success the list is shown; on failure the adapter is reset to the last list
     * held here and the error layout takes its place.
     */
    public void cancelShimmer(boolean isSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        recentActivityAdapter.isShimmer = false;
        rvLatestActivityList.setLayoutFrozen(false);
        recentActivityAdapter.notifyDataSetChanged();
        if (isSuccess) {
            rvLatestActivityList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
        } else {
            recentActivityAdapter.updateData(latestActivityModelList);
            rvLatestActivityList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void applyData(List<MasterModel> invoiceModelList) {
        // A null argument leaves latestActivityModelList unchanged, but the adapter is still given
        // the null.
        if (invoiceModelList != null) {
            latestActivityModelList = invoiceModelList;
        }
        recentActivityAdapter.updateData(invoiceModelList);
        recentActivityAdapter.notifyDataSetChanged();
    }

    private final Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            if (msg.obj instanceof MasterModel) {
                MasterModel obj = (MasterModel) msg.obj;
                if (msg.what == 1) {
                    // The four purchase and sales codes all open MasterDetailsActivity and differ
                    // only by "page_code"; for example, "SL007R" gives "SALES_RETURN". Any other
                    // code does nothing. Every screen is opened with request code 1.
                    switch (obj.tableCode) {
                        case "PR006":
                            // Purchase
                            Intent intent = new Intent(getMActivity(), MasterDetailsActivity.class);
                            intent.putExtra("master_info", obj);
                            intent.putExtra("page_code", "PURSE");
                            startActivityForResult(intent, 1);
                            break;
                        case "SL007":
                            Intent intent3 = new Intent(getMActivity(), MasterDetailsActivity.class);
                            intent3.putExtra("master_info", obj);
                            intent3.putExtra("page_code", "SALES");
                            startActivityForResult(intent3, 1);
                            break;
                        case "PR006R":
                            Intent intent4 = new Intent(getMActivity(), MasterDetailsActivity.class);
                            intent4.putExtra("master_info", obj);
                            intent4.putExtra("page_code", "PURSE_RETURN");
                            startActivityForResult(intent4, 1);
                            break;
                        case "SL007R":
                            Intent intent5 = new Intent(getMActivity(), MasterDetailsActivity.class);
                            intent5.putExtra("master_info", obj);
                            intent5.putExtra("page_code", "SALES_RETURN");
                            startActivityForResult(intent5, 1);
                            break;
                        case "CL005":
                            // Payment records open their own screen and get no page code.
                            Intent intent6 = new Intent(getMActivity(), PaymentDetailsActivity.class);
                            intent6.putExtra("master_info", obj);
                            startActivityForResult(intent6, 1);
                            break;
                    }
                } else if (msg.what == 2) {
                    // Bookmarks change only for records with isSynced equal to 1; any other value
                    // shows a snackbar and leaves the database unchanged.
                    if (obj.isSynced == 1) {
                        // A count above zero means this activityId is already bookmarked, so it is
                        // removed; otherwise it is added. In both cases the matching entry in
                        // latestActivityModelList has its isBookmark flag updated so the row can
                        // redraw in its new state.
                        if (DatabaseHandler.getInstance(getMActivity()).checkingBookmarkAlreadyExistOrNot(obj.activityId) > 0) {
                            DatabaseHandler.getInstance(getMActivity()).deleteDataInBookmarkTableBy(obj.activityId);
                            // indexOf finds the entry by MasterModel.equals, and the flag is set
                            // on the element stored in the list.
                            int index = latestActivityModelList.indexOf(obj);
                            MasterModel masterModel = latestActivityModelList.get(index);
                            masterModel.isBookmark = false;
                        } else {
                            DatabaseHandler.getInstance(getMActivity()).insertDataToBookmarksTable(getMActivity(), obj);
                            int index = latestActivityModelList.indexOf(obj);
                            MasterModel masterModel = latestActivityModelList.get(index);
                            masterModel.isBookmark = true;
                        }
                        // Redraws the whole list so the bookmark state of the row shows the
                        // change.
                        recentActivityAdapter.notifyDataSetChanged();

                    } else {
                        getMActivity().snackBar(rlMainLayout, getString(R.string.warning_message_bookmark_failed));
                    }
                }
            }
        }
    };

    /**
     * Filter.filter runs the filtering asynchronously and publishes the results to the adapter.
     */
    public void onSearch(String key) {
        recentActivityAdapter.getFilter().filter(key);
    }

}
