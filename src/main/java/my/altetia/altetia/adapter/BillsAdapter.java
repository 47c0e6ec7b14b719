/*
 * RecyclerView adapter for the bills screen that shows one row per revenue entry. Each row holds a
 * 1-based index, the entry's name, its consumption date and time, its quantity and its amount. The
 * constructor reads the row colors, the date-time format string and the labels once, from
 * resources and the core data holder. Every bind reuses them, and rows alternate their background
 * color by position.
 */
package my.altetia.altetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BillsActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.BillsModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy, so changes made through that reference show here.
     */
    List<BillsModel.Revenue> billsItems;
    LayoutInflater inflater;
    BillsActivity act;
    int colorOdd, colorEven;
    String dataTimePlaceholder;
    TimeLineApiModel.LangModel labels;

    public BillsAdapter(BillsActivity act, List<BillsModel.Revenue> billsItems) {
        this.act = act;
        this.billsItems = billsItems;
        inflater = LayoutInflater.from(act);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        colorOdd = (act.getResources().getColor(R.color.bills_row_odd_bg));
        colorEven = (act.getResources().getColor(R.color.bills_row_even_bg));
        // Format string that onBindViewHolder fills with the consumption date, then the time.
        dataTimePlaceholder = act.getResources().getString(R.string.bills_datetime);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final BillsModel.Revenue item = billsItems.get(position);

        // The number shown is the position plus one, so the first row reads 1.
        holder.roomNo.setText(String.valueOf(position + 1));
        holder.rowNameUpper.setText(item.getName());

        holder.rowTimeBtm.setText(String.format(dataTimePlaceholder, item.getConsumptionDate(), item.getConsumptionTime()));

        holder.rowQuantity.setText(item.getQuantity());
        holder.rowPrice.setText(item.getAmount().getValue());

        // Even positions (0, 2, ...) take colorOdd because they are the rows shown as 1, 3, ...;
        // odd positions take colorEven.
        if (position % 2 == 0) {
            holder.incomingLy.setBackgroundColor(colorOdd);
        } else {
            holder.incomingLy.setBackgroundColor(colorEven);
        }

        holder.incomingLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        // The parent supplies layout params, but the view is not attached; RecyclerView attaches
        // it itself.
        View v = inflater.inflate(R.layout.bills_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return billsItems == null ? 0 : billsItems.size();
    }

    /**
     * Looks up a row's views once when the row is inflated, so each bind only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout incomingLy;
        TextViewPlus roomNo, rowNameUpper, rowTimeBtm, rowQuantity, rowPrice;

        public ViewHolder(View v) {
            super(v);
            incomingLy = (LinearLayout) v.findViewById(R.id.incoming_ly);
            roomNo = (TextViewPlus) v.findViewById(R.id.row_room_no);
            rowNameUpper = (TextViewPlus) v.findViewById(R.id.row_name_upper);
            rowTimeBtm = (TextViewPlus) v.findViewById(R.id.row_time_bottom);
            rowQuantity = (TextViewPlus) v.findViewById(R.id.row_quantity);
            rowPrice = (TextViewPlus) v.findViewById(R.id.row_price);
        }
    }

}
