package my.altetia.altetia.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.GalleryAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.utils.PermissionManager;

// class GalleryActivity that extends CoreActivity
public class GalleryActivity extends CoreActivity {

  // declaration of variables
  private static final int LIMIT_SELECT_IMAGE = 1;

  private TextView txtDesc;
  private ImageButton btnActionGallery;
  private RecyclerView recyclerView;
  private GalleryAdapter adapter;
  List<ImageAttachment> imgGalleryList = new ArrayList<>();
  /**
   * Mirrors imgAttachmentList.size() as of the last updateDescUI call.
   */
  private int sizeSelected;
  List<ImageAttachment> imgAttachmentList = new ArrayList<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set the layout activity_gallery
    setContentView(R.layout.activity_gallery);

    // finding layout references by their id
    txtDesc = findViewById(R.id.txt_desc);

    btnActionGallery = findViewById(R.id.btn_action_gallery);

    // initializing recycler view
    recyclerView = findViewById(R.id.recycler_view_gallery);
    // The grid's size does not depend on its contents, so item changes skip a full relayout.
    recyclerView.setHasFixedSize(true);

    // vertical grid with 3 columns
    GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL,
        false);
    recyclerView.setLayoutManager(layoutManager);

    // imggallerylist from the dataholder
    imgGalleryList = Core.getInstance().getDataHolder().getImgGalleryList();

    // gallery adapter with the context and the image list
    adapter = new GalleryAdapter(this, imgGalleryList);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

    // toggle the selection of the clicked image
    adapter.setListener(position -> {
      // position indexes imgGalleryList, the list the adapter was built on.
      ImageAttachment image = imgGalleryList.get(position);

      if (image.isSelected()) {
        image.setSelected(false);

        // remove the attachment with the same uri
        for (int i = 0, size = imgAttachmentList.size(); i < size; i++) {
          // == compares Uri references. A match relies on getUri() returning the same object that
          // was stored when the image was selected.
          if (imgAttachmentList.get(i).getUri() == image.getUri()) {
            imgAttachmentList.remove(i);
            break;
          }
        }

        adapter.notifyDataSetChanged();
        updateDescUI();
      } else {
        // Once the limit is reached, taps on unselected images are ignored.
        if (imgAttachmentList.size() < LIMIT_SELECT_IMAGE) {
          image.setSelected(true);
          // new attachment with an empty caption
          imgAttachmentList.add(new ImageAttachment(image.getUri(), "", null));
          adapter.notifyDataSetChanged();
          updateDescUI();
        }
      }
    });

    // One button with two roles: "next" with a selection, camera without one. updateDescUI swaps
    // its icon to match.
    btnActionGallery.setOnClickListener(v -> {
      // if an image is selected
      if (imgAttachmentList.size() > 0) {
        // hand the selection over through the dataholder
        Core.getInstance().getDataHolder().setImgAttachment(imgAttachmentList);
        // DisplayPhotoActivity reads the selection from the data holder when it gets RESULT_OK for
        // request 1001.
        setResult(Activity.RESULT_OK, new Intent());

        finish();
      } else {
        openCamera();
      }
    });

    // tool bar
    altetia.setVisibility(View.GONE);
    getToolbar().setBackgroundColor(getResources().getColor(R.color.White));
    setTitle("Gallery");
    setTitleTextColor(R.color.Black);
    backButton.setImageResource(R.drawable.ic_back);
  }

  private void openCamera() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED) {
      // result 2 tells the caller to open the camera
      setResult(2, new Intent());

      // DisplayPhotoActivity answers result code 2 by opening its own camera flow.
      finish();
    } else {
      // ask for the camera permission
      PermissionManager.requestPermission(this, Manifest.permission.CAMERA, 300);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case 300:
        // if camera access is granted open the camera
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Calling openCamera again now takes the granted branch and returns result 2.
          openCamera();

          // if camera access denied
        } else {
          Snackbar.make(findViewById(android.R.id.content), R.string.permission_camera_denied,
              Snackbar.LENGTH_SHORT).show();
        }
        break;
    }
  }

  // update the description and the action button for the current selection
  private void updateDescUI() {
    sizeSelected = imgAttachmentList.size();
    if (sizeSelected > 0) {
      btnActionGallery.setImageResource(R.drawable.ic_next);
      if (sizeSelected == LIMIT_SELECT_IMAGE) {
        txtDesc.setText(getString(R.string.img_selected_exceed_max));
        // With a limit of 1, the first selection immediately hands the image over and finishes
        // this screen, with no separate confirm tap.
        btnActionGallery.callOnClick();
      } else {
        txtDesc.setText(getString(R.string.img_selected, sizeSelected));
      }
    } else {
      btnActionGallery.setImageResource(R.drawable.ic_camera);
      // No selection left: the button opens the camera again and the limit hint is shown.
      txtDesc.setText(R.string.the_limit_is_1_photo);
    }
  }
}
