/*
 * Lists translation languages by name and marks chosen ones with a tick, an accent text colour and
 * a highlighted row background. fromTour picks both the tick drawable, set once per holder, and
 * the accent colour. A tap on a language name is forwarded, with its position and the tapped view,
 * to the GoogleTranslateListener given to setClickListener.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.chat.Languages;

public class GoogleTranslateListAdapter extends RecyclerView.Adapter<GoogleTranslateListAdapter.ViewHolder> {

    private List<Languages> googleTranslateList;
    private Context context;
    /**
     * Holds only the chosen flag of the row bound most recently; every bind overwrites it.
     */
    private boolean isChoosen;
    private GoogleTranslateListener googleTranslateListener;
    private boolean fromTour;

    public GoogleTranslateListAdapter(Context context, List<Languages> googleTranslateList, boolean fromTour) {

        this.context = context;
        this.googleTranslateList = googleTranslateList;
        this.fromTour = fromTour;
    }

    @Override
    public int getItemCount() {
        return googleTranslateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are never shared between positions.
        return position;
    }

    public void setClickListener(GoogleTranslateListener googleTranslateListener) {

        this.googleTranslateListener = googleTranslateListener;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView txtLanguage;
        ImageView imgLangTick;
        RelativeLayout langChatLayout;

        public ViewHolder(View itemView) {

            super(itemView);
            txtLanguage = itemView.findViewById(R.id.txt_lang_chat);
            imgLangTick = itemView.findViewById(R.id.lang_tick_icon);
            langChatLayout = itemView.findViewById(R.id.lang_chat_layout);

            // The tick drawable is chosen when the holder is built; fromTour is set only in the
            // constructor, so every holder gets the same tick.
            if (fromTour) {

                imgLangTick.setImageResource(R.drawable.tourize_lang_chat_tick);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A holder marked not recyclable is not reused once it scrolls away, so styling applied to
        // a chosen row does not carry over to another language.
        holder.setIsRecyclable(false);
        holder.txtLanguage.setText(googleTranslateList.get(position).getName());

        isChoosen = googleTranslateList.get(position).isChosen();

        if (isChoosen) {

            // The text colour follows the variant: the tour colour when fromTour is set, otherwise
            // the altetia colour.
            if (fromTour) {

                holder.txtLanguage.setTextColor(context.getResources().getColor(R.color.tourizeColor));

            } else {

                holder.txtLanguage.setTextColor(context.getResources().getColor(R.color.altetiaColor));
            }
            holder.imgLangTick.setVisibility(View.VISIBLE);
            holder.langChatLayout.setBackgroundColor(context.getResources().getColor(R.color.chat_language_selected));

        } else {

            holder.imgLangTick.setVisibility(View.GONE);
        }

        holder.txtLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener must be set through setClickListener before a tap, or this call
                // throws a NullPointerException; the position is the one captured at bind time.
                googleTranslateListener.onGoogleLanguageSelected(position, v);

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_chat, parent, false);

        return new ViewHolder(v);
    }

    public interface GoogleTranslateListener {

        void onGoogleLanguageSelected(int position, View widget);
    }
}
