/*
 * Gives AutoCompleteModelAdapter the employee name as both the row text and the matched text, and
 * the employee id as the row id.
 */
package com.sydevia.caproerp.adapters.autocomplete;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.EmployeeModel;

import java.util.List;

/**
 * Employee suggestions of an AutoCompleteTextView, shown and matched by the employee name.
 */
public class AutoCompleteEmployeeAdapter extends AutoCompleteModelAdapter<EmployeeModel> {

    public AutoCompleteEmployeeAdapter(SuperActivity activity, List<EmployeeModel> list) {
        super(activity, list);
    }

    @Override
    protected String nameOf(EmployeeModel model) {
        return model.employeeName;
    }

    @Override
    protected long idOf(EmployeeModel model) {
        return model.employeeId;
    }
}
