/*
 * Shows a product's quantity and unit price for confirmation, writes the resulting totals into the
 * caller's ProductModel and reports it through an apply or a cancel callback. onCreateDialog
 * inflates the layout, initView loads the decimal pattern and tax rate, and setListener seeds the
 * totals, attaches the text watchers and wires both buttons. The watchers keep priceTotal,
 * buyPriceTotal and taxTotal in step with the typed values, and Apply fills in for empty fields
 * before passing the same model on. Both listeners must be set, since Cancel calls one and Apply
 * the other.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ActivityScannerDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    private String _dialogType = "";
    private onApplyClickListener mApplyListener;
    private onCancelClickListener mCancelListener;
    private Context mContext;

    private EditText etQty, etPrice;
    private Button btnApply, btnCancel;
    private TextView txtCancel, txtTaxType;
    private ProgressBar progressBar;

    private SuperActivity _activity;
    /**
     * This is the caller's model object itself. Every total computed here is written into it, and
     * both callbacks get it back.
     */
    private ProductModel _productModel;


    private String defDecimalFormat = "0.00";
    private DecimalFormat decimalFormat = null;
    /**
     * Parsed with Double.valueOf only when a taxed product's price is edited, so it must then be
     * numeric text.
     */
    private String taxPercentage;

    /**
     * Needed for recreation by the system; such an instance has no activity and closes in
     * onCreateDialog.
     */
    public ActivityScannerDialog() {
    }

    public ActivityScannerDialog(SuperActivity mActivity, ProductModel aModel, String dialogType) {
        this._productModel = aModel;
        this._activity = mActivity;
        this._dialogType = dialogType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used by the AlertDialog.Builder in onCreateDialog, which runs after this.
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without its screen, data and listener: close.
        if (_activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_scanner_activity, null);

        initView(v);

        setListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(v);
        return builder.create();
    }

    private void initView(View v) {
        etQty = (EditText) v.findViewById(R.id.et_qty);
        etPrice = (EditText) v.findViewById(R.id.et_price);

        btnApply = (Button) v.findViewById(R.id.btn_apply);

        txtCancel = (TextView) v.findViewById(R.id.txt_cancel);
        txtTaxType = (TextView) v.findViewById(R.id.txt_tax_type);

        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        taxPercentage = _activity.getValuesFromSharedPref("branch_tax_percentage");

        // US symbols keep the formatted numbers readable by Double.parseDouble in the watchers,
        // whatever the device language.
        decimalFormat = new DecimalFormat(defDecimalFormat, new DecimalFormatSymbols(Locale.US));
    }

    private void setListener() {

        // These writes happen before the watchers are attached, so they trigger no recalculation;
        // the totals are seeded by hand below instead.
        etQty.setText("" + decimalFormat.format(_productModel.quantity));
        etPrice.setText("" + decimalFormat.format(_productModel.price));
        txtTaxType.setText(AppUtils.getInstance().getTaxType(_activity, _productModel.haveTax, _productModel.taxInclude));

        // The totals start at one unit's values whatever the quantity is, until a watcher or Apply
        // recomputes them.
        _productModel.priceTotal = _productModel.price;
        _productModel.buyPriceTotal = _productModel.buyPrice;
        _productModel.taxTotal = _productModel.tax;

        etPrice.addTextChangedListener(priceTextWatcher);
        etQty.addTextChangedListener(qtyTextWatcher);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel callback receives the model with any totals the watchers already
                // wrote into it, and mCancelListener must be set beforehand.
                mCancelListener.onCancelClickListener(_productModel);
                getDialog().cancel();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty quantity field means one unit, and the totals are set to one unit's
                // worth.
                if (TextUtils.isEmpty(etQty.getText())) {
                    _productModel.quantity = 1.00;
                    _productModel.priceTotal = _productModel.price;
                    _productModel.buyPriceTotal = _productModel.buyPrice;
                    _productModel.taxTotal = _productModel.tax;
                }

                // An empty price field resets all totals to the unit values times the quantity and
                // drops any edited price.
                if (TextUtils.isEmpty(etPrice.getText())) {
                    // The empty-quantity check runs first and sets quantity to 1, so clearing both
                    // fields gives one unit's totals. For example, price 8 and quantity 2 with
                    // only the price cleared gives priceTotal 16.
                    _productModel.priceTotal = _productModel.price * _productModel.quantity;
                    _productModel.buyPriceTotal = _productModel.buyPrice * _productModel.quantity;
                    _productModel.taxTotal = _productModel.tax * _productModel.quantity;
                }

                // mApplyListener must have been set through setOnApplyClickListener before Apply
                // is tapped.
                mApplyListener.onApplyClickListener(_productModel);

                getDialog().cancel();
            }
        });
    }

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
                // A leading "." gets a "0" inserted before it so parseDouble gets a number; the
                // insert runs this watcher again with valid text.
                if (!pt.equals(".")) {
                    double price = Double.parseDouble(etPrice.getText().toString());

                    // A typed price changes the totals only for a taxed product with a positive
                    // unit price. Otherwise the totals from the seeding or the quantity watcher
                    // remain, and buyPriceTotal is never touched here.
                    if (_productModel.price > 0) {
                        if (_productModel.haveTax == 1) {
                            if (_productModel.taxInclude == 1) {
                                _productModel.priceTotal = AppUtils.getInstance().calculatePriceFromTaxIncludedPrice(price, Double.valueOf(taxPercentage));
                                _productModel.taxTotal = price - _productModel.priceTotal;
                            } else {
                                _productModel.priceTotal = price;
                                _productModel.taxTotal = AppUtils.getInstance().calculateExclusiveTax(price, Double.valueOf(taxPercentage));
                            }
                        }
                    }

                } else {
                    editable.insert(0, "0");
                    etPrice.setSelection(etPrice.getText().toString().length());
                }
            }
        }
    };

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
                    // A zero quantity leaves quantity and totals as they were. With price 10, buy
                    // price 7, tax 1.5 and quantity 2, the totals become 20, 14 and 3.
                    if (qty > 0) {
                        _productModel.quantity = qty;
                        _productModel.priceTotal = _productModel.price * qty;
                        _productModel.buyPriceTotal = _productModel.buyPrice * qty;
                        _productModel.taxTotal = qty * _productModel.tax;
                    }
                } else {
                    // Same leading "." repair as in the price watcher; the insert re-runs this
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

    public void setOnApplyClickListener(onApplyClickListener aListener) {
        mApplyListener = aListener;
    }

    public void setOnCancelClickListener(onCancelClickListener cListener) {
        mCancelListener = cListener;
    }

    public interface onApplyClickListener {
        void onApplyClickListener(ProductModel model);
    }

    public interface onCancelClickListener {
        void onCancelClickListener(ProductModel model);
    }
}
