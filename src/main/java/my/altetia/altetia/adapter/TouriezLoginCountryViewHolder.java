/*
 * Holds the country-name text view of one recycler row, looked up once from the row layout so
 * binding code can set its text directly.
 */
package my.altetia.altetia.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.TextViewPlus;

class TouriezLoginCountryViewHolder extends RecyclerView.ViewHolder
{
    public TextViewPlus tv_name;

    TouriezLoginCountryViewHolder(View itemView)
    {
        super(itemView);

        if (itemView == null)
        {
            return;
        }
        tv_name = (TextViewPlus) itemView.findViewById(R.id.touriez_login_country_name);
    }
}
