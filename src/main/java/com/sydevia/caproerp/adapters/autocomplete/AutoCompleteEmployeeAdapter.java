package com.sydevia.caproerp.adapters.autocomplete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.EmployeeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Employee suggestions of an AutoCompleteTextView: rows show the employee name, the typed text is
 * matched against it, and a picked employee puts its name into the field.
 */
public class AutoCompleteEmployeeAdapter extends BaseAdapter implements Filterable {

    private SuperActivity _activity;
    private List<EmployeeModel> _list;
    private List<EmployeeModel> _listFiltered = new ArrayList<>();

    public AutoCompleteEmployeeAdapter(SuperActivity activity, List<EmployeeModel> list) {
        _activity = activity;
        _list = list;
    }

    @Override
    public int getCount() {
        return _listFiltered.size();
    }

    @Override
    public EmployeeModel getItem(int position) {
        return _listFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _listFiltered.get(position).employeeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).employeeName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<EmployeeModel> filteredList = new ArrayList<>();
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (EmployeeModel modelObj : new ArrayList<>(_list)) {
                    String name = modelObj.employeeName == null ? "" : modelObj.employeeName.toLowerCase();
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
                _listFiltered = (List<EmployeeModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((EmployeeModel) resultValue).employeeName;
            }
        };
    }
}
