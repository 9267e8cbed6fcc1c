/*
 * Fills a RecyclerView with products and how close each one is to its expiry date. While isShimmer
 * is true it shows a fixed number of shimmering rows; once isShimmer is false it binds one row per
 * entry in _list. updateData sets _list and keeps a full copy in _listFiltered, which the filter
 * searches before writing its matches back into _list, so updateData must run before any
 * filtering. Each bound row compares the product's expiry date with today's date, and that result
 * picks the day-left text, its colour, and whether the stock line is filled in.
 */
package com.sydevia.caproerp.adapters;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Collection;
import java.util.List;

public class ExpireProductListAdapter extends RecyclerView.Adapter<ExpireProductListAdapter.ViewHolder> implements Filterable {

    /**
     * Read by getItemCount and onBindViewHolder to choose between shimmerNumber placeholder rows
     * and real rows. The caller flips it and must notify the adapter so the row count is read
     * again.
     */
    public boolean isShimmer = true;
    private LayoutInflater inflater;
    private SuperActivity _activity;
    private Handler _handler;
    /**
     * The list that rows are bound from. publishResults clears and refills this same object, so
     * after a search it holds only the matches.
     */
    private List<ProductModel> _list;
    private int shimmerNumber = 10;
    /**
     * Full copy of the data taken in updateData. Every filter pass searches this copy rather than
     * _list, so earlier searches never narrow later ones.
     */
    private List<ProductModel> _listFiltered;
    private boolean filterByFirstLetter = false;
    /**
     * Starts as "0.00" and is replaced by the shared-preference value when the first holder is
     * created.
     */
    private String defDecimalFormat = "0.00";

    public ExpireProductListAdapter(SuperActivity activity, List<ProductModel> _list, Handler handler) {
        this._activity = activity;
        this._handler = handler;
        this._list = _list;
        inflater = activity.getLayoutInflater();
    }

