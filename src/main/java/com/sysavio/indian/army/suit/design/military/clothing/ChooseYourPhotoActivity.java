/*
 * Lets the user take or pick a photo, crop it to 5:6 and hand the resulting file path to
 * MainActivity. Tapping the image view opens a gallery/camera dialog; its rows and the continue
 * button all go through onClick, which asks for storage permissions first when needed and leaves
 * onRequestPermissionsResult to resume the chosen action. Picker, camera and cropper results
 * return to onActivityResult, which refreshes the preview and mPath. Ads are set up in onCreate,
 * and a loaded interstitial is shown before the next screen opens.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ChooseYourPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_PICK_PIC_ID = 9;
    public static final int REQUEST_TAKE_PICTURE_ID = 10;
    public static final int REQUEST_FRAME_ID = 11;

    ImageView ivSelectPhoto;
    /**
     * Remembers which dialog row triggered the permission prompt: true for the camera, false for
     * the gallery, read back in onRequestPermissionsResult.
     */
    private boolean mCamera;
    /**
     * Sent to MainActivity as the "image_path" extra; stays null until a photo has been chosen or
     * captured, and while null the continue button only shows a toast.
     */
    private String mPath;
    /**
     * Target file for the camera; its existence after the camera returns signals a successful
     * capture.
     */
    File photo;
    AdView mAdView;
    AlertDialog alertDialog;

    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_your_photo);
        initializeAds();
        // The Mobile Ads SDK is initialized with the app id from resources between two
        // initializeAds calls; the second call loads the banner again and replaces the
        // interstitial with a new one.
        MobileAds.initialize(this, getString(R.string.app_id));

        initializeAds();

        ivSelectPhoto = findViewById(R.id.ivSelectedPhoto);

        ivSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog();
            }
        });
        findViewById(R.id.btnGoToFrames).setOnClickListener(this);
    }

    /**
     * A new dialog is built per tap; keeping it in alertDialog lets onClick close it.
     */
    public void showSelectPhotoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_image_view, null);
        dialogView.findViewById(R.id.llGallery).setOnClickListener(this);
        dialogView.findViewById(R.id.llCamera).setOnClickListener(this);
        dialog.setView(dialogView);
        alertDialog = dialog.create();
        alertDialog.setTitle("Select Image ");
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCamera:
                // If both storage permissions are held the camera starts via takePicture;
                // otherwise the request is sent and cameraClick runs after a grant.
                if (DangerousPermissions.isRWPermissionsGranted(this)) {
                    takePicture();
                } else {
                    mCamera = true;
                    DangerousPermissions.requestRWPermission(this);
                }
                // Dismissed whether or not permission was already held.
                alertDialog.dismiss();
                break;
            case R.id.llGallery:
                if (DangerousPermissions.isRWPermissionsGranted(this)) {
                    galleryClick();
                } else {
                    mCamera = false;
                    DangerousPermissions.requestRWPermission(this);
                }
                alertDialog.dismiss();
                break;
            case R.id.btnGoToFrames:
                if (mPath == null) {
                    Toast.makeText(this, "Please select photo", Toast.LENGTH_LONG).show();
                    return;
                }
                // When an interstitial is ready, MainActivity opens only after the ad is closed;
                // otherwise it opens immediately. Both paths finish this screen and start loading
                // a new interstitial.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            //on below line create an intent to open next activity.
                            Intent i = new Intent(ChooseYourPhotoActivity.this, MainActivity.class);
                            i.putExtra("image_path", mPath);
                            startActivity(i);
                            //on below line finishing our activity.
                            finish();
                            initializeLoad();
                        }
                    });
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("image_path", mPath);
                    startActivity(intent);
                    finish();
                    initializeLoad();

                }

                break;

        }
    }

    private void galleryClick() {

        // Picks from the shared external image collection; the result comes back with
        // REQUEST_PICK_PIC_ID.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Pick a picture"), REQUEST_PICK_PIC_ID);
    }

    /**
     * Launches the camera on the temp URI; the cropper starts once the camera has written the
     * photo.
     */
    private void takePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Deleting right after creation keeps the unique name but no file, so onActivityResult
            // can treat photo.exists() as proof the camera saved an image. A storage exception
            // shows a toast and aborts.
            photo = FileUtils.getInstance(this).createTempFile(DirType.CAMERA, "TEMP_", ".jpg");
            photo.delete();
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }

        // The camera receives a content URI from this app's FileProvider authority instead of a
        // file path.
        Uri photoURI = FileProvider.getUriForFile(this, "com.sysavio.indian.army.suit.design.military.clothing.provider", photo);
        Picasso.with(this).load(photoURI).into(ivSelectPhoto);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(cameraIntent, REQUEST_TAKE_PICTURE_ID);
    }

    /**
     * Runs after a permission grant instead of takePicture and, unlike it, also sets the intent's
     * data and type to the output URI.
     */
    private void cameraClick() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photo = FileUtils.getInstance(this).createTempFile(DirType.CAMERA, "TEMP_", ".jpg");
            photo.delete();
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }

        // From Android 7.0 (N) a FileProvider URI with read and write grants is passed; earlier
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(this, "com.sysavio.indian.army.suit.design.military.clothing.provider", photo);

            cameraIntent.setDataAndType(photoURI, "image/*");

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            cameraIntent.setDataAndType(Uri.fromFile(photo), "image/*");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        startActivityForResult(cameraIntent, REQUEST_TAKE_PICTURE_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PIC_ID && resultCode == RESULT_OK) {
            if (data != null) {
                Uri path = data.getData();
                // mPath is set from this path before cropping, so continuing works even if the
                // crop is cancelled.
                String selectedImagePath = ImageFilePath.getPath(this, path);
                Picasso.with(this).load(path).into(ivSelectPhoto);
                // The crop is fixed at 5:6 width to height, so a 250 pixel wide selection is 300
                // pixels high; the cropper answers under its own request code.
                CropImage.activity(path)
                        .setAspectRatio(5, 6)
                        .start(this);
                mPath = selectedImagePath;
            } else {
                Toast.makeText(this, "No Picture Selected", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_TAKE_PICTURE_ID && photo != null && photo.exists()) {
            Picasso.with(this).load(Uri.fromFile(photo)).into(ivSelectPhoto);
            mPath = photo.getAbsolutePath();
            CropImage.activity(Uri.fromFile(photo))
                    .setAspectRatio(5, 6)
                    .start(this);
        }
        // Checked independently of the branches above. A successful crop replaces the preview and
        // mPath with the cropped image; on cancel or error the uncropped path stays in mPath.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                String selectedImagePath = ImageFilePath.getPath(this, resultUri);

                Picasso.with(this).load(resultUri).into(ivSelectPhoto);
                mPath = selectedImagePath;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();

            }
        }
    }

    /**
     * Depends on setContentView having run, since it finds the banner in the layout; also loads
     * the first interstitial with the unit id from resources.
     */
    private void initializeAds() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId(getString(R.string.interstitial_key));

        //on below line we are creating a variable for ad request and building a request.
        AdRequest interstitialRequest = new AdRequest.Builder().build();

        //on below line we are loading the ad by our ad request.
        interstitial.loadAd(interstitialRequest);

    }

    /**
     * A shown interstitial is not reused; a new object is created and a new ad requested for it.
     */
    private void initializeLoad() {
        //on below line initializing our interstitial ad.
        interstitial = new InterstitialAd(this);

        //on below line setting ad unit id for our interstitial ad.
        interstitial.setAdUnitId(getString(R.string.interstitial_key));

        //on below line we are creating a variable for ad request and building a request.
        AdRequest interstitialRequest = new AdRequest.Builder().build();

        //on below line we are loading the ad by our ad request.
        interstitial.loadAd(interstitialRequest);

    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause, resumed after the superclass resume,
        // and destroyed in onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, then the category list is started
        // explicitly.
        super.onBackPressed();
        startActivity(new Intent(ChooseYourPhotoActivity.this, Layout_Category_List.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case DangerousPermissions.CALLBACK_RW_PERMISSION: {
                // Only grantResults[0], the read permission result, decides whether the pending
                // action runs; a denial or an empty array shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mCamera) {
                        cameraClick();
                    } else {
                        galleryClick();
                    }
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
