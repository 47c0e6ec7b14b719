/*
 * Renders each row of a TV picker list from a layout whose text, image and error view IDs are
 * passed in by the caller. A null item is a placeholder row that shows only the localized "TV not
 * found" message. A real device shows its friendly name, or its model name when it has none, next
 * to the image view. Label text comes from the shared Core data holder, which must already hold
 * the timeline labels before any row is drawn.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;

import java.util.HashMap;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;

public class AltetiaDevicePickerAdapter extends ArrayAdapter<ConnectableDevice> {
    Context context;
    int resource;
    int textViewResourceId;
    int subTextViewResourceId;
    int errorTxtVResourceId;
    HashMap<String, ConnectableDevice> currentDevices = new HashMap<>();

    /**
     * The package-private constructor hands textViewResourceId to ArrayAdapter and keeps every ID
     * so getView can toggle each view.
     */
    AltetiaDevicePickerAdapter(Context context, int resource, int errorTxtVResourceId, int textViewResourceId, int subTextViewResourceId) {
        super(context, resource, textViewResourceId);

        this.context = context;
        this.resource = resource;
        this.errorTxtVResourceId = errorTxtVResourceId;
        this.textViewResourceId = textViewResourceId;
        this.subTextViewResourceId = subTextViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Labels are fetched for every row. A null model or labels object here would throw before
        // any row is shown.
        TimeLineApiModel.LangModel languageModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        View view = convertView;

        // Recycled rows are reused as they are. Each branch below therefore sets every view's
        // visibility, so that a row first drawn as a device and later as the placeholder is reset.
        if (view == null) {
            view = View.inflate(getContext(), resource, null);
        }

        ConnectableDevice device = getItem(position);

        TextView textView = view.findViewById(textViewResourceId);

        TextView txtView = view.findViewById(errorTxtVResourceId);

        // A null item is the placeholder that AltetiaDevicePickerListView inserts at index 0
        // whenever the list is empty.
        if (device == null) {
            txtView.setText(languageModel.getMessages().getTv_not_found());
            txtView.setVisibility(View.VISIBLE);

            ImageView subTextView = view.findViewById(subTextViewResourceId);
            subTextView.setVisibility(View.GONE);

            textView.setVisibility(View.GONE);
        } else {
            txtView.setVisibility(View.GONE);

            ImageView subTextView = view.findViewById(subTextViewResourceId);
            subTextView.setVisibility(View.VISIBLE);

            textView.setVisibility(View.VISIBLE);
            // The friendly name is preferred. For example, a device with no friendly name and
            // model "OLED55" shows "OLED55".
            textView.setText(device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName());
        }

        return view;
    }
}
