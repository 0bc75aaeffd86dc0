/*
 * Robolectric tests that drive the two choose screens through their flows: the select-image dialog
 * opened from the photo view, a gallery pick served by a fake media provider, a camera capture
 * into a FileProvider Uri, a crop by CropImageActivity, storage permission answers, and the
 * hand-off of the final path to the frames screens. Static helpers build PNGs, replay taps, run
 * crops and answer permission requests; FramesTest reuses png and assertShown. Picasso loads on
 * its own thread, so image checks poll with assertShown instead of asserting at once. freshProcess
 * clears FileProvider's static cache before each test.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The choose screens: select-image dialog, gallery, camera, crop, permissions, go to frames,
 * back and ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoTest {

    /**
     * Same order as the screens request them; answerStorage compares with assertArrayEquals, so
     * order matters.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stands for the gallery's media provider: lists a file in the DATA column and serves it.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Keyed by the full Uri; query and openFile see only what a test put here, under the
         * "media" authority given to setupContentProvider.
         */
        final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always returns a cursor with the DATA column, empty for an unknown Uri, so
            // ImageFilePath.getPath finds no row and returns null rather than failing on a missing
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) {
                cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Lets openInputStream on a content Uri read the real file, which is how
            // CropImageActivity reads a picked image; a text file listed here still opens, and
            // only decoding fails.
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A fresh TYPE_INT_RGB image has all pixels at zero, so this writes an all-black PNG of the
     * given size, making parent folders first; tests tell images apart by their sizes.
     */
    static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Waits for Picasso, which loads on its own thread, to show a bitmap of the given width.
     */
    static void assertShown(ImageView view, int width) throws Exception {
        // Up to 200 rounds, each advancing the main looper by 250 ms of fake time and sleeping 10
        // ms of real time so Picasso's worker can finish and post; about 2 s of real time at
        // worst.
        for (int i = 0; i < 200; i++) {
            Drawable d = view.getDrawable();
            // Matching on width tells a new image from the one already shown, e.g. 400 before the
            // crop and 250 after it.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + view.getDrawable());
    }

    static void grantStorage() {
        // Granted on the application's shadow, which the screens' permission checks read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static void tapRow(Activity screen, int row) {
        screen.findViewById(R.id.ivSelectedPhoto).performClick();
        // Runs the posted dialog show so getLatestDialog returns this screen's dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    static Intent goToFrames(Activity screen) {
        // Earlier starts are cleared, so a null result means this click started nothing.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.btnGoToFrames).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Runs the screen's crop request on the given image and hands the cropper's result back.
     */
    static void crop(Activity screen, IntentForResult request, Uri image, int resultCode) {
        // Built from the screen's own crop request, keeping its aspect extras, but with the given
        // Uri as data, so a test can crop a different image from the one requested.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(request.intent).setData(image)).setup().get();
        // CropImageActivity finishes inside onCreate, so its result is set by the time setup
        // returns.
        assertTrue(cropper.isFinishing());
        assertEquals(resultCode, shadowOf(cropper).getResultCode());
        // The result is delivered under the original request intent, which is how Robolectric
        // matches it to the pending request code.
        shadowOf(screen).receiveResult(request.intent, resultCode, shadowOf(cropper).getResultIntent());
    }

    @Before
    public void freshProcess() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own storage dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Without clearing, a provider built in an earlier test could map Uris onto that test's
        // storage paths; a renamed field fails here with NoSuchFieldException.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void photoTapShowsSelectImageDialog() {
        // Only the male screen is checked here; CategoryListTest shows the female one's photo
        // view.
        Activity screen = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup().get();
        screen.findViewById(R.id.ivSelectedPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // The trailing space is part of the expected title.
        assertEquals("Select Image ", title.getText().toString());
        assertTrue(dialog.findViewById(R.id.llGallery).isShown());
        assertTrue(dialog.findViewById(R.id.llCamera).isShown());
    }

    @Test
    public void galleryPickIsShownAndCroppedToFiveBySix() throws Exception {
        // Granted up front so no permission request comes before the chooser.
        grantStorage();
        Activity screen = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup().get();
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        File dir = Environment.getExternalStorageDirectory();
        // Uri 7 is a real 400 by 300 PNG; Uri 8 is a text file that can't be decoded as an image.
        Uri pickedUri = Uri.parse("content://media/external/images/media/7");
        File picked = png(new File(dir, "DCIM/picked.png"), 400, 300);
        media.files.put(pickedUri, picked);
        Uri brokenUri = Uri.parse("content://media/external/images/media/8");
        File broken = new File(dir, "DCIM/broken.png");
        new FileWriter(broken).append("not an image").close();
        media.files.put(brokenUri, broken);

        tapRow(screen, R.id.llGallery);
        IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseYourPhotoActivity.REQUEST_PICK_PIC_ID, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's result carries the picked content Uri as its data, as a gallery app would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(pickedUri));
        ImageView photo = screen.findViewById(R.id.ivSelectedPhoto);
        // The picked image is shown at full size, 400 wide, before any crop.
        assertShown(photo, 400);
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // The crop is asked for on the content Uri itself, not on the path looked up through the
        // provider.
        assertEquals(pickedUri, request.intent.getData());

        // An image that can't be read gives the error result and leaves the picked path.
        crop(screen, request, brokenUri, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        assertEquals(picked.getAbsolutePath(), goToFrames(screen).getStringExtra("image_path"));

        // Cropping 400 by 300 to 5:6 gives width = min(400, 300*5/6 = 250) = 250 and height =
        // 250*6/5 = 300, checked below on the saved file.
        crop(screen, request, pickedUri, Activity.RESULT_OK);
        assertShown(photo, 250);
        // The frames screen gets the cropped file's path, not the originally picked one.
        Intent frames = goToFrames(screen);
        assertEquals(MainActivity.class.getName(), frames.getComponent().getClassName());
        BufferedImage image = ImageIO.read(new File(frames.getStringExtra("image_path")));
        assertEquals(250, image.getWidth());
        assertEquals(300, image.getHeight());
        // Going to frames finishes the choose screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void getPathReadsFileAndContentUris() {
        // Covers all four outcomes: a listed content row, an unlisted content Uri with an empty
        // cursor, a file Uri, and another scheme.
        Context app = RuntimeEnvironment.getApplication();
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri listed = Uri.parse("content://media/external/images/media/7");
        media.files.put(listed, new File("/storage/DCIM/a.png"));
        assertEquals("/storage/DCIM/a.png", ImageFilePath.getPath(app, listed));
        assertNull(ImageFilePath.getPath(app, Uri.parse("content://media/external/images/media/9")));
        assertEquals("/storage/DCIM/b.png", ImageFilePath.getPath(app, Uri.parse("file:///storage/DCIM/b.png")));
        // An https Uri matches neither scheme and returns null without any query.
        assertNull(ImageFilePath.getPath(app, Uri.parse("https://example.org/c.png")));
    }

    @Test
    public void cameraPhotoIsCroppedAfterCapture() throws Exception {
        grantStorage();
        // The camera starts alone; the cropper waits for its photo.
        Activity male = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup().get();
        tapRow(male, R.id.llCamera);
        assertEquals(ChooseYourPhotoActivity.REQUEST_TAKE_PICTURE_ID, shadowOf(male).getNextStartedActivityForResult().requestCode);
        // No second start shows the cropper isn't started alongside the camera.
        assertNull(shadowOf(male).getNextStartedActivityForResult());

        // The female screen repeats the camera flow and is the one checked in depth.
        Activity screen = Robolectric.buildActivity(ChooseFemalePhotoActivity.class).setup().get();
        tapRow(screen, R.id.llCamera);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(ChooseFemalePhotoActivity.REQUEST_TAKE_PICTURE_ID, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's FileProvider Uri, not a file Uri.
        assertEquals("com.sysavio.indian.army.suit.design.military.clothing.provider", output.getAuthority());
        String name = output.getLastPathSegment();
        assertTrue(name, name.matches("TEMP_\\d+\\.jpg"));
        File photo = new File(Environment.getExternalStorageDirectory(), "NaturePhotoFrame/Camera Dir/" + name);
        // The file must not exist yet, so the results below can tell a real capture from an early
        // one.
        assertFalse(photo.exists());

        // A result before the camera has written the file is not taken.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // null means the button started nothing, so the cancelled result left the screen without a
        // photo.
        assertNull(goToFrames(screen));
        // The camera's write is faked by creating a 200 by 144 PNG before the OK result, which
        // carries no data intent.
        png(photo, 200, 144);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView view = screen.findViewById(R.id.ivSelectedPhoto);
        assertShown(view, 200);
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // The crop starts on a file Uri for the captured file, not on the FileProvider Uri given
        // to the camera.
        assertEquals(Uri.fromFile(photo), request.intent.getData());
        crop(screen, request, request.intent.getData(), Activity.RESULT_OK);
        // 200 by 144 at 5:6 gives width = min(200, 144*5/6 = 120) = 120 and height = 120*6/5 =
        // 144.
        assertShown(view, 120);
        Intent frames = goToFrames(screen);
        assertEquals(Layout_indain_Army_Female.class.getName(), frames.getComponent().getClassName());
        assertEquals(120, ImageIO.read(new File(frames.getStringExtra("image_path"))).getWidth());
        assertTrue(screen.isFinishing());
    }

    /**
     * Answers the screen's pending storage request as the permission screen does.
     */
    static void answerStorage(Activity screen, int result) {
        // Robolectric routes requestPermissions through a started activity with
        // ACTION_REQUEST_PERMISSIONS, so the answer is a result for that intent.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(DangerousPermissions.CALLBACK_RW_PERMISSION, request.requestCode);
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is applied for real, so the screen's later permission check agrees with the
            // callback.
            grantStorage();
        }
        // The platform's permission-result extras, which Activity turns into
        // onRequestPermissionsResult with one result per requested permission.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void storagePermissionIsAskedThenRetried() {
        // Storage isn't granted here, so the camera row first asks for it.
        Activity screen = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup().get();
        tapRow(screen, R.id.llCamera);
        answerStorage(screen, PackageManager.PERMISSION_GRANTED);
        // After the grant the camera starts with no second tap.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseYourPhotoActivity.REQUEST_TAKE_PICTURE_ID, camera.requestCode);
        assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));

        // Revoked again so the gallery row has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        tapRow(screen, R.id.llGallery);
        answerStorage(screen, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        // A denial starts nothing; the next tap asks again instead of keeping the denial.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        tapRow(screen, R.id.llGallery);
        answerStorage(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(ChooseYourPhotoActivity.REQUEST_PICK_PIC_ID, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void goToFramesWithoutPhotoAsksForOne() {
        Activity screen = Robolectric.buildActivity(ChooseFemalePhotoActivity.class).setup().get();
        // Without a photo the button starts nothing, shows a toast and leaves the screen open.
        assertNull(goToFrames(screen));
        assertEquals("Please select photo", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backOpensCategoryList() {
        Activity screen = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup().get();
        // Back starts the category list anew, since the list finished itself when this screen
        // opened.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Layout_Category_List.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsFailToLoadAndTheScreenGoesOn() {
        ActivityController<ChooseYourPhotoActivity> controller = Robolectric.buildActivity(ChooseYourPhotoActivity.class).setup();
        AdView banner = controller.get().findViewById(R.id.adView);
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.getAdUnitId());
        assertEquals(AdSize.BANNER, banner.getAdSize());
        // Pausing and resuming runs the screen's ad lifecycle hooks; the 5 s idle lets any failed
        // load's callbacks run before checking that the screen still answers taps.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.get().findViewById(R.id.ivSelectedPhoto).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Full teardown, so a throw from the banner on stop or destroy fails the test.
        controller.pause().stop().destroy();
    }
}
