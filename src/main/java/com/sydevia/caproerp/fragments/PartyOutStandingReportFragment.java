/*
 * Shows a list of parties with their total outstanding balance; the host pushes both in through
 * applyData. The balance is shown as the currency code from shared preferences, then the total
 * formatted with the preference's decimal pattern, then the suffix "/-". cancelShimmer ends the
 * loading placeholder and shows either the list with its summary or the error layout. onSearch
 * filters the list through the adapter, and pull-to-refresh only stops its spinner.
 */
package com.sydevia.caproerp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.PartyOutStandingReportAdapter;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PartyOutStandingReportFragment extends SuperFragment {

    private RecyclerView rvPartyList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PartyOutStandingReportAdapter partyOutStandingReportAdapter;
    /**
     * Starts empty so cancelShimmer can give the adapter a list even if applyData never ran.
     */
    private List<PartyModel> partyModelList = new ArrayList<>();
    private View liErrorLayout;
    private View rlMainLayout;
    private String type;

    private View liSummaryView;
    private TextView txtBalanceTotal;

    private String currencyCode = "";
    /**
     * The total shown in the summary; it comes from the caller and is not summed from the list
     * here.
     */
    private double balanceTotal = 0;
    private DecimalFormat decimalFormat = null;
    private String defDecimalFormat = "";

    public PartyOutStandingReportFragment() {
    }

    public PartyOutStandingReportFragment(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_party_out_standing_report, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvPartyList = view.findViewById(R.id.rv_party_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        liErrorLayout = view.findViewById(R.id.li_error_layout);
        rlMainLayout = view.findViewById(R.id.rl_main_layout);

        liSummaryView = view.findViewById(R.id.li_summary_view);
        txtBalanceTotal = view.findViewById(R.id.txt_balance_total);

        // Created with null data and _handler; rows appear once updateData is called.
        partyOutStandingReportAdapter = new PartyOutStandingReportAdapter(getMActivity(), null, _handler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvPartyList.setLayoutManager(manager);
        rvPartyList.setAdapter(partyOutStandingReportAdapter);

        defDecimalFormat = getMActivity().getValuesFromSharedPref("decimal_format");
        // The activity builds the formatter from the "decimal_format" preference, and it is used
        // for the balance text.
        decimalFormat = getMActivity().changeDecimalFormat(defDecimalFormat);

        // The code is put directly before the amount with no space. For example, if the formatter
        // gives 1250.50, a code of "$" shows "$1250.50/-".
        currencyCode = getMActivity().getValuesFromSharedPref("currency_code");

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing only clears the spinner; new data comes only through applyData.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    private final Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.log("CLICKED >>>> " + msg.what);
            // Only MasterModel messages with what 1 reach the inner check, and that branch does
            // nothing, so taps are only logged.
            if (msg.obj instanceof MasterModel) {
                MasterModel obj = (MasterModel) msg.obj;
                if (msg.what == 1) {

                }
            }
        }
    };

    /**
     * onViewCreated must have run first, because the adapter, the total text view and the
     * formatter are set there. The list and the total are replaced together.
     */
    public void applyData(List<PartyModel> _partyModelList, double _balanceTotal) {
        this.partyModelList = _partyModelList;
        partyOutStandingReportAdapter.updateData(this.partyModelList);
        partyOutStandingReportAdapter.notifyDataSetChanged();

        this.balanceTotal = _balanceTotal;
        setCalculation();
    }

    public void onSearch(String key) {
        partyOutStandingReportAdapter.getFilter().filter(key);
    }

    private void setCalculation() {
        txtBalanceTotal.setText(currencyCode + decimalFormat.format(this.balanceTotal) + "/-");
    }

    /**
     * Resets the stored total to zero but leaves the displayed text unchanged until setCalculation
     * runs again.
     */
    private void clearCalculation() {
        this.balanceTotal = 0;
    }

    /**
     * On failure the adapter is reset to the last list from applyData, and both the list and the
     * summary are hidden in favour of the error layout.
     */
    public void cancelShimmer(boolean isSuccess) {
        mSwipeRefreshLayout.setRefreshing(false);
        partyOutStandingReportAdapter.isShimmer = false;
        rvPartyList.setLayoutFrozen(false);
        if (isSuccess) {
            rvPartyList.setVisibility(View.VISIBLE);
            liErrorLayout.setVisibility(View.GONE);
            liSummaryView.setVisibility(View.VISIBLE);
        } else {
            partyOutStandingReportAdapter.updateData(partyModelList);
            rvPartyList.setVisibility(View.GONE);
            liErrorLayout.setVisibility(View.VISIBLE);
            liSummaryView.setVisibility(View.GONE);
        }
    }
}
