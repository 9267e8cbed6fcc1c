package com.sydevia.caproerp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows its first lines, ending in an ellipsis, and opens to the whole text on a tap; a
 * second tap folds it again. initViews() folds it, so a recycled row starts folded.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_MAX_LINES = 3;
    private boolean isExpanded = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        isExpanded = false;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_MAX_LINES);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded = !isExpanded;
                setMaxLines(isExpanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
            }
        });
    }
}
