/*
 * Gives AutoCompleteModelAdapter the keyName as both the row text and the matched text, and the
 * model's id as the row id.
 */
package com.sydevia.caproerp.adapters.autocomplete;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.KeyValueModel;

import java.util.List;

/**
 * Key/value suggestions of an AutoCompleteTextView (expense categories), shown and matched by keyName.
 */
public class AutoCompleteKeyValueAdapter extends AutoCompleteModelAdapter<KeyValueModel> {

    public AutoCompleteKeyValueAdapter(SuperActivity activity, List<KeyValueModel> list) {
        super(activity, list);
    }

    @Override
    protected String nameOf(KeyValueModel model) {
        return model.keyName;
    }

    @Override
    protected long idOf(KeyValueModel model) {
        return model.id;
    }
}
