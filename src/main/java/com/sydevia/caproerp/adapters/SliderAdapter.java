/*
 * Items are added one at a time with addItem, and each call notifies the slider. Each page is a
 * full-size ImageView built in code, and binding sets the item's drawable on it.
 */
package com.sydevia.caproerp.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sydevia.caproerp.models.SliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the contact screen's slider, one image each.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private final Context context;
    private final List<SliderItem> sliderItems = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void addItem(SliderItem sliderItem) {
        sliderItems.add(sliderItem);
        // Notifying after every add lets the slider pick up the new count straight away.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // The image fills the page, and CENTER_CROP trims whatever overflows instead of leaving
        // bars.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderAdapterVH(imageView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        viewHolder.imageViewBackground.setImageDrawable(sliderItems.get(position).drawable);
    }

    /**
     * The holder keeps the ImageView, which is also the whole item view, so binding needs no
     * lookup.
     */
    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        final ImageView imageViewBackground;

        SliderAdapterVH(ImageView itemView) {
            super(itemView);
            imageViewBackground = itemView;
        }
    }
}
