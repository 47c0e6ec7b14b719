package my.altetia.altetia.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.ViewPagerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.PermissionManager;
import my.altetia.altetia.utils.PickPhotoUtils;
import my.altetia.altetia.utils.Utils;

// class DisplayPhotoActivity which extends appcompatactivity and implements view.onclicklistener
public class DisplayPhotoActivity extends AppCompatActivity implements View.OnClickListener {
  // declaration of variables
  private Toolbar toolbar;
  private ImageView toolbarBack;
  private ImageView toolbarIcon;
  private EditText inputChatMsg;
  private ImageView btnSendChat;
  private ImageButton btnAttacth;
  private ImageButton btnPickPhoto;
  private ImageButton btnTakePhoto;
  private ViewPager2 viewPager2;
  private ViewPagerAdapter pagerAdapter;
  private FrameLayout toolbarLayout;
  private TimeLineApiModel.LangModel labels;
  /**
   * Index of the current page; onPageSelected saves the caption of this page before overwriting it
   * with the new position.
   */
  private int page;
  private boolean viewOnly;
  private boolean fromCamera;
  private long chatId;
  private LinearLayout inputLayout;
  private List<ImageAttachment> imgAttachmentList = new ArrayList<>();
  private List<ChatAppMsgDTO> chatModelList = new ArrayList<>();
  /**
   * True between removing an image and restoring the caption. While set, page changes skip the
   * caption save because the old page index may now be past the end of the list.
   */
  private boolean haveRemovedImg;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set the layout activity_display_photo
    setContentView(R.layout.activity_display_photo);

    // labels from the data holder
    labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

    // extras passed with the intent
    Bundle bundle = getIntent().getExtras();

    // if extras not null read viewOnly, fromCamera and chatId from them
    if (bundle != null){
      viewOnly = bundle.getBoolean("viewOnly", false);
      fromCamera = bundle.getBoolean("fromCamera", false);
      // Defaults to 0 when absent, so the view-only loop below then looks for a message id of 0.
      chatId = bundle.getLong("chatId");
    }

