/*
 * Shows a bottom sheet for editing one product's price. It fills in the product name, tax type and
 * current price, and on Save it passes the product, the "change permanently" checkbox state and
 * the raw price text to the listener. The caller must use the two-argument constructor and set the
 * listener. onViewCreated builds the number format, looks up the views and calls setListener,
 * which fills the fields. While the user types, a text watcher on the price field puts a zero in
 * front of a leading dot.
 */
package com.sydevia.caproerp.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BottomSheetUpdatePrice extends BottomSheetDialogFragment {
    private final String TAG = this.getClass().getSimpleName();
    private String defDecimalFormat = "0.00";
    private DecimalFormat decimalFormat = null;

    private SuperActivity _activity;
    private ProductModel _productModel;

    /**
     * Needed by the framework for re-instantiation; such an instance has no activity or product
     * and closes itself in onCreateView.
     */
    public BottomSheetUpdatePrice() {
    }

    public BottomSheetUpdatePrice(SuperActivity activity, ProductModel productModel) {
        this._activity = activity;
        this._productModel = productModel;
    }

    private CheckBox cbChangePermanently;
    private TextView txtSave, txtTaxType;
    private EditText etProductName, etPrice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without its screen, data and listener: close.
        if (_activity == null) {
            dismiss();
            return null;
        }
        return inflater.inflate(R.layout.view_bottom_sheet_update_price, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        // Locale.US fixes the decimal separator to '.', which matches the watcher's leading-dot
        // check. With pattern "0.00", 12.5 shows as "12.50" whatever the device language.
        decimalFormat = new DecimalFormat(defDecimalFormat, new DecimalFormatSymbols(Locale.US));

        cbChangePermanently = view.findViewById(R.id.cb_change_permanently);
        txtSave = view.findViewById(R.id.txt_save);
        txtTaxType = view.findViewById(R.id.txt_tax_type);
        etProductName = view.findViewById(R.id.et_product_name);
        etPrice = view.findViewById(R.id.et_price);

        setListener();
    }

    /**
     * Built when the fragment is constructed, but it only reads etPrice when text changes, and
     * that happens after onViewCreated has assigned the field.
     */
    TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Restricts the fix to edits of the price field's own text.
            if (s == etPrice.getEditableText()) {
                if (!TextUtils.isEmpty(etPrice.getText()) && ("" + etPrice.getText().charAt(0)).equals(".")) {
                    // Turns ".5" into "0.5". The insert re-enters afterTextChanged, but the text
                    // now starts with '0', so the second pass changes nothing. Moving the cursor
                    // to the end lets typing continue after the last digit.
                    s.insert(0, "0");
                    etPrice.setSelection(etPrice.getText().toString().length());
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void setListener() {
        // Attached before setText, so the initial formatted price also passes through the watcher.
        etPrice.addTextChangedListener(priceTextWatcher);

        txtTaxType.setText(AppUtils.getInstance().getTaxType(_activity, _productModel.haveTax, _productModel.taxInclude));
        etProductName.setText(_productModel.productName);

        etPrice.setText("" + decimalFormat.format(_productModel.exactPrice));

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is sent exactly as typed, unparsed, so turning it into a number is up
                // to the listener. mListener is called without a null check and must be set before
                // Save is tapped.
                mListener.onApplyClickListener(_productModel, cbChangePermanently.isChecked(), etPrice.getText().toString());
            }
        });
    }

    private Context mContext;
    private BottomSheetUpdatePrice.onApplyClickListener mListener;

    public void setOnApplyClickListener(BottomSheetUpdatePrice.onApplyClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface onApplyClickListener {
        void onApplyClickListener(ProductModel productModel, boolean changePermanently, String price);
    }
}
