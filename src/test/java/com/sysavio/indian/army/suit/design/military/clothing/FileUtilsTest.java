/*
 * Single test of the folder layout FileUtils gives: it resets the singleton by reflection and
 * mounts external storage. It then checks the external CAMERA, GALLERY and TEXT folders, the
 * .nomedia marker in TEXT only, temp-file naming and location, and the app dir and named folders
 * under the internal files dir.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's folders on external storage and in the internal files dir.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void foldersTempNamesAndInternalDirs() throws Exception {
        // A fresh process on a device with mounted storage: the singleton keeps the first context.
        Field instance = FileUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Cleared so getInstance below builds a new instance with this test's context and storage
        // state.
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // Storage is mounted before the first getInstance call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils files = FileUtils.getInstance(app);

        File root = new File(Environment.getExternalStorageDirectory(), "NaturePhotoFrame");
        assertEquals(new File(root, "Camera Dir").getAbsolutePath(), files.getDirectory(DirType.CAMERA));
        assertEquals(new File(root, "Indian Army Suits Dir").getAbsolutePath(), files.getDirectory(DirType.GALLERY));
        assertEquals(new File(root, "Indian Army Suits/.TEMP").getAbsolutePath(), files.getDirectory(DirType.TEXT));
        // Only the hidden TEXT folder gets a .nomedia file, which keeps media scanners out of it;
        // Camera Dir gets none.
        assertTrue(new File(root, "Indian Army Suits/.TEMP/.nomedia").isFile());
        assertFalse(new File(root, "Camera Dir/.nomedia").exists());

        // createTempFile makes the file on disk, not just a name, and its digits sit between the
        // given prefix and suffix.
        File temp = files.createTempFile(DirType.CAMERA, "TEMP_", ".jpg");
        assertTrue(temp.isFile());
        assertEquals(new File(root, "Camera Dir"), temp.getParentFile());
        assertTrue(temp.getName(), temp.getName().matches("TEMP_\\d+\\.jpg"));

        // Unlike getDirectory's results, the app dir path ends with a slash.
        String appDir = app.getFilesDir().getAbsolutePath() + "/Indian Army Suits/";
        assertEquals(appDir, files.getAppDirPath());
        // The internal app dir already holds its own .TEMP folder.
        assertTrue(new File(appDir, ".TEMP").isDirectory());
        assertTrue(files.creatSDDir("Fonts").isDirectory());
        // creatSDDir resolves against the internal files dir, and calling it again for an existing
        // folder returns the same File.
        assertEquals(new File(app.getFilesDir(), "Fonts"), files.creatSDDir("Fonts"));
    }
}
