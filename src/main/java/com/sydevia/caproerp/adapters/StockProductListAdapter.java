/*
 * Feeds a RecyclerView of stock products (ProductModel). While isShimmer is true it reports ten
 * animated placeholder rows. After the caller clears the flag and refreshes, each row shows the
 * product name, an optional local name, the expiry date, an image loaded with Glide and the
 * remaining stock. Searching reads the _listFiltered copy and rewrites _list in place, and a
 * stored preference chooses prefix or substring matching on each run.
 */
package com.sydevia.caproerp.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;
import com.sydevia.caproerp.models.ProductModel;
import com.sydevia.caproerp.utils.AppDateUtils;
import com.sydevia.caproerp.utils.AppLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StockProductListAdapter extends RecyclerView.Adapter<StockProductListAdapter.ViewHolder> implements Filterable {
    /**
     * Public switch between placeholder and real rows. getItemCount and onBindViewHolder both read
     * it, so refresh the adapter after changing it.
     */
    public boolean isShimmer = true;
    private int shimmerNumber = 10;
    /**
     * Overwritten from shared preferences at the start of every filtering run. true means prefix
     * matching; false means substring matching.
     */
    private boolean filterByFirstLetter = false;
    /**
     * onCreateViewHolder replaces this with the stored decimal pattern before the first bind.
     */
    private String defDecimalFormat = "0.00";

    private SuperActivity _activity;
    private Handler _handler;
    private LayoutInflater inflater;
    private List<ProductModel> _list;
    private List<ProductModel> _listFiltered;

    /**
     * _listFiltered starts as a copy of the given list, so filtering works before updateData runs.
     */
    public StockProductListAdapter(SuperActivity activity, List<ProductModel> list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        // Unlike updateData, the constructor accepts null and substitutes an empty list, so
        // getItemCount works before any data arrives.
        this._list = list != null ? list : new ArrayList<ProductModel>();
        this._listFiltered = list != null ? new ArrayList<>(list) : new ArrayList<ProductModel>();
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * list must not be null here, because the search copy is built from it. _list then holds the
     * caller's list object itself.
     */
    public void updateData(List<ProductModel> list) {
        _list = list;
        _listFiltered = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Maps the edit, delete, block and active icons to codes 1, 2, 3 and 4, sending the model from
     * the view's tag.
     */
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View v) {
            Object model = v.getTag();
            if (v.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, model);
            } else if (v.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, model);
            } else if (v.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, model);
            } else if (v.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, model);
            }
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stock_product_list, parent, false);
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final DecimalFormat df = _activity.changeDecimalFormat(defDecimalFormat);

        // Placeholder rows only run the shimmer and read no model.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            // Stopping the shimmer and clearing these backgrounds lets a holder that showed a
            // placeholder display real content plainly when reused.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.ivProductImage.setBackground(null);
            holder.txtProductName.setBackground(null);
            holder.txtProductNameLocal.setBackground(null);
            holder.txtStock.setBackground(null);
            holder.txtExpireDate.setBackground(null);

            final ProductModel model = _list.get(position);

            holder.txtProductName.setText(model.productName);
            // GONE is reset to VISIBLE for rows with a local name, so a recycled holder shows it
            // again.
            if (!model.productNameLocal.isEmpty()) {
                holder.txtProductNameLocal.setVisibility(View.VISIBLE);
                holder.txtProductNameLocal.setText("(" + model.productNameLocal + ")");
            } else {
                holder.txtProductNameLocal.setVisibility(View.GONE);
            }
            // Converts the stored yyyy-MM-dd date to dd-MM-yyyy and places it after the "Expire
            // On: " label.
            holder.txtExpireDate.setText("Expire On: " + AppDateUtils.getInstance().convertDateToOtherFormat(model.expireDate, "yyyy-MM-dd", "dd-MM-yyyy"));
            // Glide shows img_bag while the image at imageUrl loads, and ties the request to the
            // activity.
            Glide.with(_activity)
                    .load(model.imageUrl)
                    .placeholder(_activity.getResources().getDrawable(R.drawable.img_bag))
                    .into(holder.ivProductImage);
            // Zero and negative stock both read "Stock Empty". Otherwise the amount goes through
            // the decimal pattern: stock 12 with a 0.00 pattern shows "12.00 Left".
            if (model.stock <= 0) {
                holder.txtStock.setText("Stock Empty");
            } else {
                holder.txtStock.setText(df.format(model.stock) + " Left");
            }

        }
    }

    /**
     * Method which send the message to a designated handler from adapter class
     */
    private void sendMessageThroughHandler(int action, Object model) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = model;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // While shimmering the count is fixed at 10, regardless of the list.
        if (isShimmer) {
            return shimmerNumber;
        } else {
            return _list.size();
        }
    }

    /**
     * Returning the Filter object for searching the values by key
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                AppLogger.log("KEY >> " + charSequence);

                //Check filter by first letter shared preference
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");

                List<ProductModel> filteredList = new ArrayList<>();
                if (charSequence == null || charSequence.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // A query of only spaces trims to "" and matches every product in either mode.
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (ProductModel item : _listFiltered) {
                        // For productName "Basmati Rice" and the query "rice", prefix mode rejects
                        // the product while substring mode keeps it. Stock is compared as its
                        // String.valueOf text, and expireDate must not be null.
                        if (filterByFirstLetter) {
                            if (String.valueOf(item.stock).toLowerCase().startsWith(filterPattern) || item.productName.toLowerCase().startsWith(filterPattern)
                                    || item.expireDate.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        } else {
                            if (String.valueOf(item.stock).toLowerCase().contains(filterPattern) || item.productName.toLowerCase().contains(filterPattern)
                                    || item.expireDate.toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                AppLogger.log(filteredList.toString());
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Clears and refills _list in place, so the caller's list changes too. An empty
                // query restores everything from _listFiltered.
                _list.clear();
                _list.addAll((List<ProductModel>) filterResults.values);
                notifyDataSetChanged();

            }
        };
    }

    /*ViewHolder Class holds the views of one row of the recycler view*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtProductName, txtProductNameLocal, txtExpireDate, txtStock;
        private ImageView ivProductImage;
        private View liProductListCard;
        private ShimmerFrameLayout shimmerFrameLayout;

        /**
         * Finds each row view once, so binding only sets values.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtProductNameLocal = itemView.findViewById(R.id.txt_product_name_local);
            txtExpireDate = itemView.findViewById(R.id.txt_expire_date);
            txtStock = itemView.findViewById(R.id.txt_stock);
            liProductListCard = itemView.findViewById(R.id.li_product_list_card);

            /*Initialize shimmerFrameLayout*/
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerFrameLayout);

        }
    }

}
