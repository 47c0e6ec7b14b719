/*
 * Binds a list of entries to card rows, showing each entry's name and number. Tapping a card
 * passes that row's entry to the hosting activity, which runs its SendUsefulNoApi task with it, so
 * the adapter only works when the activity given is a UsefulNumbersDetailActivity. The list is
 * kept by reference, so the caller owns it and must notify the adapter after changing it.
 */
package my.altetia.altetia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.UsefulNumbersDetailActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.UsefulNumbersDetailApiModel;

public class UsefulNumbersDetailListAdapter extends RecyclerView.Adapter<UsefulNumbersDetailListAdapter.GenericRowHolder>
{
    private List<UsefulNumbersDetailApiModel.ItemDetails> list;
    private Activity activity;
    TimeLineApiModel.LangModel lgm;

    public UsefulNumbersDetailListAdapter(Activity activity, List<UsefulNumbersDetailApiModel.ItemDetails> list)
    {
        this.activity = activity;
        this.list = list;
        // Labels come from the Core singleton's data holder at construction, so the timeline model
        // must already be loaded or this chained call fails.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    @Override
    public int getItemCount()
    {
        // The row count follows the list directly, so a null list throws here.
        return list.size();
    }

    @NonNull
    @Override
    public GenericRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Here we inflate the corresponding
        // layout of the card item
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_useful_numbers_detail_item, parent, false);

        return new GenericRowHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull GenericRowHolder holder, int position)
    {
        // Set the data to the views here
        final UsefulNumbersDetailApiModel.ItemDetails details = list.get(position);

        holder.name.setText(details.getName());
        holder.number.setText(details.getNumber());
        holder.card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cast requires the adapter to have been built with a
                // UsefulNumbersDetailActivity; any other Activity makes this click throw
                // ClassCastException.
                final UsefulNumbersDetailActivity activity = (UsefulNumbersDetailActivity) UsefulNumbersDetailListAdapter.this.activity;

                // Builds an inner-class task tied to that activity and starts it; details is
                // final, so the listener keeps the entry of this binding rather than reading the
                // list again.
                activity.new SendUsefulNoApi(details).execute();
            }
        });
    }

    /**
     * Caches the four views of one card row, so each lookup happens once per inflated row rather
     * than on every bind.
     */
    class GenericRowHolder extends RecyclerView.ViewHolder
    {
        CardView card;
        ImageView image;
        TextView name;
        TextView number;

        GenericRowHolder(View v)
        {
            super(v);

            card = (CardView) v.findViewById(R.id.activity_useful_numbers_detail_list_item_card);
            image = (ImageView) v.findViewById(R.id.activity_useful_numbers_detail_list_item_image);
            name = (TextView) v.findViewById(R.id.activity_useful_numbers_detail_list_item_name);
            number = (TextView) v.findViewById(R.id.activity_useful_numbers_detail_list_item_number);
        }
    }
}
