/*
 * Shows the cloud source choices over a blurred background and stores itself in the shared data
 * holder, so GoogleDriveActivity can finish it once a new Drive account is set up. Each of the
 * three tiles opens the Google Drive, Dropbox or FTP activity with no extras.
 */
package my.altetia.altetia.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class NewCloudActivity extends CoreActivity {
    TimeLineApiModel.LangModel lgm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        setContentView(R.layout.fragment_new_cloud);
        BlurBehind.getInstance().setBackground(this);
        setTitle(lgm.getTitles().getExternal_sources());
        setIcon(R.drawable.cast_to_tv_toolbar);
        chatLy.setVisibility(View.VISIBLE);
        // GoogleDriveActivity later fetches this instance and finishes it when its isNew flag is
        // set.
        Core.getInstance().getDataHolder().setNewCloudFragment(this);

        final TextView TVcloudTitle = (TextView) findViewById(R.id.fragment_new_cloud_top_title);
        final View CloudViewTop = findViewById(R.id.fragment_new_cloud_top_line);
        final View CloudViewBottom = findViewById(R.id.fragment_new_cloud_bottom_line);
        // Theme text and colors are applied inside a try; any exception is logged, and the
        // remaining coloring steps are skipped.
        try {
            TVcloudTitle.setText(lgm.getTitles().getCloud_services());
            TVcloudTitle.setTextColor(Core.getInstance().getDataHolder().getBaseColorDark());
            CloudViewTop.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
            CloudViewBottom.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        findViewById(R.id.fragment_cloud_google_drive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, so GoogleDriveActivity treats this as a new account and
                // opens the account picker.
                startChildActivity(new Intent(NewCloudActivity.this, GoogleDriveActivity.class));
            }
        });

        findViewById(R.id.fragment_cloud_dropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChildActivity(new Intent(NewCloudActivity.this, DropboxActivity.class));
            }
        });
        findViewById(R.id.fragment_cloud_ftp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChildActivity(new Intent(NewCloudActivity.this, FtpActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }
}
