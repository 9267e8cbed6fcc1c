/*
 * Subclasses supply nameOf and idOf and may widen searchedTexts. The filter builds a fresh list of
 * matches from _list, and publishResults swaps it into _listFiltered. getCount, getItem, getItemId
 * and getView read only _listFiltered, so the dropdown is empty until the first filter pass.
 * updateData replaces the source list, but the shown suggestions change only on the next pass.
 */
package com.sydevia.caproerp.adapters.autocomplete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of an AutoCompleteTextView: rows show each model's name, the typed text is matched
 * against its searched texts ("starts with" when the filter-by-first-letter setting is on, else
 * "contains"), and a picked model puts its name into the field.
 */
public abstract class AutoCompleteModelAdapter<M> extends BaseAdapter implements Filterable {

    protected SuperActivity _activity;
    private List<M> _list;
    /**
     * Starts empty, so no rows show before the first filter pass.
     */
    private List<M> _listFiltered = new ArrayList<>();

    protected AutoCompleteModelAdapter(SuperActivity activity, List<M> list) {
        _activity = activity;
        _list = list;
    }

    protected abstract String nameOf(M model);

    protected abstract long idOf(M model);

    /** The texts the typed text is matched against: the name, unless a model has more. */
    protected String[] searchedTexts(M model) {
        return new String[]{nameOf(model)};
    }

    public void updateData(List<M> list) {
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _listFiltered.size();
    }

    @Override
    public M getItem(int position) {
        return _listFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's own id, not its position.
        return idOf(_listFiltered.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(nameOf(getItem(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The setting is read on every pass, so a change applies to the next keystroke.
                boolean filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");
                List<M> filteredList = new ArrayList<>();
                // A null constraint becomes "", which every value starts with and contains, so all
                // models match. With "ab", the values "Abc" and "Cab" give only "Abc" in
                // first-letter mode but both otherwise.
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                // Loops over a snapshot of the list, so changes to the caller's list during a pass
                // do not disturb it.
                for (M modelObj : new ArrayList<>(_list)) {
                    for (String text : searchedTexts(modelObj)) {
                        // A null text becomes "", which matches only an empty pattern.
                        String value = text == null ? "" : text.toLowerCase();
                        if (filterByFirstLetter ? value.startsWith(filterPattern) : value.contains(filterPattern)) {
                            filteredList.add(modelObj);
                            // The break adds a model once even when several of its texts match.
                            break;
                        }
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
                _listFiltered = (List<M>) results.values;
                notifyDataSetChanged();
            }

            @Override
            @SuppressWarnings("unchecked")
            public CharSequence convertResultToString(Object resultValue) {
                // A picked suggestion puts the model's name into the text field.
                return nameOf((M) resultValue);
            }
        };
    }
}
