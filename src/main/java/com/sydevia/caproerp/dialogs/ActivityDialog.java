/*
 * Edits the quantity and price of one product line in a dialog and hands the result back through a
 * callback. onCreateDialog inflates the layout and calls initView, which reads the decimal pattern
 * and branch tax rate from shared preferences. It then calls setListener, which fills the fields
 * and wires the unit spinner, two text watchers and the buttons. The spinner and watchers write
 * the derived unit price, tax, quantity and totals straight into the shared ProductModel, and
 * Apply turns that model's current values into strings for the listener. initView must run before
 * setListener, because the listeners use the formatter and tax rate it sets.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.adapters.dropdown.MultiUnitAdapter;
import com.sydevia.caproerp.models.MultiUnitModel;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppLogger;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ActivityDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * "purchase" makes a chosen unit supply its cost; any other value makes it supply its sale
     * price.
     */
    private String _dialogType = "";
    private onApplyClickListener mListener;
    private Context mContext;

    private Spinner spMultiUnit;
    private EditText etQty, etPrice;
    private Button btnApply, btnCancel;
    private TextView txtCancel, txtTaxType;
    private ProgressBar progressBar;
    private MultiUnitAdapter multiUnitAdapter;

    private SuperActivity _activity;
    /**
     * This is the caller's model object itself, not a copy. The spinner, watchers and Apply all
     * read and write its fields, so the caller sees the edits as soon as they are made.
     */
    private ProductModel _productModel;


    private String defDecimalFormat = "0.00";
    private DecimalFormat decimalFormat = null;
    /**
     * Kept as text and parsed with Double.valueOf at each tax calculation, so it must hold a
     * number whenever a taxed product's price is recomputed.
     */
    private String taxPercentage;

    /**
     * True only while the spinner is shown. The price field is then disabled, and the price
     * watcher no longer derives a quantity.
     */
    private boolean isMultiUnit = false;

    /**
     * The empty constructor lets the system recreate the fragment; such an instance has no
     * activity or model and closes in onCreateDialog.
     */
    public ActivityDialog() {
    }

    public ActivityDialog(SuperActivity mActivity, ProductModel aModel, String dialogType) {
        this._productModel = aModel;
        this._activity = mActivity;
        this._dialogType = dialogType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the AlertDialog.Builder; onAttach runs before onCreateDialog, so it is set by
        // then.
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without its screen, data and listener: close.
        if (_activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_activity, null);

        initView(v);

        setListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(v);
        return builder.create();
    }

    private void initView(View v) {
        spMultiUnit = (Spinner) v.findViewById(R.id.sp_multi_unit);

        etQty = (EditText) v.findViewById(R.id.et_qty);
        etPrice = (EditText) v.findViewById(R.id.et_price);

        btnApply = (Button) v.findViewById(R.id.btn_apply);

        txtCancel = (TextView) v.findViewById(R.id.txt_cancel);
        txtTaxType = (TextView) v.findViewById(R.id.txt_tax_type);

        // The pattern read here replaces the "0.00" default and is passed straight to
        // DecimalFormat, so every number shown in the dialog follows the stored setting. US symbols
        // keep the numbers written into the fields readable by Double.parseDouble in any language.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        taxPercentage = _activity.getValuesFromSharedPref("branch_tax_percentage");

        decimalFormat = new DecimalFormat(defDecimalFormat, new DecimalFormatSymbols(Locale.US));
    }

    private void setListener() {
        // The spinner path needs the flag to equal 1 and at least one unit in the list. A flag of
        // 1 with an empty list falls back to the editable price field.
        if (_productModel.isMultiUnit == 1 && _productModel.multiUnitsList.size() > 0) {
            isMultiUnit = true;

            etPrice.setEnabled(false);
            spMultiUnit.setVisibility(View.VISIBLE);

            multiUnitAdapter = new MultiUnitAdapter(_activity, _productModel.multiUnitsList);
            spMultiUnit.setAdapter(multiUnitAdapter);

            spMultiUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    MultiUnitModel sModel = (MultiUnitModel) adapterView.getItemAtPosition(i);
                    // Choosing a unit copies its id, name, piece count and cost or price into the
                    // model, so the unit selected last is the one reported on Apply.
                    _productModel.unitTypeId = sModel.unitTypeId;
                    _productModel.unitTypeName = sModel.unitTypeName;
                    _productModel.piecesCount = sModel.quantity;

                    if(_dialogType.equals("purchase")) {
                        AppLogger.log("TRUE");
                        AppLogger.log(_dialogType);
                        AppLogger.log(sModel.toString());
                        _productModel.exactPrice = sModel.cost;
                    } else {
                        AppLogger.log("FALSE");
                        AppLogger.log(_dialogType);
                        AppLogger.log(sModel.toString());
                        _productModel.exactPrice = sModel.price;
                    }

                    _productModel.selectedMultiUnitId = sModel.multiUnitId;

                    // Tax is recomputed only for a positive price on a taxed product; a product
                    // without tax takes the unit price as is, and otherwise price and tax keep
                    // whatever values the model already held.
                    if (_productModel.exactPrice > 0 && _productModel.haveTax == 1) {
                        if (_productModel.taxInclude == 1) {

                            double initialPrice = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(_productModel.exactPrice, Double.valueOf(taxPercentage));

                            _productModel.tax = _productModel.exactPrice - initialPrice;
                            _productModel.price = initialPrice;
                        } else {
                            _productModel.tax = AppUtils.getInstance().calculateExclusiveTax(_productModel.exactPrice, Double.valueOf(taxPercentage));
                            _productModel.price = _productModel.exactPrice;
                        }
                    } else if (_productModel.haveTax != 1) {
                        _productModel.price = _productModel.exactPrice;
                    }

                    // Both writes fire their text watchers, and the quantity write comes second.
                    // For a positive quantity, its watcher's totals (unit price times quantity and
                    // tax times quantity) are therefore the ones left in the model.
                    etPrice.setText("" + decimalFormat.format(_productModel.price));
                    etQty.setText("" + decimalFormat.format(_productModel.quantity));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            isMultiUnit = false;

            etPrice.setEnabled(true);
            spMultiUnit.setVisibility(View.GONE);
        }

        // The price field starts with netTotal, not the unit price. The watchers are attached only
        // after these writes, so this first fill leaves the model's totals untouched.
        etQty.setText("" + decimalFormat.format(_productModel.quantity));
        etPrice.setText("" + decimalFormat.format(_productModel.netTotal));
        txtTaxType.setText(AppUtils.getInstance().getTaxType(_activity, _productModel.haveTax, _productModel.taxInclude));

        etPrice.addTextChangedListener(priceTextWatcher);
        etQty.addTextChangedListener(qtyTextWatcher);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog and skips the listener, but any values the
                // watchers already wrote into the model stay there.
                getDialog().cancel();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty quantity field sends "1" without changing the model's quantity.
                // Otherwise the model's quantity is formatted rather than the field text, so a
                // quantity derived by the price watcher is what gets sent.
                String quantity = TextUtils.isEmpty(etQty.getText()) ? "1" : "" + decimalFormat.format(_productModel.quantity);
                String price = "";
                String tax = "";

                // With an empty price field, the unit price and tax go out unformatted through
                // string concatenation; otherwise the watcher-maintained totals go out in the
                // configured pattern.
                if (TextUtils.isEmpty(etPrice.getText())) {
                    price = "" + _productModel.price;
                    tax = "" + _productModel.tax;
                } else {
                    price = "" + decimalFormat.format(_productModel.priceTotal);
                    tax = "" + decimalFormat.format(_productModel.taxTotal);
                }

                // mListener must have been set through setOnApplyClickListener before Apply is
                // tapped.
                mListener.onApplyClickListener(quantity, price, tax, _productModel);

                getDialog().cancel();
            }
        });
    }

    /**
     * Turns a typed total price into priceTotal and taxTotal on the model, and outside multi-unit
     * mode into a quantity as well.
     */
    TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(etPrice.getText())) {
                String pt = "" + etPrice.getText().charAt(0);
                // A leading "." would fail in parseDouble, so a "0" is inserted before it with
                // the cursor at the end; that insert runs this watcher again, and it then passes
                // the check.
                if (!pt.equals(".")) {
                    double price = Double.parseDouble(etPrice.getText().toString());

                    // Nothing is derived until the model's unit price is positive, which also
                    // keeps the quantity division below off a zero divisor.
                    if (_productModel.price > 0) {
                        if (_productModel.haveTax == 1) {
                            if (_productModel.taxInclude == 1) {
                                _productModel.priceTotal = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(price, Double.valueOf(taxPercentage));
                                _productModel.taxTotal = price - _productModel.priceTotal;
                            } else {
                                _productModel.priceTotal = price;
                                _productModel.taxTotal = AppUtils.getInstance().calculateExclusiveTax(price, Double.valueOf(taxPercentage));
                            }
                        } else {
                            _productModel.priceTotal = price;
                            _productModel.taxTotal = 0.0;
                        }

                        AppLogger.log(_productModel.priceTotal + " Price/-");
                        AppLogger.log(_productModel.taxTotal + " Tax/-");

                        // Quantity is the typed total divided by the unit price. For example, a
                        // unit price of 10 without tax and a typed 25 give priceTotal 25, taxTotal
                        // 0 and quantity 2.5, while the quantity field text stays as it was.
                        if (!isMultiUnit)
                            _productModel.quantity = (_productModel.priceTotal / _productModel.price);

                    }

                } else {
                    editable.insert(0, "0");
                    etPrice.setSelection(etPrice.getText().toString().length());
                }
            }
        }
    };

    /**
     * Recomputes the totals from a typed quantity and the model's unit price and per-unit tax.
     */
    TextWatcher qtyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(etQty.getText())) {
                String qt = "" + etQty.getText().charAt(0);
                if (!qt.equals(".")) {
                    double qty = Double.parseDouble(etQty.getText().toString());
                    // A zero quantity is ignored, leaving the previous quantity and totals in
                    // place. With price 10, tax 1.5 and quantity 3, the totals become 30 and 4.5.
                    if (qty > 0) {
                        _productModel.quantity = qty;
                        _productModel.priceTotal = _productModel.price * qty;
                        _productModel.taxTotal = qty * _productModel.tax;
                    }
                } else {
                    // Same leading "." repair as in the price watcher: the insert re-runs this
                    // watcher with parseable text.
                    editable.insert(0, "0");
                    etQty.setSelection(etQty.getText().toString().length());
                }
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Must be called before Apply can be pressed.
     */
    public void setOnApplyClickListener(onApplyClickListener listener) {
        mListener = listener;
    }

    public interface onApplyClickListener {
        /**
         * Quantity, price and tax arrive as text, formatted or raw according to the Apply rules,
         * together with the edited model.
         */
        void onApplyClickListener(String quantity, String price, String tax, ProductModel model);
    }
}
