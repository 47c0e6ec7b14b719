/*
 * Lists discovered TV services held in ServiceWrapper objects, binding each row through layout and
 * view ids passed in by the caller. A null entry acts as a "no TV found" placeholder: it shows the
 * label's message and hides the name and icon. A real entry shows the service name, or "Unnamed
 * TV" when the wrapper has no service. contains and replace locate entries with
 * ArrayAdapter.getPosition, which matches by equals.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.multiscreen.Service;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.sdk.ServiceWrapper;

public class ServiceListAdapter extends ArrayAdapter<ServiceWrapper> {

    private int layoutResourceId;
    private LayoutInflater mInflater;
    int errorTxtVResourceId;
    int textViewResourceId;
    int subTextViewResourceId;
    int resource;

    /**
     * resource is both the row layout and the layout handed to the superclass, with
     * textViewResource as its text field. subTextViewResource is looked up as an ImageView, the TV
     * icon.
     */
    public ServiceListAdapter(@NonNull Context context, int resource, int errorTxtVResourceId, int textViewResource, int subTextViewResource) {
        super(context, resource, textViewResource);
        layoutResourceId = resource;
        mInflater = LayoutInflater.from(context);
        this.errorTxtVResourceId = errorTxtVResourceId;
        textViewResourceId = textViewResource;
        subTextViewResourceId = subTextViewResource;
    }


    public boolean contains(ServiceWrapper wrapper) {
        // getPosition returns -1 for an absent wrapper, so any index of 0 or more means it is
        // present.
        return getPosition(wrapper) >= 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View v, @NonNull ViewGroup parent) {
        View listItem = null;
        ViewHolder holder = null;
        // Labels are read from Core on every bind, so the "not found" text follows the current
        // label set.
        TimeLineApiModel.LangModel labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        if (v == null) {
            listItem = mInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            listItem.setTag(holder);
        } else {
            listItem = v;
            holder = (ViewHolder) listItem.getTag();
        }

        TextView txtView = listItem.findViewById(textViewResourceId);
        TextView errorTxtView = listItem.findViewById(errorTxtVResourceId);

        ServiceWrapper wrapper = getItem(position);
        // A null item is the placeholder for an empty service list. The three views are switched
        // together so the row never shows both the message and a name.
        if (wrapper == null) { // No service
            errorTxtView.setText(labels.getMessages().getTv_not_found());
            errorTxtView.setVisibility(View.VISIBLE);
            ImageView tvIconImageView = listItem.findViewById(subTextViewResourceId);
            tvIconImageView.setVisibility(View.GONE);
            txtView.setVisibility(View.GONE);
        } else {
            errorTxtView.setVisibility(View.GONE);
            ImageView tvIconImageView = listItem.findViewById(subTextViewResourceId);
            tvIconImageView.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);
            Service service = wrapper.getService();
            // A wrapper without a service still gets a row, using a fixed fallback name.
            txtView.setText(service != null ? service.getName() : "Unnamed TV");
        }
        return listItem;
    }

    /**
     * Removing the same object and inserting it back at its old index keeps the list order.
     * Because ArrayAdapter notifies on remove and insert by default, the row is rebound with the
     * wrapper's current data. For example, a wrapper at index 2 is taken out and put back at 2.
     */
    public void replace(ServiceWrapper oldWrapper) {
        int position = getPosition(oldWrapper);
        if (position >= 0) {
            remove(oldWrapper);

            insert(oldWrapper, position);
        }
    }

    private class ViewHolder {
        TextView textView;
    }

}
