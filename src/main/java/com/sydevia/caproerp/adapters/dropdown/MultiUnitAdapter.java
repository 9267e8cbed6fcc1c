/*
 * getView draws the closed spinner and getDropDownView the open list, both through bindView with a
 * different platform layout; each reuses a recycled view when given one. Item ids are multiUnitId,
 * so the spinner's selected item id is the unit id.
 */
package com.sydevia.caproerp.adapters.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydevia.caproerp.models.MultiUnitModel;

import java.util.List;

/**
 * Spinner of a product's units: each row shows the unit type name, and the item is the
 * MultiUnitModel itself.
 */
public class MultiUnitAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied; after changing it, call
     * notifyDataSetChanged.
     */
    private List<MultiUnitModel> _list;

    public MultiUnitAdapter(Context context, List<MultiUnitModel> list) {
        inflater = LayoutInflater.from(context);
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public MultiUnitModel getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _list.get(position).multiUnitId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Both platform spinner layouts contain android.R.id.text1, which is why one binder serves
     * both.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).unitTypeName);
        return convertView;
    }
}
