package com.sydevia.caproerp.adapters.autocomplete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value suggestions of an AutoCompleteTextView (expense categories): rows show keyName, the typed
 * text is matched against it, and a picked entry puts it into the field.
 */
public class AutoCompleteKeyValueAdapter extends BaseAdapter implements Filterable {

    private SuperActivity _activity;
    private List<KeyValueModel> _list;
    private List<KeyValueModel> _listFiltered = new ArrayList<>();

    public AutoCompleteKeyValueAdapter(SuperActivity activity, List<KeyValueModel> list) {
        _activity = activity;
        _list = list;
    }

    @Override
    public int getCount() {
        return _listFiltered.size();
    }

    @Override
    public KeyValueModel getItem(int position) {
        return _listFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _listFiltered.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).keyName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<KeyValueModel> filteredList = new ArrayList<>();
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (KeyValueModel modelObj : new ArrayList<>(_list)) {
                    String name = modelObj.keyName == null ? "" : modelObj.keyName.toLowerCase();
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
                _listFiltered = (List<KeyValueModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((KeyValueModel) resultValue).keyName;
            }
        };
    }
}
