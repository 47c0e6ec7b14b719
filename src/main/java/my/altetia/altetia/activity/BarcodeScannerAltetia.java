/*
 * Scans a QR code with the back camera and closes after the first successful read. A decoded web
 * address is handed to HelpActivity to open, and any other text is returned to the caller. The
 * flash icon is the only record of the torch state: onResume and onPause both reset it to off, and
 * the click handler reads it to decide which way to toggle.
 */
package my.altetia.altetia.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class BarcodeScannerAltetia extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    TimeLineApiModel.LangModel lgm;


    private TextView resultTextView;

    private QRCodeReaderView qrCodeReaderView;
    private ImageView flashLamp;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_barcode_altetia);

        // Label text is read once here from the timeline data held by Core and used for the prompt
        // under the preview.
        lgm = Core.getInstance(AltetiaApplication.latestHome == 1).getDataHolder().getTimeLineApiModel().getLabels();

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        resultTextView = (TextView) findViewById(R.id.activity_barcode_altetia_textView);
        flashLamp = (ImageView) findViewById(R.id.flash_lamp);


        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(1000L);

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

        TextViewPlus textViewPlus = (TextViewPlus) findViewById(R.id.snap_me_text);
        textViewPlus.setText(lgm.getMessages().getLocate_this_sticker());


        flashLamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the icon currently shows the flash_off image, the torch is switched on and
                // the icon swapped; otherwise both go back to off. Comparing constant states works
                // because drawables loaded from the same resource share one.
                if (flashLamp.getDrawable().getConstantState().equals(ContextCompat.getDrawable(BarcodeScannerAltetia.this,R.drawable.flash_off).getConstantState())) {
                    qrCodeReaderView.setTorchEnabled(true);
                    flashLamp.setImageResource(R.drawable.flash_on);
                } else {
                    qrCodeReaderView.setTorchEnabled(false);
                    flashLamp.setImageResource(R.drawable.flash_off);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Ensure the torch is turned off
        qrCodeReaderView.setTorchEnabled(false);
        // Resetting the icon together with the torch keeps the click toggle in step with the real
        // torch state.
        flashLamp.setImageResource(R.drawable.flash_off);

        //Disable camera preview
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onQRCodeRead(String result, PointF[] arrayOfPointF) {
        // Frames already in the camera would be decoded again until the activity pauses.
        qrCodeReaderView.setQRDecodingEnabled(false);
        resultTextView.setText(result);


        if (Patterns.WEB_URL.matcher(result.toLowerCase()).matches()) {
            try {
                if (!result.startsWith("http://") && !result.startsWith("https://")) {
                    result = "https://" + result;
                }

                // No result is set in this branch, so the caller sees the default cancelled result
                // when this activity finishes.
                Intent myIntent = new Intent(this, HelpActivity.class);
                myIntent.putExtra("BROWSE_WEB", 7);
                myIntent.putExtra("QR_URL", result);
                startActivity(myIntent);

            } catch (Exception ex) {
            }
        } else {
            // Result code 1 with the decoded text under "result" reports the scan to the calling
            // activity.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result",result);
            setResult(1,resultIntent);
        }

        // Closes after the first decoded code; decoding was turned off above, so later frames give
        // no read.
        finish();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is forced to off because onPause turned the torch off, and the preview restarts
        // each time the activity comes back.
        flashLamp.setImageResource(R.drawable.flash_off);
        qrCodeReaderView.startCamera();
    }
}
