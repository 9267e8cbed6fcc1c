package com.sydevia.caproerp.adapters.autocomplete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Product suggestions of an AutoCompleteTextView: rows show the product name, the typed text is
 * matched against it, and a picked product puts its name into the field.
 */
public class AutoCompleteProductAdapter extends BaseAdapter implements Filterable {

    private SuperActivity _activity;
    private List<ProductModel> _list;
    private List<ProductModel> _listFiltered = new ArrayList<>();

    public AutoCompleteProductAdapter(SuperActivity activity, List<ProductModel> list) {
        _activity = activity;
        _list = list;
    }

    public void updateData(List<ProductModel> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _listFiltered.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return _listFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _listFiltered.get(position).productId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).productName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<ProductModel> filteredList = new ArrayList<>();
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (ProductModel modelObj : new ArrayList<>(_list)) {
                    String name = modelObj.productName == null ? "" : modelObj.productName.toLowerCase();
                    if (filterByFirstLetter ? name.startsWith(filterPattern) : name.contains(filterPattern)) {
                        filteredList.add(modelObj);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                _listFiltered = (List<ProductModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((ProductModel) resultValue).productName;
            }
        };
    }
}