    /**
     * _list becomes the caller's own list, not a copy, so later filtering clears and refills that
     * list in place. _listFiltered gets a new ArrayList so the complete set survives filtering.
     */
    public void updateData(List<ProductModel> listItems) {
        this._list = listItems;
        this._listFiltered = new ArrayList<>(listItems);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_expire_product_list, parent, false);
        // Read again for each new holder, so binding uses whichever pattern was read last.
        defDecimalFormat = _activity.getValuesFromSharedPref("decimal_format");
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A formatter is built on every bind from the stored pattern by
        // SuperActivity.changeDecimalFormat.
        DecimalFormat decimalFormat = _activity.changeDecimalFormat(defDecimalFormat);
        // Placeholder rows only animate and read no model, which is why _list may be empty while
        // isShimmer is true.
        if (isShimmer) {
            holder.shimmerFrameLayout.startShimmer();
        } else {
            // Stops the animation, drops the shimmer and clears the row views' backgrounds. The
            // shimmer branch above never restores any of these on a recycled holder.
            holder.shimmerFrameLayout.stopShimmer();
            holder.shimmerFrameLayout.setShimmer(null);
            holder.ivProductImage.setBackground(null);
            holder.txtProductName.setBackground(null);
            holder.txtProductNameLocal.setBackground(null);
            holder.txtStock.setBackground(null);
            holder.txtDayLeft.setBackground(null);

            // txtProductNameLocal is set to GONE in the else branch below and made visible again
            // in the if branch, so a recycled holder shows it for a row that has a local name.
            ProductModel model = this._list.get(position);
            holder.txtProductName.setText(model.productName);
            if (!model.productNameLocal.isEmpty()) {
                holder.txtProductNameLocal.setText("(" + model.productNameLocal + ")");
                holder.txtProductNameLocal.setVisibility(View.VISIBLE);
            } else {
                holder.txtProductNameLocal.setVisibility(View.GONE);
            }
            if (!model.expireDate.equals("")) {
                // Turns the stored yyyy-MM-dd text into dd-MM-yyyy for display.
                holder.txtExpireDate.setText(AppDateUtils.getInstance()
                        .convertDateToOtherFormat(model.expireDate, "yyyy-MM-dd", "dd-MM-yyyy"));
            } else {
                holder.txtExpireDate.setText("N/A");
            }

            // Glide shows the bag drawable until the image at imageUrl loads, or keeps showing it
            // if no image loads.
            Glide.with(_activity)
                    .load(model.imageUrl)
                    .placeholder(_activity.getResources().getDrawable(R.drawable.img_bag))
                    .into(holder.ivProductImage);

            // Stays 0 when there is no expiry date, which sends such rows into the stock branch
            // below as if they expired today. The day-left block tests the date again, so those
            // rows still show N/A there.
            long dayDiff = 0;
            if (!model.expireDate.equals("")) {
                // Day difference between the expiry date and today's date, both as yyyy-MM-dd. The
                // code below treats a positive result as days remaining and a negative one as
                // already past.
                dayDiff = AppDateUtils.getInstance().getDayDifferenceBetweenTwoDates(model.expireDate,
                        AppDateUtils.getInstance().getCurrentDateAndTime("yyyy-MM-dd"));
            }

            // The stock text is only written when the product expires today or has already
            // expired. Otherwise txtStock is cleared, so a recycled holder keeps no earlier text.
            if (dayDiff <= 0) {
                // Stock of 0 or less reads "Stock Empty", exactly 1 takes the singular "Item
                // Left", and anything above 1 takes "Items Left". In the last two cases the count
                // is shown through the row's decimal formatter.
                if (model.stock <= 0) {
                    holder.txtStock.setText("Stock Empty");
                } else if (model.stock == 1) {
                    holder.txtStock.setText(decimalFormat.format(model.stock) + " Item Left");
                } else if (model.stock > 1) {
                    holder.txtStock.setText(decimalFormat.format(model.stock) + " Items Left");
                } else {
                    holder.txtStock.setText("N/A");
                }
            } else {
                holder.txtStock.setText("");
            }

            if (!model.expireDate.equals("")) {
                // Worked through: 3 gives green "3 Days Left", 1 gives orange "1 Day Left", 0
                // gives orange "Expire Today", and -4 gives red "Expired".
                if (dayDiff >= 2) {
                    holder.txtDayLeft.setTextColor(_activity.getResources().getColor(R.color.colorGreen));
                    holder.txtDayLeft.setText(dayDiff + " Days Left");
                } else if (dayDiff == 1) {
                    holder.txtDayLeft.setTextColor(_activity.getResources().getColor(R.color.colorOrange));
                    holder.txtDayLeft.setText(dayDiff + " Day Left");
                } else if (dayDiff == 0) {
                    holder.txtDayLeft.setTextColor(_activity.getResources().getColor(R.color.colorOrange));
                    holder.txtDayLeft.setText("Expire Today");
                } else if (dayDiff < 0) {
                    holder.txtDayLeft.setTextColor(_activity.getResources().getColor(R.color.colorRed));
                    holder.txtDayLeft.setText("Expired");
                }
            } else {
                // Restores the colour the layout gave this view, so a recycled holder does not
                // keep green, orange or red from a dated row.
                holder.txtDayLeft.setTextColor(holder.defDayLeftColors);
                holder.txtDayLeft.setText("N/A");
            }
        }
    }

    /**
     * Builds a new Message with the action code in what and the row object in obj, then queues it
     * on the handler so the owning screen receives it on that handler's thread.
     */
    private void sendMessageThroughHandler(int type, Object object) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = object;
        _handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        // While isShimmer is true the list size is ignored and exactly shimmerNumber rows are
        // drawn.
        return (isShimmer) ? shimmerNumber : _list.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on every call. Android runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                AppLogger.log("KEY >> " + constraint);
                // The preference is read on every pass, so switching between prefix and substring
                // matching takes effect on the next keystroke.
                filterByFirstLetter = _activity.prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY");

                List<ProductModel> filteredList = new ArrayList<>();
                // Only the raw length is tested here. A constraint of blanks trims to an empty
                // pattern, which every startsWith and contains accepts, so all items are returned.
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(_listFiltered);
                } else {
                    // Lower-cased and trimmed once, so " Mi" becomes "mi". Each field is
                    // lower-cased before comparing, which makes the match case-insensitive.
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (ProductModel item : _listFiltered) {
                        if (filterByFirstLetter) {
                            // Prefix mode compares against the stock's String.valueOf text, the
                            // name, and the raw yyyy-MM-dd expiry text. The pattern "mi" matches
                            // "Milk" here, but it matches "Semi" only in contains mode.
                            if (String.valueOf(item.stock).toLowerCase().startsWith(filterPattern) ||
                                    item.productName.toLowerCase().startsWith(filterPattern) ||
                                    item.expireDate.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        } else {
                            if (String.valueOf(item.stock).toLowerCase().contains(filterPattern) ||
                                    item.productName.toLowerCase().contains(filterPattern) ||
                                    item.expireDate.toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                AppLogger.log(filteredList.toString());
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, final FilterResults filterResults) {
                // A null _list or null result leaves the shown rows untouched.
                if (_list == null || filterResults.values == null) return;
                // Clears and refills the same list object rather than replacing it, so _list keeps
                // pointing at the list passed to updateData.
                _list.clear();
                _list.addAll((Collection<? extends ProductModel>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    // Handler message codes: 1 edit, 2 delete, 3 block, 4 active
    private final View.OnClickListener _click = new View.OnClickListener() {
        public void onClick(View view) {
            Object object = view.getTag();
            if (view.getId() == R.id.iv_edit) {
                sendMessageThroughHandler(1, object);
            } else if (view.getId() == R.id.iv_delete) {
                sendMessageThroughHandler(2, object);
            } else if (view.getId() == R.id.iv_block) {
                sendMessageThroughHandler(3, object);
            } else if (view.getId() == R.id.iv_active) {
                sendMessageThroughHandler(4, object);
            }
        }
    };

    /**
     * Looks up the row's child views once per inflated row, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtProductName, txtProductNameLocal, txtExpireDate, txtStock, txtDayLeft;
        private ImageView ivProductImage;
        private View liProductListCard;
        private ShimmerFrameLayout shimmerFrameLayout;
        private ColorStateList defDayLeftColors;

        private ViewHolder(View itemView) {
            super(itemView);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            txtProductName = (TextView) itemView.findViewById(R.id.txt_product_name);
            txtProductNameLocal = (TextView) itemView.findViewById(R.id.txt_product_name_local);
            txtExpireDate = (TextView) itemView.findViewById(R.id.txt_expire_date);
            txtStock = (TextView) itemView.findViewById(R.id.txt_stock);
            txtDayLeft = (TextView) itemView.findViewById(R.id.txt_day_left);
            // Captured from the freshly inflated layout, before any bind has recoloured the view,
            // so it holds the layout's own text colours.
            defDayLeftColors = txtDayLeft.getTextColors();
            liProductListCard = itemView.findViewById(R.id.li_product_list_card);

            shimmerFrameLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
        }
    }

}
