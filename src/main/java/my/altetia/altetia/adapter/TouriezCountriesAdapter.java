/*
 * Shows the country list in a bottom-sheet picker for TouriezShareActivity and highlights the last
 * tapped country. A tap writes the name into ctv and stores the country id in shareAct.cid. It
 * then records the tapped position, rebinds all rows, lets the activity adjust the sheet's scroll
 * behavior, and hides the list and its divider. Rows whose country has no name are hidden.
 */
package my.altetia.altetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.TouriezShareActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class TouriezCountriesAdapter extends RecyclerView.Adapter<TouriezLoginCountryViewHolder> {
    private List<TimeLineApiModel.CountriesList> itemList = null;
    private BottomSheetDialog bottomSheetDialog;
    private int statusBarHeight;
    private TextViewPlus ctv;
    /**
     * -1 means no country has been chosen yet, so no row is highlighted.
     */
    private volatile int prevClickedPos = -1;
    private View divider;
    private RecyclerView countryRecyclerView;
    private TouriezShareActivity shareAct;
    private int blackColor,origColor;

    public TouriezCountriesAdapter(List<TimeLineApiModel.CountriesList> list, BottomSheetDialog bottomSheetDialog, int statusBarHeight, TextViewPlus ctv, View divider, RecyclerView countryRecyclerView, TouriezShareActivity shareAct) {
        itemList = list;
        this.bottomSheetDialog = bottomSheetDialog;
        this.statusBarHeight = statusBarHeight;
        this.ctv = ctv;
        this.divider = divider;
        this.countryRecyclerView = countryRecyclerView;
        this.shareAct = shareAct;
        // Both colors are resolved once here. onBindViewHolder switches each row between the
        // highlight color and the default color.
        blackColor = shareAct.getResources().getColor(R.color.Black);
        origColor = shareAct.getResources().getColor(R.color.touriezLoginCountryText);
    }

    @Override
    public int getItemCount() {
        // A null list is replaced with an empty one, so the count is 0 instead of throwing.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        return itemList.size();
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull final TouriezLoginCountryViewHolder holder, final int position) {

        final TimeLineApiModel.CountriesList item = itemList.get(position);
        // A null name hides the row's text, but the position still counts toward getItemCount.
        if (item.getName() != null) {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(item.getName());
            holder.tv_name.setPadding(0,0,0,0);
            holder.tv_name.setIncludeFontPadding(false);
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctv.setText(item.getName());
                    // The holder's position is read when the tap happens instead of using the
                    // captured position. During layout changes it can be NO_POSITION (-1), which
                    // matches no row and so leaves nothing highlighted.
                    prevClickedPos = holder.getAdapterPosition();
                    shareAct.cid = item.getId();
                    // A full rebind clears the old highlight and applies the new one in a single
                    // pass.
                    notifyDataSetChanged();
                    shareAct.setScrollBahavior(bottomSheetDialog, statusBarHeight);
                    countryRecyclerView.setVisibility(View.GONE);
                    divider.setVisibility(View.INVISIBLE);
                }
            });
            // For example, after a tap on position 3, only row 3 is drawn in black and every other
            // visible row uses the default color.
            if (prevClickedPos == position) {
                holder.tv_name.setTextColor(blackColor);
            } else {
                holder.tv_name.setTextColor(origColor);
            }
        } else {
            holder.tv_name.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public TouriezLoginCountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_touriez_login_country_item_view, parent, false);
        return new TouriezLoginCountryViewHolder(v);
    }
}
