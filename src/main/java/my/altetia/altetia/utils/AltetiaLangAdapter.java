/*
 * Binds language choices to rows with an ID, a name and, in tour mode, a flag image loaded by
 * Picasso. It ticks the row whose ID matches the selected language ID, or the default language
 * when no ID is selected. The position of the ticked row is saved in the pos field, and tickV
 * keeps the tick view last bound. updateView later uses pos to clear that tick on the visible row,
 * so it depends on getView having run first. Tour mode switches the text colour to black, uses a
 * different tick drawable and shows the flag.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.model.HotelLangModel;

public class AltetiaLangAdapter extends ArrayAdapter<HotelLangModel> {
    Context context;
    int resource;

    int textViewResourceId;
    int imageViewResourceId;
    int idViewResourceId;
    int tickViewResourceId;
    String langIdStr;
    String defaultLang;
    ListView lv;
    HotelLangModel lang;
    ImageView imgView;
    public ImageView tickV;
    public int pos;
    String langId;
    int listSize;
    String langName;
    boolean fromTour;
    String langFlag;

    TextViewPlus textView;

    /**
     * The row layout is fixed to R.layout.lang_row in getView, and _resource only reaches
     * ArrayAdapter. The four view IDs are always the lang_row ones.
     */
    public AltetiaLangAdapter(Context _context, int _resource, String _langIdStr, String _defaultLang, ListView _lv, int _listSize, boolean _fromTour) {
        super(_context, _resource);

        context = _context;
        resource = _resource;
        textViewResourceId = R.id.lang_row_txt;
        imageViewResourceId = R.id.lang_row_img;
        idViewResourceId = R.id.lang_row_id;
        tickViewResourceId = R.id.lang_row_tick;
        langIdStr = _langIdStr;
        defaultLang = _defaultLang;
        lv = _lv;
        listSize = _listSize;
        fromTour = _fromTour;
    }

    @Override
    public int getCount() {
        // The row count comes from the listSize passed in, not from the number of items added. The
        // caller must add at least that many items for getItem to succeed.
        return listSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.lang_row, parent, false);
        }

        lang = getItem(position);
        // String.valueOf turns a missing ID into the text "null", and that text is what the check
        // below tests.
        langId = String.valueOf(lang.getId());

        tickV = view.findViewById(tickViewResourceId);
        // The tick is cleared first because a recycled row may still show the tick from another
        // language.
        tickV.setImageDrawable(null);

        if(!langId.equals("null")){
            textView = view.findViewById(idViewResourceId);

            if(fromTour)
                textView.setTextColor(Color.BLACK);

            textView.setText(langId);

            // An empty selection falls back to ticking defaultLang. For example, with langIdStr ""
            // and defaultLang "en", the row whose ID is "en" gets the tick.
            if(langIdStr.isEmpty()){
                if(langId.equals(defaultLang)) {
                    if(fromTour)
                        tickV.setImageResource(R.drawable.touriez_lang_tick);
                    else
                        tickV.setImageResource(R.drawable.lang_tick);

                    // pos ends up holding the last ticked position that was bound. Since rows bind
                    // as they scroll into view, it tracks whichever ticked row was drawn most
                    // recently.
                    pos = position;
                }
            } else if(langIdStr.equals(langId)) {
                tickV = view.findViewById(tickViewResourceId);

                if(fromTour)
                    tickV.setImageResource(R.drawable.touriez_lang_tick);
                else
                    tickV.setImageResource(R.drawable.lang_tick);

                pos = position;
            }
        } else {
            textView = view.findViewById(idViewResourceId);
            textView.setText("");
        }

        langName = lang.getName();

        if(langName != null){
            // The font asset is loaded again for every bound row that has a name.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Sofia_Pro_Regular.otf");
            textView = view.findViewById(textViewResourceId);

            if(fromTour)
                textView.setTextColor(Color.BLACK);

            textView.setText(langName);
            textView.setTypeface(font);
        } else {
            textView = view.findViewById(textViewResourceId);
            textView.setText("");
        }

        langFlag = lang.getFlag();
        imgView = view.findViewById(imageViewResourceId);

        // Outside tour mode the flag view is hidden and no image is requested. In tour mode a
        // missing or empty flag URL clears any image left over from recycling.
        if(fromTour){
            if(langFlag != null && !langFlag.isEmpty())
                Picasso.get().load(langFlag).into(imgView);
            else
                imgView.setImageDrawable(null);

            imgView.setVisibility(View.VISIBLE);
        } else
            imgView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Clears the tick on the on-screen child for pos, letting another row be ticked without a full
     * rebind. A later getView still ticks rows by comparing with langIdStr.
     */
    public void updateView()
    {
        if(tickV != null) {
            int firstPosition = lv.getFirstVisiblePosition(); // This is the same as child #0
            int wantedChild = pos - firstPosition;
            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
            // So that means your view is child #2 in the ViewGroup:
            View wantedView = lv.getChildAt(wantedChild);

            // A null child means the ticked row is scrolled off screen, and getView will clear it
            // when it is rebound.
            if(wantedView == null)
                return;

            ImageView img = wantedView.findViewById(R.id.lang_row_tick);

            img.setImageResource(0);
        }
    }
}
