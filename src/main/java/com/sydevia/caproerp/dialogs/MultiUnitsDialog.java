/*
 * Shows a dialog for adding or editing one unit entry of an item: a unit type picked from a
 * spinner plus barcode, quantity, cost and price fields. The host builds it with the
 * three-argument constructor, registers a listener through setOnApplyClickListener and shows it.
 * onCreateDialog inflates the layout, initView binds the widgets, and setListener fills the
 * spinner, prefills the fields from the model being edited and wires the buttons. On Apply the
 * inputs are checked in a fixed order and, if they pass, handed to the listener as raw strings
 * before the dialog closes.
 */
package com.sydevia.caproerp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;
import com.sydevia.caproerp.models.MultiUnitModel;

import java.text.DecimalFormat;
import java.util.List;

public class MultiUnitsDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ProgressBar progressBar;
    private Spinner spUnitType;
    private EditText etBarcode;
    private EditText etQuantity;
    private EditText etCost;
    private EditText etPrice;
    private Button btnApply;
    private Button btnCancel;
    private TextView txtCancel;
    /**
     * Must be registered before the dialog is shown, because the Apply handler calls it directly.
     */
    private onApplyClickListener mListener;
    private ArrayAdapter<KeyValueModel> unitTypeListAdapter;
    private List<KeyValueModel> _unitTypeModelList;
    private SuperActivity _activity;
    /**
     * Holds the spinner's current item and stays null until the spinner reports a selection; the
     * Apply check treats null as no unit type chosen.
     */
    private KeyValueModel selectedUnitType = null;
    /**
     * Non-null means an existing entry is edited and its values are copied into the fields; null
     * means a new entry with empty fields.
     */
    private MultiUnitModel _editMultiUnitModel = null;

    private String defDecimalFormat = "0.00";
    private DecimalFormat decimalFormat = null;

    public MultiUnitsDialog() {
    }

    /**
     * These fields exist only on this instance; the no-argument constructor leaves them null,
     * which onCreateDialog checks before building any view.
     */
    public MultiUnitsDialog(SuperActivity activity, List<KeyValueModel> unitTypeModelList, MultiUnitModel editMultiUnitModel) {
        _unitTypeModelList = unitTypeModelList;
        _activity = activity;
        _editMultiUnitModel = editMultiUnitModel;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the AlertDialog.Builder in onCreateDialog, which runs after
        // attach.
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
        // Inflated with a null parent because the AlertDialog supplies its own container once
        // setView is called.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_multi_units, null);
        // initView must run before setListener, since setListener uses the widgets bound there.
        initView(view);
        setListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        return builder.create();
    }

    private void initView(View view) {
        spUnitType = view.findViewById(R.id.sp_unit_types);
        etBarcode = view.findViewById(R.id.et_barcode);
        etQuantity = view.findViewById(R.id.et_quantity);
        etPrice = view.findViewById(R.id.et_price);
        etCost = view.findViewById(R.id.et_cost);
        btnApply = view.findViewById(R.id.btn_apply);
        txtCancel = view.findViewById(R.id.txt_cancel);

        // The pattern read from shared preferences replaces the "0.00" default.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        decimalFormat = new DecimalFormat(defDecimalFormat);
    }

    private void setListener() {
        spUnitType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUnitType = (KeyValueModel) parent.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        unitTypeListAdapter = new ArrayAdapter<KeyValueModel>(_activity, android.R.layout.simple_spinner_item, _unitTypeModelList);
        unitTypeListAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        spUnitType.setAdapter(unitTypeListAdapter);

        if (_editMultiUnitModel != null) {
            // Each entry's value is parsed as an integer and compared with the edited unit type
            // id, so every value must be numeric. If several match, the last one stays selected;
            // if none match, the spinner keeps its first item. For example, id 3 with values "0",
            // "2", "3" selects position 2.
            for (int i = 0; i < _unitTypeModelList.size(); i++) {
                if (Integer.parseInt(_unitTypeModelList.get(i).getValue()) == _editMultiUnitModel.unitTypeId) {
                    spUnitType.setSelection(i);
                }
            }

            etBarcode.setText(_editMultiUnitModel.barcode);
            // Concatenating with an empty string turns the numbers into text, so a quantity of 12
            // shows as "12".
            etQuantity.setText("" + _editMultiUnitModel.quantity);
            etCost.setText("" + _editMultiUnitModel.cost);
            etPrice.setText("" + _editMultiUnitModel.price);
        }

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel closes the dialog without calling the listener.
                getDialog().cancel();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first failure, showing a single
                // toast: unit type, barcode, quantity, price. A unit type whose value is "0"
                // counts as not chosen, the same as no selection. Cost is not checked, so it can
                // be passed on as an empty string.
                if (selectedUnitType == null || "0".equals(selectedUnitType.getValue())) {
                    _activity.toast(getString(R.string.error_field_unit_type_required));
                } else if (TextUtils.isEmpty(etBarcode.getText().toString())) {
                    _activity.toast(getString(R.string.error_field_barcode_required));
                } else if (TextUtils.isEmpty(etQuantity.getText().toString())) {
                    _activity.toast(getString(R.string.error_field_quantity_required));
                } else if (TextUtils.isEmpty(etPrice.getText().toString())) {
                    _activity.toast(getString(R.string.error_field_price_required));
                } else {
                    String barcode = etBarcode.getText().toString();
                    String quantity = etQuantity.getText().toString();
                    String cost = etCost.getText().toString();
                    String price = etPrice.getText().toString();
                    // Values are passed as the typed text, not parsed; any conversion to numbers
                    // happens in the listener.
                    mListener.onApplyClickListener(selectedUnitType, barcode, quantity, cost, price);
                    // The dialog closes only after the listener returns, so the listener runs
                    // while the dialog is still showing.
                    getDialog().cancel();
                }
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface onApplyClickListener {
        void onApplyClickListener(KeyValueModel unitType, String barcode, String quantity, String cost, String price);
    }

    public void setOnApplyClickListener(onApplyClickListener listener) {
        this.mListener = listener;
    }

}
