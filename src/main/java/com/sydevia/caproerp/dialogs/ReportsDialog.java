/*
 * Shows a dialog that lists report entries and opens the matching report screen when one is
 * tapped. The list adapter is given this dialog's Handler and sends each tap to it as a message
 * whose what is 1 and whose obj is the tapped ReportModel. The handler maps the model's id to a
 * report activity and passes a page code and the selected employee to it. The constructor taking
 * the activity, report list and employee must be used, because onCreateDialog relies on those
 * fields.
 */
package com.sydevia.caproerp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.activities.reports.PaymentReportActivity;
import com.sydevia.caproerp.activities.reports.PurchaseReportActivity;
import com.sydevia.caproerp.activities.reports.SalesReportActivity;
import com.sydevia.caproerp.adapters.ReportsAdapter;
import com.sydevia.caproerp.models.EmployeeModel;
import com.sydevia.caproerp.models.ReportModel;
import com.sydevia.caproerp.utils.AppLogger;

import java.util.List;

public class ReportsDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ProgressBar progressBar;
    private RecyclerView rvReports;
    private ImageView ivClose;
    private onApplyClickListener mListener;
    private List<ReportModel> _reportModelList;
    private SuperActivity _activity;
    private ReportsAdapter reportsAdapter;
    private String taxPercentage;
    /**
     * Sent as the "employee" extra to each report screen this dialog opens.
     */
    private EmployeeModel _selectedEmployeeModel;

    public ReportsDialog() {
    }

    public ReportsDialog(SuperActivity activity, List<ReportModel> reportModelList, EmployeeModel selectedEmployeeModel) {
        _reportModelList = reportModelList;
        _selectedEmployeeModel = selectedEmployeeModel;
        _activity = activity;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Used as the context for the AlertDialog.Builder in onCreateDialog.
        mContext = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without its screen, data and listener: close.
        if (_activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_reports, null);
        // initView must come before setListener, which uses the close icon bound there.
        initView(view);
        setListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        return builder.create();
    }

    private void initView(View view) {
        rvReports = view.findViewById(R.id.rv_reports);
        ivClose = view.findViewById(R.id.iv_close);

        // _handler is set by a field initialiser, so it already exists when the adapter receives
        // it here; row taps come back through it.
        reportsAdapter = new ReportsAdapter(_activity, _reportModelList, _handler);
        LinearLayoutManager manager = new LinearLayoutManager(_activity);
        rvReports.setLayoutManager(manager);
        rvReports.setAdapter(reportsAdapter);

        taxPercentage = _activity.getValuesFromSharedPref("branch_tax_percentage");
    }

    private void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel closes the dialog without opening any report.
                getDialog().cancel();
            }
        });


    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface onApplyClickListener {
        void onApplyClickListener(long id);
    }

    public void setOnApplyClickListener(onApplyClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the dialog and handles its messages on that thread.
     */
    private final Handler _handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is logged, including ones that are then ignored.
            AppLogger.log("CLICKED >>>> " + msg.what);
            // Messages whose obj is not a ReportModel, or whose what is not 1, do nothing.
            if (msg.obj instanceof ReportModel) {
                ReportModel obj = (ReportModel) msg.obj;
                if (msg.what == 1) {
                    // Only ids 1, 2, 3, 7 and 8 are mapped; any other id does nothing. Sales and
                    // sales returns share SalesReportActivity, and purchases and purchase returns
                    // share PurchaseReportActivity, told apart only by the "page_code" extra. For
                    // example, id 7 opens SalesReportActivity with "SALES_RETURN".
                    switch (obj.id) {
                        case 1:
                            Intent intent = new Intent(_activity, SalesReportActivity.class);
                            intent.putExtra("page_code", "SALES");
                            intent.putExtra("employee", _selectedEmployeeModel);
                            // startActivity on the fragment needs it to be attached to its
                            // activity when the message is handled.
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(_activity, PurchaseReportActivity.class);
                            intent2.putExtra("page_code", "PURSE");
                            intent2.putExtra("employee", _selectedEmployeeModel);
                            startActivity(intent2);
                            break;
                        case 3:
                            // The payment report gets only the employee and no page code.
                            Intent intent3 = new Intent(_activity, PaymentReportActivity.class);
                            intent3.putExtra("employee", _selectedEmployeeModel);
                            startActivity(intent3);
                            break;
                        case 7:
                            Intent intent4 = new Intent(_activity, SalesReportActivity.class);
                            intent4.putExtra("page_code", "SALES_RETURN");
                            intent4.putExtra("employee", _selectedEmployeeModel);
                            startActivity(intent4);
                            break;
                        case 8:
                            Intent intent5 = new Intent(_activity, PurchaseReportActivity.class);
                            intent5.putExtra("page_code", "PURSE_RETURN");
                            intent5.putExtra("employee", _selectedEmployeeModel);
                            startActivity(intent5);
                            break;
                    }
                }
            }
        }

    };

}
