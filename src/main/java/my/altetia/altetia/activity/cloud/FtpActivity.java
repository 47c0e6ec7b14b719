/*
 * Sets up or reopens an FTP account and, once logged in, shows the remote file browser. With
 * intent extras, saved login details are parsed from JSON and used at once; without them, a form
 * collects server, port, username and password. Either way, ConnectFtpTask opens the connection
 * and, on reply 220, starts LoginFtpTask on the same shared mFtpClient. On a successful login, a
 * new account is first named and saved. initialFtp then publishes the client and its address to
 * the shared data holder and loads FtpFragment at the root path.
 */
package my.altetia.altetia.activity.cloud;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.fragments.cloud.FtpFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.model.cloud.FtpModel;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpActivity extends CoreActivity {
    /**
     * One client is shared by both tasks and initialFtp, so the login runs on the connection that
     * ConnectFtpTask opened.
     */
    FTPClient mFtpClient;
    Gson gson;
    String accountName;
    TextView ftpButton;
    TimeLineApiModel.LangModel labels;

    /**
     * Chooses what LoginFtpTask does after a successful login: save a new account first, or go
     * straight to browsing.
     */
    boolean isNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        mFtpClient = new FTPClient();
        gson = new GsonBuilder().create();
        // Any extras mean an existing account is being reopened, and "login_details" must then
        // hold the JSON of an FtpModel.
        if (getIntent().getExtras() != null) {
            isNew = false;
            setContentView(R.layout.cloud);
            setTitle(R.string.push2tv);
            accountName = this.getIntent().getExtras().getString("account_name");
            String ftpObj = getIntent().getExtras().getString("login_details");
            FtpModel ftpModel = gson.fromJson(ftpObj, FtpModel.class);
            new ConnectFtpTask(ftpModel.server, ftpModel.port, ftpModel.username, ftpModel.password).execute();

        } else {
            isNew = true;
            // Shows the keyboard at once and resizes the layout so the form fields stay visible
            // above it.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            setContentView(R.layout.activity_ftp_setup);
            getWindow().setBackgroundDrawable(Core.getInstance().getDataHolder().getBlurredBackground());
            final EditText server = (EditText) findViewById(R.id.activity_ftp_setup_server);

            final EditText port = (EditText) findViewById(R.id.activity_ftp_setup_port);
            final EditText username = (EditText) findViewById(R.id.activity_ftp_setup_username);
            final EditText password = (EditText) findViewById(R.id.activity_ftp_setup_password);

            LinearLayout top = (LinearLayout) findViewById(R.id.purchase_bar_top_layout);
            top.setVisibility(View.GONE);
            ftpButton = (TextView) findViewById(R.id.purchase_bar_button);
            ftpButton.setText("save");
            ftpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Port is left out of this check on purpose: an empty port makes connectFTP
                    // use the client's default port.
                    if (server.getText().toString().isEmpty() || username.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                        Snackbar.make(activityContainer, "Please fill the details.", Snackbar.LENGTH_LONG).show();
                    } else {
                        new ConnectFtpTask(server.getText().toString(), port.getText().toString(), username.getText().toString(), password.getText().toString()).execute();
                    }
                }
            });
        }
    }

    /**
     * First step of the chain: it connects without logging in and hands the same credentials to
     * LoginFtpTask only when the server greets with 220.
     */
    public class ConnectFtpTask extends AsyncTask<Void, Void, Integer> {
        String server, port, username, password;
        ProgressDialog progressDialog;

        public ConnectFtpTask(String server, String port, String username, String password) {
            this.server = server;
            this.port = port;
            this.username = username;
            this.password = password;
            progressDialog = ProgressDialogUtil.setupLoadingDialog(FtpActivity.this, "Connecting ftp server...", true);

        }

        /**
         * The result is whatever reply code the client holds after the attempt, so the caller
         * decides success from that code alone, not from an exception.
         */
        public int connectFTP(String host, String port) {
            // 10000 ms, so an unreachable host gives up after about ten seconds instead of hanging
            // the background thread.
            mFtpClient.setDefaultTimeout(10000);

            try {
                // Closes a connection left over from an earlier attempt, so pressing save again
                // starts from a fresh socket.
                if (mFtpClient.isConnected())
                    mFtpClient.disconnect();
                if (port.isEmpty()) {
                    // With no port given, connecting by InetAddress uses the FTP client's default
                    // port (21).
                    mFtpClient.connect(InetAddress.getByName(host));

                } else {
                    mFtpClient.connect(host, Integer.parseInt(port));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return mFtpClient.getReplyCode();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return connectFTP(server, port);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // 220 is the FTP "service ready" greeting. Any other code, including one left after a
            // failed connect, shows the availability message and stops the chain.
            if (result == 220) {
                new LoginFtpTask(server, port, username, password).execute();
            } else
                Snackbar.make(activityContainer, "Please check if ftp service is available.", Snackbar.LENGTH_LONG).show();

        }
    }

    /**
     * Second step of the chain: it logs in on the already connected mFtpClient, and its result
     * code picks between saving the account, browsing, or showing an error.
     */
    private class LoginFtpTask extends AsyncTask<Void, Void, Integer> {
        String server, port, username, password;

        ProgressDialog progressDialog;
        HashMap<FTPFile, String> hashMapUrl;

        public LoginFtpTask(String server, String port, String username, String password) {
            this.server = server;
            this.port = port;
            this.username = username;
            this.password = password;
            hashMapUrl = new HashMap<>();
            progressDialog = ProgressDialogUtil.setupLoadingDialog(FtpActivity.this, "Login ftp server...", true);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... userNamePass) {

            // The returned code is the reply to the last command sent. After a good login, the
            // TYPE command from setFileType replies 200. After a refused login no TYPE is sent, so
            // the login's own reply, such as 530, comes back.
            try {
                boolean login = mFtpClient.login(username, password);
                boolean positive = FTPReply.isPositiveCompletion(mFtpClient.getReplyCode());
                if (login && positive) {
                    mFtpClient.setFileType(FTP.ASCII_FILE_TYPE);
                    // Passive mode is a local setting only: the client opens data connections to
                    // the server, which is needed for later listings and transfers.
                    mFtpClient.enterLocalPassiveMode();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return mFtpClient.getReplyCode();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // For a reopened account, a 200 goes straight to browsing. For a new one, the user
            // must first name it so it can be saved.
            if (!isNew) {
                if (result == 200)
                    initialFtp(server, port);
                else if (result == 530)
                    Snackbar.make(activityContainer, "Incorrect login info, please check login details again.", Snackbar.LENGTH_SHORT).show();
                else
                    Snackbar.make(activityContainer, "Something wrong: " + result, Snackbar.LENGTH_SHORT).show();
            } else {
                if (result == 200) {
                    View customLayout = getLayoutInflater().inflate(R.layout.edit_text_in_dialog, null);
                    final EditText edittext = customLayout.findViewById(R.id.etComments);
                    // Not cancelable, so only OK or Cancel closes it. Cancel leaves the form open
                    // with nothing saved, and the session stays logged in.
                    new AlertDialog.Builder(FtpActivity.this, R.style.AlertDialogStyle)
                            .setMessage("Enter a name for your Ftp")
                            .setCancelable(false)
                            .setView(customLayout)
                            .setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    FtpModel ftpModel = new FtpModel();
                                    ftpModel.server = server;
                                    ftpModel.port = port;
                                    ftpModel.username = username;
                                    ftpModel.password = password;
                                    String object = gson.toJson(ftpModel);
                                    AccountsModel.AccountDetails accountDetails = new AccountsModel.AccountDetails();
                                    accountDetails.cloud = "ftp";
                                    // Pairs the name typed by the user with the JSON of the login
                                    // details, the same FtpModel shape the reopen path parses from
                                    // "login_details".
                                    accountDetails.account = Pair.create(edittext.getText().toString(), object);
                                    AccountUtils accountUtils = new AccountUtils(FtpActivity.this);
                                    AccountsModel account = accountUtils.getAccounts();
                                    List<AccountsModel.AccountDetails> items = account.item;
                                    // Inserts just before the last entry, so whatever entry sits
                                    // last stays last. With three items the new account goes to
                                    // index 2. The list must already hold at least one item.
                                    items.add(items.size() - 1, accountDetails);
                                    accountUtils.saveAccounts(account);
                                    accountName = edittext.getText().toString();
                                    initialFtp(server, port);
                                    // Hides the keyboard that the setup form forced open, since
                                    // the browser layout that replaces the form has no text input.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                                }
                            })
                            .setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }

                            }).show();

                } else if (result == 530) {
                    Snackbar.make(activityContainer, "Incorrect login info, please check login details again.", Snackbar.LENGTH_SHORT).show();
                } else
                    Snackbar.make(activityContainer, "Something wrong: " + result, Snackbar.LENGTH_SHORT).show();
            }
        }}

    /**
     * Runs only after a successful login. It swaps the form for the cloud layout, publishes the
     * session, and places FtpFragment in the container.
     */
    void initialFtp(String server, String port) {
        setContentView(R.layout.cloud);
        setTitle(labels.getTitles().getPush2TV());
        // Passes the same logged-in client to the shared data holder, so other code can reuse this
        // session instead of reconnecting.
        Core.getInstance().getDataHolder().setFtpClient(mFtpClient);
        // The stored address is "server" alone, or "server:port", for example "server:2121" when
        // port 2121 was entered.
        if (port.isEmpty())
            Core.getInstance().getDataHolder().setFtpAddress(server);
        else
            Core.getInstance().getDataHolder().setFtpAddress(server + ":" + port);

        // printWorkingDirectory is a network call, so it runs on its own thread. The fragment
        // below is started without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //sets the root folder to the current working directory
                    Core.getInstance().getDataHolder().setFtpRootFolder(mFtpClient.printWorkingDirectory());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Fragment ftpFragment = new FtpFragment();
        Bundle args = new Bundle();
        // An empty path tells the fragment to start at the top of the listing.
        args.putString("path", "");
        ftpFragment.setArguments(args);
        Core.getInstance().getNavigator().beginTransaction(ftpFragment, getSupportFragmentManager(), R.id.activity_ftp_setup_container);
        // Replaces the generic title set above with the account name, which comes from the intent
        // extra when reopening or from the naming dialog for a new account.
        setTitle(accountName);
        setIcon(R.drawable.cast_to_tv_toolbar);

        // After a new account is saved and opened, closes the screen the data holder keeps as the
        // new-cloud screen, so it is not left behind this one.
        if (isNew)
            Core.getInstance().getDataHolder().getNewCloudFragment().finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }
}
