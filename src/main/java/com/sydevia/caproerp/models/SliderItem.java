package com.sydevia.caproerp.models;

import android.graphics.drawable.Drawable;

/**
 * One banner of the contact screen's slider.
 */
public class SliderItem {

    public Drawable drawable;

    public SliderItem(Drawable drawable) {
        this.drawable = drawable;
    }
}
