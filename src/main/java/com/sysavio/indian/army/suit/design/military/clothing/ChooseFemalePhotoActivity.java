/*
 * Lets the user pick a gallery image or take a camera photo, crops it to a 5:6 ratio and passes
 * the resulting file path to the female layout screen. Tapping the image view opens a dialog whose
 * gallery and camera rows, like the continue button, are handled in onClick. When storage
 * permissions are missing they are requested first, and onRequestPermissionsResult then resumes
 * the chosen action. Picker, camera and cropper results all return through onActivityResult, which
 * updates the preview and mPath. A banner and an interstitial ad load on create, and the
 * interstitial, once ready, is shown before moving on.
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
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ChooseFemalePhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_PICK_PIC_ID = 9;
    public static final int REQUEST_TAKE_PICTURE_ID = 10;
    public static final int REQUEST_FRAME_ID = 11;

    ImageView ivSelectPhoto;
    /**
     * Set just before a permission request so that onRequestPermissionsResult knows whether the
     * camera (true) or the gallery (false) was asked for.
     */
    private boolean mCamera;
    /**
     * Handed on as the "image_path" extra; it stays null until a photo is picked or captured, and
     * while null the continue button does nothing but show a toast.
     */
    private String mPath;
    /**
     * Temp file the camera is told to write into; onActivityResult checks that it exists to tell
     * whether a photo was actually taken.
     */
    File photo;
    AdView mAdView;
    AlertDialog alertDialog;

    /**
     * Replaced by a newly created and loading ad in initializeLoad each time the user moves on.
     */
    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_your_photo);
        initializeAds();

        ivSelectPhoto = findViewById(R.id.ivSelectedPhoto);

        ivSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoDialog();
            }
        });
        // The activity itself handles this button and both dialog rows in onClick.
        findViewById(R.id.btnGoToFrames).setOnClickListener(this);
    }

    /**
     * Builds a new dialog on every call and keeps it in alertDialog so onClick can dismiss it
     * after either row is tapped.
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
                // With both storage permissions already held the camera starts via takePicture;
                // otherwise mCamera records the choice and cameraClick runs after a grant.
                if (DangerousPermissions.isRWPermissionsGranted(this)) {
                    takePicture();
                } else {
                    mCamera = true;
                    DangerousPermissions.requestRWPermission(this);
                }
                // The dialog is dismissed in both branches, whether or not a permission prompt
                // follows.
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
                // If the interstitial has loaded, navigation waits until the ad is closed;
                // otherwise it happens at once. Either way this activity finishes and a fresh
                // interstitial starts loading.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            //on below line create an intent to open next activity.
                            Intent i = new Intent(ChooseFemalePhotoActivity.this, Layout_indain_Army_Female.class);
                            i.putExtra("image_path", mPath);
                            startActivity(i);
                            //on below line finishing our activity.
                            finish();
                            initializeLoad();
                        }
                    });
                } else {
                    Intent intent = new Intent(this, Layout_indain_Army_Female.class);
                    intent.putExtra("image_path", mPath);
                    startActivity(intent);
                    finish();
                    initializeLoad();

                }

                break;

        }
    }

    private void galleryClick() {

        // Asks for an image from the shared external image collection; the chooser result returns
        // under REQUEST_PICK_PIC_ID.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Pick a picture"), REQUEST_PICK_PIC_ID);
    }

    /**
     * Starts the camera on the temp URI. The cropper starts in onActivityResult, once the camera
     * has written the photo.
     */
    private void takePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Creating and then deleting the file reserves a unique timestamped name but leaves no
            // file, so photo.exists() in onActivityResult is true only if the camera wrote to it.
            // Any storage exception ends here with a toast.
            photo = FileUtils.getInstance(this).createTempFile(DirType.CAMERA, "TEMP_", ".jpg");
            photo.delete();
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_LONG).show();
            return;
        }

        // The camera gets a content URI from this app's FileProvider authority rather than a raw
        // file path.
        Uri photoURI = FileProvider.getUriForFile(this, "com.sysavio.indian.army.suit.design.military.clothing.provider", photo);
        Picasso.with(this).load(photoURI).into(ivSelectPhoto);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(cameraIntent, REQUEST_TAKE_PICTURE_ID);
    }

    /**
     * Runs after a permission grant instead of takePicture; unlike it, this also sets the intent's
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

        // From Android 7.0 (N) the camera receives a FileProvider URI with read and write grant
        // flags; earlier versions get a plain file URI.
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
                // The cropper is locked to 5:6 width to height, so a 500 pixel wide crop is 600
                // pixels tall; its result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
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
        // A separate if, not an else-if, matched on the cropper's own request code. On RESULT_OK
        // the cropped image replaces both the preview and mPath; on cancel or error mPath keeps
        // the uncropped path.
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
     * Must run after setContentView because it looks up the banner in the layout; it also loads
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
        startActivity(new Intent(ChooseFemalePhotoActivity.this, Layout_Category_List.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case DangerousPermissions.CALLBACK_RW_PERMISSION: {
                // Only grantResults[0], the read permission result, decides whether the pending
                // camera or gallery action runs; a denial or an empty array shows a toast.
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
