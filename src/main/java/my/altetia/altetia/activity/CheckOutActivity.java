/*
 * Shows a confirmation screen for the cart or room-request items held in the shared data holder,
 * chosen by the checkOutType extra. Confirm builds a CheckOutApiModel, starts
 * ShareActivity.DoLoginOption and registers a listener that either posts the order through
 * PostItems or, for pre-demo logins, closes the screen. doQr offers a camera path: it asks for
 * camera permission, opens BarcodeScannerAltetia with request code 1, and feeds a scanned code to
 * ShareActivity.LogIn. PostItems calls AppService.getCheckOut on a background thread and, on
 * status 200 with a true flag, swaps the buttons for the success message and an OK button. The
 * loading flag spans all of these steps and blocks repeat confirms and back presses until one of
 * them ends.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.CheckOutApiModel;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

/**
 * Relies on members inherited from CoreActivity, such as chatLy, altetia, activityContainer,
 * setLoginResultListener and startChildActivityForResult.
 */
public class CheckOutActivity extends CoreActivity {

    TextView topText;
    TextView priceTv;
    Button confirmBt, cancelBt;
    Button okButton;
    /**
     * Holds this instance so anonymous listeners and the permission dialog can pass the activity,
     * not the listener, as a context.
     */
    CoreActivity activity;
    LoginDataModel loginData;
    /**
     * Cart total as text, made by appending the PRICE double to an empty string, so 12.5 becomes
     * "12.5". It stays null for room requests.
     */
    String sumPrice;
    List<ItemDetailModel> items;
    /**
     * Device id sent with the checkout. onCreate copies it from loginData when that value is
     * non-empty and generates one otherwise.
     */
    String uuid;
    final
    private static short CHECKOUT = 1;
    TextView message, messageText;
    ConnectableDevice mDevice;
    DiscoveryManager mDiscoveryManager;
    /**
     * Extra key for the cart total, read with getDouble.
     */
    public static final String PRICE = "price";
    /**
     * Extra key for the checkout kind, whose values are CART_CHECKOUT and ROOMREQUEST_CHECKOUT.
     */
    public static final String CHECKOUT_TYPE = "checkOutType";
    public static final int CART_CHECKOUT = 0;
    public static final int ROOMREQUEST_CHECKOUT = 1;
    private boolean successCheckout;
    /**
     * Checkout kind read from the extras: 0 for cart, 1 for room request. It picks the result code
     * (1 or 2), the list that is emptied and the texts shown.
     */
    int ch_flag;
    boolean fromNotif;
    /**
     * Set on confirm and cleared on login cancel, on any scan result other than 1, and at the end
     * of every PostItems run that does not restart login on 118. While set, back presses are ignored.
     */
    volatile boolean loading;
    /**
     * Rebuilt on each confirm or scan path, then read by PostItems in the background.
     */
    CheckOutApiModel checkOutApiModel;
    TimeLineApiModel.LangModel labels;


