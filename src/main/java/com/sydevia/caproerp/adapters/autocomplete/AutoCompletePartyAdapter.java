package com.sydevia.caproerp.adapters.autocomplete;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.PartyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Party suggestions of an AutoCompleteTextView: rows show the party name and contact number, the
 * typed text is matched against both, and a picked party puts its name into the field.
 */
public class AutoCompletePartyAdapter extends BaseAdapter implements Filterable {

    private SuperActivity _activity;
    private List<PartyModel> _list;
    private List<PartyModel> _listFiltered = new ArrayList<>();

    public AutoCompletePartyAdapter(SuperActivity activity, List<PartyModel> list) {
        _activity = activity;
        _list = list;
    }

    public void updateData(List<PartyModel> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _listFiltered.size();
    }

    @Override
    public PartyModel getItem(int position) {
        return _listFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return _listFiltered.get(position).partyId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PartyModel partyModel = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(partyModel.partyName);
        TextView txtContactNo = convertView.findViewById(android.R.id.text2);
        txtContactNo.setText(partyModel.contactNo);
        txtContactNo.setVisibility(TextUtils.isEmpty(partyModel.contactNo) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                boolean filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<PartyModel> filteredList = new ArrayList<>();
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (PartyModel modelObj : new ArrayList<>(_list)) {
                    String name = modelObj.partyName == null ? "" : modelObj.partyName.toLowerCase();
                    String contactNo = modelObj.contactNo == null ? "" : modelObj.contactNo;
                    if (filterByFirstLetter ? name.startsWith(filterPattern) || contactNo.startsWith(filterPattern)
                            : name.contains(filterPattern) || contactNo.contains(filterPattern)) {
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
                _listFiltered = (List<PartyModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PartyModel) resultValue).partyName;
            }
        };
    }
}
