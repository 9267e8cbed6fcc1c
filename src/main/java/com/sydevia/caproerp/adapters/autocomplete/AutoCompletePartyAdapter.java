/*
 * Overrides searchedTexts so the base filter matches the party name or the contact number, and
 * getView so each row uses the platform two-line layout. Typing "98", for example, finds a party
 * whose contact number holds those digits even when its name does not.
 */
package com.sydevia.caproerp.adapters.autocomplete;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.PartyModel;

import java.util.List;

/**
 * Party suggestions of an AutoCompleteTextView: rows show the party name and contact number, the
 * typed text is matched against both, and a picked party puts its name into the field.
 */
public class AutoCompletePartyAdapter extends AutoCompleteModelAdapter<PartyModel> {

    public AutoCompletePartyAdapter(SuperActivity activity, List<PartyModel> list) {
        super(activity, list);
    }

    @Override
    protected String nameOf(PartyModel model) {
        return model.partyName;
    }

    @Override
    protected long idOf(PartyModel model) {
        return model.partyId;
    }

    @Override
    protected String[] searchedTexts(PartyModel model) {
        // A null contact number matches only an empty pattern, leaving the name to match.
        return new String[]{model.partyName, model.contactNo};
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
        // The number line is hidden when null or empty so the row shows just the name; VISIBLE is
        // set explicitly because a recycled row may have been hidden earlier.
        txtContactNo.setVisibility(TextUtils.isEmpty(partyModel.contactNo) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
