/*
 * Fills a grid with the stored cloud accounts read through AccountUtils, giving each tile an icon
 * and a label chosen by its cloud kind: ftp, google_drive, dropbox, or the "add" tile. Outside
 * edit mode, which is read from the Core data holder, tapping a tile opens the matching account
 * screen with the account name and login details. For "add", the tap blurs the screen and then
 * opens the new-account screen. In edit mode the tap is removed and edit and delete buttons
 * appear. Renaming and deleting rewrite the saved account list and call notifyDataSetChanged,
 * which also reloads the accounts from storage. A long press on any tile is forwarded to the
 * registered long-click listener.
 */
package my.altetia.altetia.adapter.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.Push2TvMainActivity;
import my.altetia.altetia.activity.cloud.DropboxActivity;
import my.altetia.altetia.activity.cloud.FtpActivity;
import my.altetia.altetia.activity.cloud.GoogleDriveActivity;
import my.altetia.altetia.activity.cloud.NewCloudActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class CloudGridAdapter extends BaseAdapter implements View.OnLongClickListener {
    /**
     * Current copy of the stored account list, reloaded from AccountUtils on every
     * notifyDataSetChanged. A position therefore indexes both this list and the saved one as long
     * as the two are in step.
     */
    List<AccountsModel.AccountDetails> accounts;
    AccountUtils accountUtils;
    Activity activity;
    AdapterView.OnItemLongClickListener itemClickListener;
    TimeLineApiModel.LangModel lgm;
    /**
     * Reassigned on each getView call to the holder of the row being bound; the click listeners
     * use captured final locals, not this field.
     */
    ViewHolder mViewHolder;

    public CloudGridAdapter(Activity activity) {
        this.lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        this.accountUtils = new AccountUtils(activity);
        this.activity = activity;
        this.accounts = this.accountUtils.getAccounts().item;
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void SetOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public int getCount() {
        return this.accounts.size();
    }

    public Object getItem(int position) {
        return this.accounts.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift when an account before them is removed.
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its views are looked up once, and the holder then travels
        // with the row through its tag so recycled rows skip the lookups.
        if (convertView == null) {
            this.mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.cloud_grid_item_view, parent, false);
            this.mViewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
            this.mViewHolder.edit = (ImageView) convertView.findViewById(R.id.edit);
            this.mViewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            this.mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            this.mViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(this.mViewHolder);
        } else {
            this.mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bind reads the global edit-mode flag again, so a mode switch shows only when rows
        // are rebound, for example after notifyDataSetChanged. Edit mode also uses a different
        // background colour.
        if (Core.getInstance().getDataHolder().isEditMode()) {
            this.mViewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FF4D4547"));
            this.mViewHolder.edit.setVisibility(View.VISIBLE);
            this.mViewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            this.mViewHolder.mainLayout.setBackgroundColor(Color.parseColor("#FF520A1E"));
            this.mViewHolder.edit.setVisibility(View.INVISIBLE);
            this.mViewHolder.delete.setVisibility(View.INVISIBLE);
        }
        // The final tile never gets edit or delete buttons, in either mode, because GONE here
        // overrides the visibility set above.
        if (position == this.accounts.size() - 1) {
            this.mViewHolder.edit.setVisibility(View.GONE);
            this.mViewHolder.delete.setVisibility(View.GONE);
        }
        final String cloud = this.accounts.get(position).cloud;
        final String accountName = this.accounts.get(position).account.first;
        final String accountLoginDetails = this.accounts.get(position).account.second;
        // A cloud value matching no case leaves the recycled row's previous icon and text in
        // place.
        switch (cloud) {
            case "ftp":
                this.mViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ftpsetupsmall));
                this.mViewHolder.textView.setText(accountName);
                break;
            case "add":
                this.mViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.addcloud));
                this.mViewHolder.textView.setText(this.lgm.getTitles().getAdd_more());
                break;
            case "google_drive":
                this.mViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.googledrive));
                this.mViewHolder.textView.setText(accountName);
                break;
            case "dropbox":
                this.mViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.dropbox));
                this.mViewHolder.textView.setText(accountName);
                break;
        }
        // In edit mode the tile tap is cleared, so only the edit and delete buttons respond.
        if (Core.getInstance().getDataHolder().isEditMode()) {
            this.mViewHolder.mainLayout.setOnClickListener(null);
        } else {
            this.mViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent;
                    switch (cloud) {
                        case "ftp":
                            intent = new Intent(CloudGridAdapter.this.activity, FtpActivity.class);
                            intent.putExtra("account_name", accountName);
                            intent.putExtra("login_details", accountLoginDetails);
                            CloudGridAdapter.this.activity.startActivity(intent);
                            return;
                        case "add":
                            // The new-account screen starts only once the blur completes; a blur
                            // error opens nothing.
                            BlurBehind.getInstance().execute(CloudGridAdapter.this.activity, new OnBlurCompleteListener() {
                                public void onBlurComplete() {
                                    CloudGridAdapter.this.activity.startActivity(new Intent(CloudGridAdapter.this.activity, NewCloudActivity.class));
                                }

                                public void onBlurError() {
                                }
                            });
                            return;
                        case "google_drive":
                            intent = new Intent(CloudGridAdapter.this.activity, GoogleDriveActivity.class);
                            intent.putExtra("account_name", accountName);
                            intent.putExtra("login_details", accountLoginDetails);
                            CloudGridAdapter.this.activity.startActivity(intent);
                            return;
                        case "dropbox":
                            intent = new Intent(CloudGridAdapter.this.activity, DropboxActivity.class);
                            intent.putExtra("account_name", accountName);
                            intent.putExtra("login_details", accountLoginDetails);
                            // Only dropbox also passes the tile's list position.
                            intent.putExtra("cloud_pos", position);
                            CloudGridAdapter.this.activity.startActivity(intent);
                            return;
                        default:
                            return;
                    }
                }
            });
        }
        // The rename box is prefilled with the stored name, read fresh from AccountUtils at the
        // tapped position, with the cursor placed at the end.
        this.mViewHolder.edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final EditText edittext = new EditText(CloudGridAdapter.this.activity);
                edittext.setTextColor(ContextCompat.getColor(CloudGridAdapter.this.activity, R.color.Black));
                edittext.setText(CloudGridAdapter.this.accountUtils.getAccounts().item.get(position).account.first);
                edittext.setSelection(edittext.getText().length());
                new AlertDialog.Builder(CloudGridAdapter.this.activity, R.style.AlertDialogStyle).setMessage(CloudGridAdapter.this.lgm.getTitles().getEnter_a_new_name()).setCancelable(false).setView(edittext).setPositiveButton(CloudGridAdapter.this.lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK the accounts are reloaded, and a new AccountDetails replaces the
                        // entry at this position. Only the three account kinds copy their cloud
                        // value; for any other kind, cloud keeps the default of the new object.
                        AccountsModel accounts = CloudGridAdapter.this.accountUtils.getAccounts();
                        AccountsModel.AccountDetails accountDetails = new AccountsModel.AccountDetails();
                        switch (cloud) {
                            case "dropbox":
                                accountDetails.cloud = "dropbox";
                                break;
                            case "google_drive":
                                accountDetails.cloud = "google_drive";
                                break;
                            case "ftp":
                                accountDetails.cloud = "ftp";
                                break;
                        }
                        // The typed name is saved as entered, even when empty. The login details
                        // come from the list reloaded at OK time, so the stored second value is
                        // kept.
                        accountDetails.account = Pair.create(edittext.getText().toString(), accounts.item.get(position).account.second);
                        accounts.item.set(position, accountDetails);
                        // The whole list is saved, and then notifyDataSetChanged reloads it so the
                        // grid shows the new name.
                        CloudGridAdapter.this.accountUtils.saveAccounts(accounts);
                        CloudGridAdapter.this.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton(CloudGridAdapter.this.lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        this.mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The account list is loaded when the delete button is tapped, and Yes removes the
                // tapped position from that loaded copy before saving it.
                final AccountUtils accountUtils = new AccountUtils(CloudGridAdapter.this.activity);
                final AccountsModel accountsModel = accountUtils.getAccounts();
                new AlertDialog.Builder(CloudGridAdapter.this.activity, R.style.AlertDialogStyle).setMessage(CloudGridAdapter.this.lgm.getTitles().getConfirm_delete()).setCancelable(false).setPositiveButton(CloudGridAdapter.this.lgm.getButtons().getYes(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        accountsModel.item.remove(position);
                        accountUtils.saveAccounts(accountsModel);
                        CloudGridAdapter.this.notifyDataSetChanged();
                        // After the list shrinks, the grid view is passed to the host's static
                        // setBlurViewHeight.
                        Push2TvMainActivity.setBlurViewHeight(CloudGridAdapter.this.activity.findViewById(R.id.cloud_grid));
                        dialog.dismiss();
                    }
                }).setNegativeButton(CloudGridAdapter.this.lgm.getButtons().getNo(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        this.mViewHolder.mainLayout.setOnLongClickListener(this);
        return convertView;
    }

    /**
     * Every notification also reloads the account list from AccountUtils, and the reload runs
     * after the base call.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.accounts = this.accountUtils.getAccounts().item;
    }

    /**
     * Each long press is forwarded with null views and 0 for position and id, so the listener
     * cannot tell which tile was pressed. Returning false reports the event as not consumed.
     */
    public boolean onLongClick(View v) {
        if (this.itemClickListener == null) {
            return false;
        }
        this.itemClickListener.onItemLongClick(null, null, 0, 0);
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * Plain holder for one tile's views, stored as the row view's tag.
     */
    static class ViewHolder {
        ImageView delete;
        ImageView edit;
        ImageView imageView;
        RelativeLayout mainLayout;
        TextView textView;

        ViewHolder() {
        }
    }
}