    // initializing toolbarlayout
    toolbarLayout = findViewById(R.id.share_toolbar);
    // half the display width and 56dp high
    toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getDisplayWidth(this) / 2,
        (int) Utils.convertDpToPixel(56, this)));

    // finding layout references by their id
    toolbar = findViewById(R.id.toolbar);
    // transparent toolbar background
    toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    toolbarBack = findViewById(R.id.toolbar_back);
    toolbarIcon = findViewById(R.id.toolbar_icon);
    // making toolbar icon gone
    toolbarIcon.setVisibility(View.GONE);


    inputLayout = findViewById(R.id.chat_input_ly);
    inputChatMsg = findViewById(R.id.chat_input_msg);
    btnSendChat = findViewById(R.id.chat_send_msg);
    btnAttacth = findViewById(R.id.btn_attach);
    btnPickPhoto = findViewById(R.id.btn_pick_photo);
    btnTakePhoto = findViewById(R.id.btn_take_photo);
    viewPager2 = findViewById(R.id.viewpager_2);

    // in view only mode show the chat images
    if (viewOnly) {
      // getting chat img list from dataholder
      chatModelList = Core.getInstance().getDataHolder().getChatImgList();
      // start on the page of the message with the given chat id
      for (int i = 0; i < chatModelList.size(); i++) {
        // If no message matches, page stays 0 and the pager opens on the first image.
        if (chatModelList.get(i).getMsgId() == chatId) {
          page = i;
          break;
        }
      }
      // View-only mode pages through chat messages; otherwise it pages through the pending
      // attachments, which are the only items captions are stored on.
      pagerAdapter =
          new ViewPagerAdapter(this, chatModelList, false, true);
    } else {
      // imgattachmentlist is held by dataholder
      imgAttachmentList = Core.getInstance().getDataHolder().getImgAttachment();
      pagerAdapter = new ViewPagerAdapter(this, imgAttachmentList, false);
    }

    // pageradapter is adapter used to update view pager pages
    viewPager2.setAdapter(pagerAdapter);
    // and adding callback
    viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        // In view-only mode the input is hidden and there are no captions, so only page is
        // tracked.
        if (!viewOnly) {
          // if haveRemovedImg is false then setcaption
          if (!haveRemovedImg) {
            // save the caption of the old page and show the one of the new page
            setCaption(false, page, position);
          }
        }
        // Updated after setCaption so the save above still targets the page being left.
        page = position;
      }
    });

    // false jumps straight to the page without scrolling through the earlier ones.
    viewPager2.setCurrentItem(page, false);

    // adding onclicklistener to back button, pickphoto, takephoto and btnsendchat
    toolbarBack.setOnClickListener(this);
    btnPickPhoto.setOnClickListener(this);
    btnTakePhoto.setOnClickListener(this);
    btnSendChat.setOnClickListener(this);

    setupUI();
  }

  private void setupUI() {
    // if view only make inputlayout gone
    if (viewOnly) {
      inputLayout.setVisibility(View.GONE);
    } else {
      btnSendChat.setVisibility(View.VISIBLE);
      // if from camera show take photo, else pick photo
      if (fromCamera) {
        btnTakePhoto.setVisibility(View.VISIBLE);
        btnPickPhoto.setVisibility(View.GONE);
      } else {
        btnTakePhoto.setVisibility(View.GONE);
        btnPickPhoto.setVisibility(View.VISIBLE);
      }
      btnAttacth.setVisibility(View.GONE);
    }
    // the caption input is editable
    inputChatMsg.setEnabled(true);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.chat_send_msg) {
      if (Utils.haveNetworkConnection(this)) {
        sendImgMsg();
      } else {
        // no internet, do not send
        Snackbar.make(findViewById(android.R.id.content), labels.getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT).show();
      }
    } else if (v.getId() == R.id.btn_pick_photo) {
      pickPhoto();
    } else if (v.getId() == R.id.btn_take_photo) {
      openCamera();
    } else if (v.getId() == R.id.toolbar_back) {
      onBackPressed();
    }
  }

  // open the camera, or ask for the camera permission
  private void openCamera() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      Intent intent = new Intent(this, CameraActivity.class);
      // 1003 is matched in onActivityResult together with the gallery code 1001.
      startActivityForResult(intent, 1003);
    } else {
      // 300 is matched in onRequestPermissionsResult, which calls openCamera again once the
      // permission is granted.
      PermissionManager.requestPermission(this, Manifest.permission.CAMERA, 300);
    }
  }

  // load the device images and open the gallery, or ask for the read permission
  private void pickPhoto() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      PickPhotoUtils pickPhotoUtils = new PickPhotoUtils();
      List<ImageAttachment> imageAttachmentList = pickPhotoUtils.getAllShownImagesPath(this);
      // If the device has no images, nothing opens and no message is shown.
      if (imageAttachmentList.size() > 0) {
        Core.getInstance().getDataHolder().setImgGalleryList(imageAttachmentList);
        goToGallery();
      }
    } else {
      // 100 is matched in onRequestPermissionsResult, which calls pickPhoto again once the
      // permission is granted.
      PermissionManager.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 100);
    }
  }

  // launch gallery
  private void goToGallery() {
    Intent intent = new Intent(this, GalleryActivity.class);
    startActivityForResult(intent, 1001);
  }


  private void sendImgMsg() {
    // save the caption of the current page
    setCaption(true, page, 0);

    Intent data = new Intent();
    // Result code 1 is not Activity.RESULT_OK (-1), so the caller has to test for 1. The intent
    // carries nothing: captions live on the ImageAttachment objects.
    setResult(1, data);

    finish();
  }

  /**
   * page, and position when saveOnly is false, must be valid indexes into imgAttachmentList. This
   * is only reached outside view-only mode, where that list backs the pager.
   */
  private void setCaption(boolean saveOnly, int page, int position) {
    String captionStr = inputChatMsg.getText().toString();

    // store the caption on the attachment of the given page
    imgAttachmentList.get(page).setCaption(captionStr);

    // if not saved only set for new page
    if (!saveOnly) {
      inputChatMsg.setText(imgAttachmentList.get(position).getCaption());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // if request code is gallery or camera
    if (requestCode == 1001 || requestCode == 1003) {
      if (resultCode == Activity.RESULT_OK) {
        // getting imgattachment list from dataholder
        List<ImageAttachment> imgAttachmentLst = Core.getInstance().getDataHolder().getImgAttachment();

        // replace the current attachments when both lists have items
        if (imgAttachmentList.size() > 0 && imgAttachmentLst.size() > 0) {
          // The new items are copied into the list object that was handed to the pager adapter,
          // not assigned to the field.
          imgAttachmentList.clear();
          imgAttachmentList.addAll(imgAttachmentLst);
          pagerAdapter.notifyDataSetChanged();
        }
      } else if (resultCode == 2) {
        // Result code 2 comes from GalleryActivity when the user chose the camera instead of an
        // image.
        openCamera();
      }
    }
  }

  @Override
  public void onBackPressed() {
    int orientation = getResources().getConfiguration().orientation;
    // in view only landscape mode turn to portrait first, then go back after a delay
    if (viewOnly && orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Portrait is forced first. The delayed call re-runs this method, which reaches
      // super.onBackPressed only once the orientation is no longer landscape.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      Handler handler = new Handler(Looper.myLooper());
      handler.postDelayed(this::onBackPressed, 500);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Utils.hideKeyboard(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 100:
        // read storage permission
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          pickPhoto();
        } else {
          // access to image denied
          Snackbar.make(findViewById(android.R.id.content), R.string.permission_read_denied, Snackbar.LENGTH_SHORT).show();
        }
        break;
      case 300:
        // if camera permission access gained
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          openCamera();
        } else {
          // if camera permission denied
          Snackbar.make(findViewById(android.R.id.content), R.string.permission_camera_denied, Snackbar.LENGTH_SHORT).show();
        }
        break;
    }
  }


  @Override
  protected void onStart() {
    super.onStart();
    Handler handler = new Handler(Looper.myLooper());
    // Undoes the portrait lock set in onBackPressed and lets the user rotate again, 500 ms after
    // the screen starts.
    handler.postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER), 500);
  }


  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // if new configuration is landscape mode go fullscreen
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Keeps the pages' layout in step with the fullscreen window flag above.
      pagerAdapter.setLandscape(true);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      pagerAdapter.setLandscape(false);
    }
  }

  /**
   * page must be a valid index into imgAttachmentList.
   */
  public void removeUnselectImg(int page) {
    // remove the image and show the caption of the page that is now current
    haveRemovedImg = true;
    imgAttachmentList.remove(page);
    pagerAdapter.notifyDataSetChanged();
    if (pagerAdapter.getItemCount() > 0) {
      // Posted so the current item is read after ViewPager2 has handled the data change.
      viewPager2.post(() -> {
        int pos = viewPager2.getCurrentItem();
        try {
          String captionCur = imgAttachmentList.get(pos).getCaption();
          inputChatMsg.setText(captionCur);
          // Page changes may save captions again only after the current page's caption is shown.
          haveRemovedImg = false;
        } catch (IndexOutOfBoundsException e) {
          // The current item no longer points into the list, so the screen is left.
          onBackPressed();
        }
      });
    } else {
      // The last image was removed, so there is nothing left to caption or send.
      onBackPressed();
    }
  }
}