    /**
     * Refreshes email, uuid and access token on loginData from the data holder, copies them with
     * the total and items into a new CheckOutApiModel, then starts the shared login flow tagged
     * "CheckOut". PostItems calls this again on status 118 to restart login.
     */
    private void doLoginOption() {
        loginData.setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        // The assignment inside the call also stores the generated id in the field, so later calls
        // reuse the same id.
        if (uuid != null) loginData.setUuid(uuid);
        else loginData.setUuid(uuid = my.altetia.altetia.utils.Utils.generateUUID(activity));

        loginData.setAccessToken(Core.getInstance().getDataHolder().getAccessToken());

        checkOutApiModel = new CheckOutApiModel();
        checkOutApiModel.setEmail(loginData.getEmail());
        checkOutApiModel.setSumPrice(sumPrice);
        checkOutApiModel.setUserName(loginData.getUserName());
        checkOutApiModel.setUuid(loginData.getUuid());
        checkOutApiModel.setItems(items);
        new ShareActivity.DoLoginOption(activity, this, 2,
                1, true, true,
                "CheckOut",
                false, false, true).execute();
        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginSuccess(String qrCode) {
                // Delegates to postLoggedin, which decides whether to post or close.
                postLoggedin();
            }

            @Override
            public void onLoginNotRequired(String qrCode) {
                // Uses the QR code already stored on loginData, not the callback argument, before
                // posting.
                checkOutApiModel.setQrCode(loginData.getQrCode());
                new PostItems(CHECKOUT).execute();
            }

            @Override
            public void onLoginCancel() {
                // Undoes what the confirm click set, so the user can try again.
                confirmBt.setEnabled(true);
                cancelBt.setEnabled(true);
                loading = false;
            }
        });
    }

    /**
     * Builds the same checkout model as doLoginOption, then goes through the camera. Request code
     * 2 must match onRequestPermissionsResult, and scanner request code 1 must match
     * onActivityResult.
     */
    void doQr() {
        loginData.setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        if (uuid != null) loginData.setUuid(uuid);
        else loginData.setUuid(uuid = my.altetia.altetia.utils.Utils.generateUUID(activity));

        loginData.setAccessToken(Core.getInstance().getDataHolder().getAccessToken());

        checkOutApiModel = new CheckOutApiModel();
        checkOutApiModel.setEmail(loginData.getEmail());
        checkOutApiModel.setSumPrice(sumPrice);
        checkOutApiModel.setUserName(loginData.getUserName());
        checkOutApiModel.setUuid(loginData.getUuid());
        checkOutApiModel.setItems(items);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            // TRACE_REQ_CODE and the request code are both 1. The same launch is repeated once
            // permission is granted.
            Intent i = new Intent(this, BarcodeScannerAltetia.class);
            i.putExtra ("TRACE_REQ_CODE", 1);
            startChildActivityForResult(i, 1);
        }

    }

    /**
     * Must run after setContentView and after labels is set, because it looks up views and sets
     * their label texts.
     */
    void initView(){
        priceTv = (TextView)findViewById(R.id.activity_check_out_price);
        message = (TextView)findViewById(R.id.activity_check_out_message);
        message.setText(labels.getMessages().getThank_you_purchase());
        messageText = (TextView)findViewById(R.id.activity_check_out_messageText);
        confirmBt = (Button)findViewById(R.id.activity_check_out_confirmButton);
        confirmBt.setText(labels.getButtons().getConfirm());
        cancelBt = (Button)findViewById(R.id.activity_check_out_cancelButton);
        cancelBt.setText(labels.getButtons().getCancel());
        okButton = (Button)findViewById(R.id.activity_check_out_okButton);
        okButton.setText(labels.getButtons().getOk());

    }

    /**
     * Pre-demo logins close the screen without posting. Because finish runs while loading is still
     * true, back presses are ignored until the activity goes away.
     */
    void postLoggedin(){
        if(!Core.getInstance().getDataHolder().getLoginData().isPreDemo())
            new PostItems(CHECKOUT).execute();
        else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner request is handled. Result code 1 carries the code in the "result"
        // extra. Any other result, such as the user backing out, restores the buttons and clears
        // loading.
        if (requestCode == 1) {
            if (resultCode == 1) {
                String qrCode = data.getExtras().getString("result");
                checkOutApiModel.setQrCode(qrCode);
                // Stores the scanned code on the model first, so the checkout posted after login
                // carries it.
                new ShareActivity.LogIn(loginData, this, qrCode).execute();
            } else {
                confirmBt.setEnabled(true);
                cancelBt.setEnabled(true);
                loading = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // ch_flag 0 returns result 1 and ch_flag 1 returns result 2, but only after a successful
        // checkout; otherwise no result is set. Any other ch_flag value makes back do nothing.
        if (!loading) {
            switch (ch_flag){
                case 0:
                    if(successCheckout)setResult(1);
                    finish();
                    break;
                case 1:
                    if(successCheckout)setResult(2);
                    finish();
                    super.onBackPressed();
                    break;

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // Labels must be loaded before initView and setTitle, which read them.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        activity = this;
        loginData = Core.getInstance().getDataHolder().getLoginData();
        initView();
        setTitle(labels.getTitles().getCheck_out());
        setIcon(R.drawable.view_cart_toolbar);
        BlurBehind.getInstance().setBackground(this);
        chatLy.setVisibility(View.VISIBLE);

        // fromNotif stays false when there are no extras or no NOTIF key.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            fromNotif = bundle.getBoolean("NOTIF", false);
        }

        topText = (TextView)findViewById(R.id.activity_check_out_top_text);
        topText.setText(labels.getMessages().getPress_confirm_purchase());
        try{
            // Bundle.getInt returns 0 for a missing key, so a bundle without checkOutType is
            // treated as a cart checkout. Any exception in this block is only printed, which
            // leaves items and sumPrice unset.
            ch_flag = bundle.getInt("checkOutType");
            switch (ch_flag){
                case CART_CHECKOUT:
                    items = Core.getInstance().getDataHolder().getCartItems();
                    // getDouble returns 0.0 when PRICE is missing, giving the text "0.0".
                    sumPrice = bundle.getDouble(PRICE) + "";
                    // The currency is taken from the first cart item, so an empty cart throws
                    // here, and the surrounding catch swallows it.
                    priceTv.setText(items.get(0).getCurrency()+" "+my.altetia.altetia.utils.Utils.priceWithDecimal(Double.parseDouble(sumPrice)));
                    break;
                case ROOMREQUEST_CHECKOUT:
                    // Room requests carry no total, so the price view is hidden and sumPrice stays
                    // null.
                    items = Core.getInstance().getDataHolder().getRoomRequestItems();
                    priceTv.setVisibility(View.INVISIBLE);
                    topText.setText(labels.getMessages().getPress_confirm_to_request());
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        confirmBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public synchronized void onClick(View view) {
                if (loading) {
                    return;
                }

                confirmBt.setEnabled(false);
                cancelBt.setEnabled(false);
                loading = true;

                doLoginOption();
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes without setResult, so the caller gets no success code.
                finish();

            }
        });

        // Takes the stored id when it is non-empty; otherwise generates one.
        if (loginData.getUuid() != null && !loginData.getUuid().equals(""))
            uuid = loginData.getUuid();
        else uuid = my.altetia.altetia.utils.Utils.generateUUID(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 2 is the camera request from doQr. If permission is granted, the scanner
        // opens. If it is denied with a rationale due, a dialog either asks again or shows a
        // denial snackbar. If it is denied without a rationale, nothing further happens.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, BarcodeScannerAltetia.class);
                    i.putExtra ("TRACE_REQ_CODE", 1);
                    startChildActivityForResult(i, 1);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setMessage(R.string.camera_request_dialog).setPositiveButton(
                            labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.CAMERA},
                                            2);
                                }
                            }
                    ).setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Snackbar snackbar = Snackbar
                                    .make(activityContainer, labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the altetia view when the screen was opened from a notification.
        if (fromNotif) altetia.setVisibility(View.GONE);
        // Refreshes the chat indicator each time the screen returns to the foreground.
        setupChatIndicator();
    }

    /**
     * One-shot task that posts the checkout model and turns the returned pair (body, status code)
     * into UI changes.
     */
    class PostItems extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        Pair<PostResultModel, Integer> postResultModelIntegerPair;
        Pair<PostResultModel, Integer> loginPair;
        short flag;
        LoginDataModel loginDataModel;

        /**
         * The only constructor used in this activity; loginDataModel stays null.
         */
        private PostItems(short flag) {
            this.flag = flag;
        }

        PostItems(short flag, LoginDataModel loginDataModel) {
            this.flag = flag;
            this.loginDataModel = loginDataModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (flag == CHECKOUT) {
             // The dialog is created here and dismissed in onPostExecute.
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     progressDialog = ProgressDialogUtil.setupLoadingDialog(activity, labels.getMessages().getOne_moment_please(), false);
                     progressDialog.show();

                 }
             });
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (flag == CHECKOUT) {
                // Runs off the UI thread. The pair's first element is the result body and its
                // second is a status code.
                postResultModelIntegerPair = Core.getInstance().getAppService().getCheckOut(checkOutApiModel);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Wrapped because progressDialog is null when flag is not CHECKOUT.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag == CHECKOUT) {
                // Only status 200 reaches the body. There, isFlag true means the order was
                // accepted; false shows the server's message in a snackbar.
                if(postResultModelIntegerPair.second == 200){

                    if(postResultModelIntegerPair.first.isFlag()){

                        // Lets a later back press also return the success result code.
                        successCheckout = true;



                        confirmBt.setVisibility(View.GONE);
                        cancelBt.setVisibility(View.GONE);
                        message.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);
                        // Returns result 1 for a cart or 2 for a room request, the same codes
                        // onBackPressed uses after success.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (ch_flag){
                                    case 0:
                                        setResult(1);
                                        finish();
                                        break;
                                    case 1:
                                        setResult(2);
                                        finish();
                                        break;
                                }
                            }
                        });

                        // Clears the matching list in the data holder and switches the texts to
                        // the completed state. Room requests also replace the thank-you message.
                        switch (ch_flag){
                            case CART_CHECKOUT:
                                Core.getInstance().getDataHolder().emptyCartItems();
                                messageText.setText(labels.getMessages().getYour_order_charged());
                                topText.setText(labels.getMessages().getRoom_service_cart_checkout());
                                break;
                            case ROOMREQUEST_CHECKOUT:
                                Core.getInstance().getDataHolder().emptyRoomRequestItems();
                                messageText.setText(labels.getMessages().getYour_request_placed());
                                topText.setText(labels.getMessages().getRoom_request_cart_checkout());
                                message.setText(labels.getMessages().getThank_you_request());
                                break;

                        }



                    }else{
                        Snackbar snackbar = Snackbar.make(activityContainer, postResultModelIntegerPair.first.getMessage(), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }

                }else{
                    // 108 calls AppService.refreshToHomeMode. 102 shows the no-internet message.
                    // 118 restarts login through doLoginOption and returns early, so loading and
                    // the disabled buttons carry over into the new attempt. Any other code shows
                    // the generic error.
                    if (postResultModelIntegerPair.second == 108) {
                        AppService.refreshToHomeMode();
                    } else {
                        String msg = "";
                        if (postResultModelIntegerPair.second == 102) {
                            msg = labels.getMessages().getNo_internet_found();
                        } else if (postResultModelIntegerPair.second == 118) {
                            doLoginOption();
                            return;
                        } else {
                            msg = labels.getMessages().getError();
                        }
                        if(postResultModelIntegerPair.second != 118){
                            Snackbar snackbar = Snackbar.make(activityContainer, msg, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                }
            }

            // Runs after every outcome except a 118 retry. On success the buttons are already hidden, so enabling
            // them has no visible effect.
            confirmBt.setEnabled(true);
            cancelBt.setEnabled(true);
            loading = false;
        }
    }
}
