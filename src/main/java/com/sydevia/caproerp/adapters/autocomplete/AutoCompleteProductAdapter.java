/*
 * Fills the two hooks of the generic model adapter for products: the text a suggestion shows and
 * matches on, and the id that identifies the product behind it.
 */
package com.sydevia.caproerp.adapters.autocomplete;

import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;

import java.util.List;

/**
 * Product suggestions of an AutoCompleteTextView, shown and matched by the product name.
 */
public class AutoCompleteProductAdapter extends AutoCompleteModelAdapter<ProductModel> {

    public AutoCompleteProductAdapter(SuperActivity activity, List<ProductModel> list) {
        super(activity, list);
    }

    @Override
    protected String nameOf(ProductModel model) {
        // Two products with the same name give the same suggestion text; only the id from idOf
        // tells them apart.
        return model.productName;
    }

    @Override
    protected long idOf(ProductModel model) {
        return model.productId;
    }
}
