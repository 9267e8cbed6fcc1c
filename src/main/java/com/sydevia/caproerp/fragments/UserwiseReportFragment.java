/*
 * Shows a per-user report: a RecyclerView of MasterModel rows plus six currency totals (sub, tax,
 * net, discount, cash, credit), with an error layout shown in place of the list on failure. Views,
 * the adapter, the decimal format and the currency code are all set up in onViewCreated, so
 * applyData, onSearch and cancelShimmer must only be called after that. A caller outside this
 * class pushes rows and precomputed totals through applyData, then calls cancelShimmer to end the
 * loading state and choose between the list and the error view. Adapter events come back as
 * Messages to the fragment's Handler.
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
import com.sydevia.caproerp.adapters.RecentActivityAdapter;
import com.sydevia.caproerp.models.MasterModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserwiseReportFragment extends SuperFragment {

	private RecyclerView rvTaxList;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Only ever holds the empty list it starts with, so cancelShimmer's failure path uses it to
	 * give the adapter no rows.
	 */
	private List<MasterModel> invoiceModelList = new ArrayList<>();
	private RecentActivityAdapter recentActivityAdapter;
	private View liErrorLayout, rlMainLayout, liSummaryView, liCash, liCredit;
	private TextView txtSubTotal, txtTaxTotal, txtNetTotal, txtDiscountTotal, txtCashTotal, txtCreditTotal;
	/**
	 * currencyCode is read from shared preferences in onViewCreated; startDate and endDate are
	 * both set to today's date there; type is restored from the arguments Bundle in onCreate.
	 */
	private String currencyCode = "", startDate, endDate, type;
	/**
	 * Set only through applyData and zeroed by clearCalculation; setCalculation reads them to fill
	 * the summary views.
	 */
	private double totalSubTotal = 0, totalTax = 0, totalDiscount = 0, totalNetTotal = 0, totalCash = 0,
			totalCredit = 0;
	/**
	 * Stored by onSelectedUser; nothing else in this class reads it.
	 */
	private long _selectedUserId = 0;
	private DecimalFormat decimalFormat = null;
	private String defDecimalFormat = "";

	/**
	 * The type is set through a constructor argument and kept in the fragment's arguments Bundle,
	 * so a fragment recreated by the system with the no-argument constructor gets it back.
	 */
	public UserwiseReportFragment(String type) {
		this.type = type;
		Bundle arguments = new Bundle();
		arguments.putString("type", type);
		setArguments(arguments);
	}

	public UserwiseReportFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: an arguments Bundle must already be set, as the one-argument constructor
		// does, because getArguments() is dereferenced directly.
		type = getArguments().getString("type");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_userwise_report, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rvTaxList = view.findViewById(R.id.rv_tax_list);
		mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
		liErrorLayout = view.findViewById(R.id.li_error_layout);
		rlMainLayout = view.findViewById(R.id.rl_main_layout);
		txtSubTotal = view.findViewById(R.id.txt_sub_total);
		txtTaxTotal = view.findViewById(R.id.txt_tax_total);
		txtNetTotal = view.findViewById(R.id.txt_net_total);
		liSummaryView = view.findViewById(R.id.li_summary_view);
		liCash = view.findViewById(R.id.li_cash);
		liCredit = view.findViewById(R.id.li_credit);
		txtDiscountTotal = view.findViewById(R.id.txt_discount_total);
		txtCashTotal = view.findViewById(R.id.txt_cash_total);
		txtCreditTotal = view.findViewById(R.id.txt_credit_total);

		// The adapter starts with null data and receives the Handler, so its events reach
		// handleMessage below.
		recentActivityAdapter = new RecentActivityAdapter(getMActivity(), null, _handler);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		rvTaxList.setLayoutManager(linearLayoutManager);
		rvTaxList.setAdapter(recentActivityAdapter);
		defDecimalFormat = getMActivity().getValuesFromSharedPref("decimal_format");
		// The pattern comes from the stored "decimal_format" preference, and the resulting
		// formatter is used for every total in setCalculation.
		decimalFormat = getMActivity().changeDecimalFormat(defDecimalFormat);

		// Both dates use the same "yyyy-MM-dd" pattern, so a report starts out covering a single
		// day.
		startDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
		endDate = AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd");
		currencyCode = getMActivity().getValuesFromSharedPref("currency_code");

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling to refresh only hides the indicator; new rows arrive only through
				// applyData.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Totals are taken as passed in, not summed from the list, so they must match the rows the
	 * caller supplies.
	 */
	public void applyData(List<MasterModel> invoiceModelList, double _totalSubTotal, double _totalTax,
	                      double _totalDiscount, double _totalNetTotal, double _totalCash, double _totalCredit) {
		// notifyDataSetChanged redraws the whole list after the adapter's data is replaced.
		recentActivityAdapter.updateData(invoiceModelList);
		recentActivityAdapter.notifyDataSetChanged();
		this.totalSubTotal = _totalSubTotal;
		this.totalTax = _totalTax;
		this.totalDiscount = _totalDiscount;
		this.totalNetTotal = _totalNetTotal;
		this.totalCash = _totalCash;
		this.totalCredit = _totalCredit;
		setCalculation();
	}

	public void onSearch(String searchKey) {
		// Filtering is handled by the adapter's Filter, which runs asynchronously, so the list
		// updates after this call returns.
		recentActivityAdapter.getFilter().filter(searchKey);
	}

	public void onSelectedUser(long _selectedUserId) {
		this._selectedUserId = _selectedUserId;
	}

	private void setCalculation() {

		// The currency code is prefixed with no separator, so a code of "AED" and a formatted
		// value of "12.50" display as "AED12.50".
		txtSubTotal.setText(currencyCode + decimalFormat.format(totalSubTotal));
		txtTaxTotal.setText(currencyCode + decimalFormat.format(totalTax));
		txtNetTotal.setText(currencyCode + decimalFormat.format(totalNetTotal));
		txtDiscountTotal.setText(currencyCode + decimalFormat.format(totalDiscount));
		txtCashTotal.setText(currencyCode + decimalFormat.format(totalCash));
		txtCreditTotal.setText(currencyCode + decimalFormat.format(totalCredit));
	}

	/**
	 * Only the six fields are reset; the TextViews keep their old text until setCalculation runs
	 * again.
	 */
	private void clearCalculation() {
		totalSubTotal = 0;
		totalTax = 0;
		totalDiscount = 0;
		totalNetTotal = 0;
		totalCash = 0;
		totalCredit = 0;
	}

	public void cancelShimmer(boolean isSuccess) {
		mSwipeRefreshLayout.setRefreshing(false);
		// Clearing the adapter's shimmer flag and unfreezing the layout lets real rows render and
		// scroll again.
		recentActivityAdapter.isShimmer = false;
		rvTaxList.setLayoutFrozen(false);
		if (isSuccess) {
			rvTaxList.setVisibility(View.VISIBLE);
			liErrorLayout.setVisibility(View.GONE);
			liSummaryView.setVisibility(View.VISIBLE);
		} else {
			// On failure the adapter is handed the always-empty list, so old rows are dropped
			// before the error layout shows.
			recentActivityAdapter.updateData(invoiceModelList);
			rvTaxList.setVisibility(View.GONE);
			liErrorLayout.setVisibility(View.VISIBLE);
			liSummaryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Built with no Looper argument, the Handler binds to the Looper of the thread that constructs
	 * the fragment.
	 */
	private final Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppLogger.log("CLICKED >>>> "+msg.what);
			MasterModel masterModel;
			// Only messages whose obj is a MasterModel are cast; the message code is logged for
			// every message.
			if (msg.obj instanceof MasterModel) {
				masterModel = (MasterModel) msg.obj;
				switch (msg.what) {}
			}
		}
	};
}
