/*
 * Shows a share bottom sheet with up to three rows (PDF, Excel, image) and reports the tapped row
 * to a caller-supplied listener as "PDF", "EXCEL" or "IMAGE". The caller builds it with the
 * four-argument constructor, whose flags decide which rows are visible, and calls
 * setOnApplyClickListener before showing it. onCreateView inflates the layout. onViewCreated then
 * looks up the rows, applies the flags and wires the click handlers.
 */
package com.sydevia.caproerp.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;

import java.text.DecimalFormat;

public class BottomSheetShare extends BottomSheetDialogFragment {
    private final String TAG = this.getClass().getSimpleName();
    private String defDecimalFormat = "0.00";
    private DecimalFormat decimalFormat = null;

    private SuperActivity _activity;

    private Context mContext;

    private boolean _isPdf = false, _isExcel = false, _isImage = false;

    /**
     * The fragment framework re-instantiates the sheet through a public no-argument constructor;
     * an instance made this way leaves _activity null.
     */
    public BottomSheetShare() {
    }

    public BottomSheetShare(SuperActivity activity, boolean isPdf, boolean isExcel, boolean isImage) {
        this._activity = activity;

        this._isPdf = isPdf;
        this._isExcel = isExcel;
        this._isImage = isImage;
    }

    private View liShareAsPDF, liShareAsExcel, liShareAsImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, or the style and theme do not
        // take effect.
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without its screen, data and listener: close.
        if (_activity == null) {
            dismiss();
            return null;
        }
        return inflater.inflate(R.layout.view_bottom_sheet_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pattern is read from shared preferences under "decimal_format"; DecimalFormat throws
        // IllegalArgumentException for a malformed pattern. Here it uses the default locale's
        // symbols, unlike the price sheet, which forces Locale.US.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        decimalFormat = new DecimalFormat(defDecimalFormat);

        liShareAsImage = view.findViewById(R.id.li_share_as_image);
        liShareAsPDF = view.findViewById(R.id.li_share_as_pdf);
        liShareAsExcel = view.findViewById(R.id.li_share_as_excel);

        // Each row is either shown or set to GONE rather than INVISIBLE, so a hidden row takes no
        // space in the sheet.
        if (_isPdf) liShareAsPDF.setVisibility(View.VISIBLE);
        else liShareAsPDF.setVisibility(View.GONE);

        if (_isExcel) liShareAsExcel.setVisibility(View.VISIBLE);
        else liShareAsExcel.setVisibility(View.GONE);

        if (_isImage) liShareAsImage.setVisibility(View.VISIBLE);
        else liShareAsImage.setVisibility(View.GONE);

        setListener();
    }

    /**
     * Each handler calls mListener without a null check, so setOnApplyClickListener must have been
     * called before the user can tap a row.
     */
    private void setListener() {
        liShareAsPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onApplyClickListener("PDF");
            }
        });

        liShareAsExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onApplyClickListener("EXCEL");
            }
        });

        liShareAsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onApplyClickListener("IMAGE");
            }
        });
    }

    private BottomSheetShare.onApplyClickListener mListener;

    public void setOnApplyClickListener(BottomSheetShare.onApplyClickListener listener) {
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
        void onApplyClickListener(String type);
    }
}
