/*
 * Shows a confirmation of the current cart before it is completed. It displays the product list,
 * item count, subtotal, tax and net total, along with the discount, collected amount, note,
 * payment method, date and time passed in by the caller. The user can pick a party from
 * autocomplete suggestions or type a name, and can change the date and time with pickers whose
 * results come back through _dataPorter. Continue passes a party and the displayed date and time
 * to onApplyClickListener, then cancels the dialog; the close icon and Cancel only cancel it. Cart
 * figures are read from static fields of SuperActivity, and all other data arrives only through
 * the many-argument constructor.
 */
package com.sydevia.caproerp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.BilledProductListAdapter;
import com.sydevia.caproerp.adapters.autocomplete.AutoCompletePartyAdapter;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.PartyModel;
import com.sydevia.caproerp.services.base.DataPorter;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfirmationDialog extends DialogFragment {

        private final String TAG = getClass().getSimpleName();
        private Context mContext;
        /**
         * Called only by the Continue button, so it must be set before that button is tapped.
         */
        private onApplyClickListener mListener;

        private ImageView ivClose;
        private Button btnContinue, btnCancel;
        private RecyclerView rvConfirmProductList;
        private AutoCompleteTextView acTxtPartyName;
        private TextView txtNumberOfItems,txtSubTotal,txtTax,txtNetTotal,txtPaymentMethod;
        private TextView txtDate,txtTime;
        private EditText etDiscount,etCollected,etNote;

        private Spinner spPaymentMethod;


        private BilledProductListAdapter billedProductListAdapter;
        private AutoCompletePartyAdapter autoCompletePartyAdapter;

        /**
         * The constructor replaces this empty list with the caller's list, and that list backs the
         * autocomplete adapter.
         */
        private ArrayList<PartyModel> _partyModelList = new ArrayList<>();

        /**
         * Starts as the caller's party and is replaced when a suggestion is tapped. Typing in the
         * name field does not clear it, so once a party is set, Continue sends that party whatever
         * text the field shows.
         */
        private PartyModel _selectedPartyModel = null;
        private ProgressBar progressBar;

        private DecimalFormat decimalFormat = null;
        private String defDecimalFormat = "";
        private String defaultCurrency = "";
        /**
         * Shown exactly as passed in. This class does not recompute it from the discount field.
         */
        private double _netTotal = 0.0;
        private SuperActivity _activity;
        private Editable _discount,_collectedAmt,_note;
        /**
         * An empty _date or _time means the current date or time is shown instead.
         */
        private String _date = "";
        private String _time = "";

        private KeyValueModel _selPaymentMethodModel = null;

        /**
         * Needed when the system re-creates the fragment. It leaves _activity null, which
         * onCreateDialog treats as the signal to close.
         */
        public ConfirmationDialog() {
        }

        /**
         * Stores references to the caller's objects. The Editables are copied into the edit fields
         * when initView runs.
         */
        public ConfirmationDialog(SuperActivity activity,double netTotal,
                                  Editable discount, Editable collectedAmt, String date, String time, Editable note,KeyValueModel selPaymentMethodModel,ArrayList<PartyModel> partyList,PartyModel selectedPartyModel)
        {
                _activity = activity;
                _netTotal = netTotal;
                _discount = discount;
                _collectedAmt = collectedAmt;
                _date = date;
                _time = time;
                _note = note;
                _partyModelList = partyList;
                _selPaymentMethodModel = selPaymentMethodModel;
                _selectedPartyModel = selectedPartyModel;
        }



        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                this.mContext = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Recreated by the system (after a rotation) without its screen, data and listener: close.
                if (_activity == null) {
                        // onCreateDialog must still return a Dialog, so a plain one is returned
                        // while the fragment is being dismissed.
                        dismiss();
                        return super.onCreateDialog(savedInstanceState);
                }
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.view_dialog_confirmation, null);
                initView(dialogView);
                setListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(dialogView);
                return builder.create();
        }

        private void initView(View view) {
                rvConfirmProductList = view.findViewById(R.id.rv_confirm_product_list);
                ivClose = view.findViewById(R.id.iv_close);
                btnContinue = view.findViewById(R.id.btn_continue);
                btnCancel = view.findViewById(R.id.btn_cancel);
                txtNumberOfItems = view.findViewById(R.id.txt_number_of_items);
                txtSubTotal = view.findViewById(R.id.txt_sub_total);
                txtTax = view.findViewById(R.id.txt_tax);
                txtNetTotal = view.findViewById(R.id.txt_net_total);
                txtPaymentMethod = view.findViewById(R.id.txt_payment_method);
                txtDate = view.findViewById(R.id.txt_date);
                txtTime = view.findViewById(R.id.txt_time);
                etDiscount = view.findViewById(R.id.et_discount);
                etCollected = view.findViewById(R.id.et_collected);
                etNote = view.findViewById(R.id.et_note);
                acTxtPartyName = view.findViewById(R.id.ac_txt_party);

                // The adapter is created without data and then filled from the shared cart list.
                billedProductListAdapter = new BilledProductListAdapter(_activity, null, null);
                LinearLayoutManager layoutManager = new LinearLayoutManager(_activity);
                rvConfirmProductList.setLayoutManager(layoutManager);
                rvConfirmProductList.setAdapter(billedProductListAdapter);
                billedProductListAdapter.updateData(SuperActivity.cartedItems);

                autoCompletePartyAdapter = new AutoCompletePartyAdapter(_activity, _partyModelList);
                // Suggestions appear as soon as one character is typed.
                acTxtPartyName.setThreshold(1);
                acTxtPartyName.setAdapter(autoCompletePartyAdapter);


                // Each amount is shown as the currency code, then the number formatted with the
                // stored decimal pattern, then "/-", with no spaces between them.
                defaultCurrency = _activity.getValuesFromSharedPref("currency_code");
                defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
                decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);
                txtNumberOfItems.setText(SuperActivity.numberOfItems+""+" "+getString(R.string.cap_items_text));
                txtSubTotal.setText(defaultCurrency + decimalFormat.format(SuperActivity.totalAmount) + "/-");
                txtTax.setText(defaultCurrency + decimalFormat.format(SuperActivity.taxAmount) + "/-");
                txtNetTotal.setText(defaultCurrency + decimalFormat.format(_netTotal) + "/-");
                etDiscount.setText(_discount);
                etCollected.setText(_collectedAmt);
                etNote.setText(_note);

                if (_selPaymentMethodModel != null) {
                        txtPaymentMethod.setText(_selPaymentMethodModel.keyName);
                }

                // The default uses the same dd-MM-yyyy pattern that the date-picker callback
                // writes, so txtDate always holds one format.
                if (_date.isEmpty()){
                        txtDate.setText(AppDateUtils.getInstance().getCurrentDateAndTime("dd-MM-yyyy"));
                } else {
                        txtDate.setText(_date);
                }

                // A 12-hour clock with an AM/PM marker, matching what the time-picker callback
                // writes.
                if (_time.isEmpty()){
                        txtTime.setText(AppDateUtils.getInstance().getCurrentDateAndTime("hh:mm aa"));
                }else {
                        txtTime.setText(_time);
                }

                if (_selectedPartyModel != null) {
                        acTxtPartyName.setText(_selectedPartyModel.partyName);
                }

                acTxtPartyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                        {
                                // The model object is taken from the adapter's current item at the
                                // tapped position, not parsed from the typed text.
                                _selectedPartyModel = (PartyModel) adapterView.getItemAtPosition(position);
                                AppUtils.hideKeyboard(_activity);
                        }
                });

                txtDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The chosen date comes back through _dataPorter.successData with
                                // R.id.txt_date as resId.
                                AppDateUtils.getInstance().showDatePickerBy(_activity, null, null, R.id.txt_date, _dataPorter);
                        }
                });

                txtTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The chosen time comes back through _dataPorter.successData with
                                // R.id.txt_time as resId.
                                AppDateUtils.getInstance().showTimePicker(_activity, R.id.txt_time, _dataPorter);
                        }
                });
        }

        private void setListener() {

                ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // cancel() also dismisses the dialog, which closes the fragment
                                // through onDismiss.
                                getDialog().cancel();
                        }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                getDialog().cancel();
                        }
                });

                btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                PartyModel partyModel;
                                if (_selectedPartyModel!=null) {
                                        // Date and time are sent as the displayed text, in
                                        // dd-MM-yyyy and hh:mm aa formats. The discount, collected
                                        // and note fields are not passed on.
                                        mListener.onApplyClickListener(_selectedPartyModel,txtDate.getText().toString(),txtTime.getText().toString());
                                }
                                else
                                {
                                        // Without a typed name, the party is named after the payment method
                                        String enteredPartyName = acTxtPartyName.getText().toString().isEmpty() && _selPaymentMethodModel != null ? _selPaymentMethodModel.keyName + " Party" : acTxtPartyName.getText().toString();
                                        // A typed name that matches no suggestion becomes a new
                                        // PartyModel carrying only the name. With an empty name and
                                        // no payment method, the name stays empty.
                                        partyModel = new PartyModel();
                                        partyModel.partyName = enteredPartyName;
                                        mListener.onApplyClickListener(partyModel,txtDate.getText().toString(),txtTime.getText().toString());
                                }
                                // Runs after either branch, so the dialog closes once the listener
                                // has returned.
                                getDialog().cancel();
                        }
                });

        }

        /**
         * Receives picker results. obj.toString() identifies the picker, and resId must match the
         * target view, so a result aimed at another view is ignored.
         */
        private final DataPorter _dataPorter = new DataPorter() {

                @Override
                public void successData(String str_data, int resId, Object obj) {
                        if ("datePicker".equalsIgnoreCase(obj.toString())) {
                                if (resId == R.id.txt_date) {
                                        // The picker's yyyy-MM-dd value is rewritten as
                                        // dd-MM-yyyy, the format shown and later sent by Continue.
                                        txtDate.setText(AppDateUtils.getInstance().convertDateToOtherFormat(str_data, "yyyy-MM-dd", "dd-MM-yyyy"));
                                }
                        } else if ("timePicker".equalsIgnoreCase(obj.toString())) {
                                if (resId == R.id.txt_time) {
                                        // The picker's 24-hour HH:mm value is rewritten as 12-hour
                                        // hh:mm aa.
                                        txtTime.setText(AppDateUtils.getInstance().convertDateToOtherFormat(str_data, "HH:mm", "hh:mm aa"));
                                }
                        }
                }

                // This dialog does not use this callback or the other result callbacks, and leaves
                // them empty.
                @Override
                public void successData(String object_uId, KeyValueModel obj) {

                }

                @Override
                public void successData(int object_uId, KeyValueModel obj) {
                }

                @Override
                public void onSuccess(int uiID, String key, String msg) {
                }

                @Override
                public void onError(int uiID, String msg) {

                }

                @Override
                public void onError(String key, String value) {

                }

        };

        @Override
        public void onDismiss(DialogInterface dialog) {
                // Only calls super. Unlike the Bluetooth dialog, this one has no receiver or scan
                // to release.
                super.onDismiss(dialog);
        }

        public void setOnApplyClickListener(onApplyClickListener listener) {
                this.mListener = listener;
        }

        public interface onApplyClickListener
        {
                /**
                 * Receives the chosen or newly built party and the date and time strings as
                 * displayed.
                 */
                void onApplyClickListener(PartyModel partyModel,String date,String time);
        }

}
