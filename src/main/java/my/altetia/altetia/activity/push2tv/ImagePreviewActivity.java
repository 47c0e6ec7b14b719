/*
 * Shows a local image file with a title and date, all three read from the launching intent's
 * extras under the BUNDLE_* keys, with Picasso loading the file into the image view.
 */
package my.altetia.altetia.activity.push2tv;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import my.altetia.altetia.R;
import my.altetia.altetia.core.CoreActivity;

public class ImagePreviewActivity extends CoreActivity {

    /**
     * Extra keys the caller puts on the launching intent; BUNDLE_URL must hold a file system path,
     * since it is turned into a File.
     */
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    public static final String BUNDLE_DATE = "BUNDLE_DATE";
    public static final String BUNDLE_URL = "BUNDLE_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        Bundle bundle;
        bundle = getIntent().getExtras();

        ImageView imageView = (ImageView) findViewById(R.id.activity_image_preview_imageView);
        TextView lbl_title= (TextView) findViewById(R.id.activity_image_preview_title);
        TextView lbl_date= (TextView) findViewById(R.id.activity_image_preview_date);

        lbl_title.setText(bundle.getString(BUNDLE_TITLE));
        lbl_date.setText(bundle.getString(BUNDLE_DATE));

        // The value under BUNDLE_URL is treated as a local file path rather than a web address.
        File file = new File(bundle.getString(BUNDLE_URL));

        Picasso.get()
                .load(file)
                .into(imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat indicator is refreshed on every resume, not only on creation.
        setupChatIndicator();
    }
}
