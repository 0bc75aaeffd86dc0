/*
 * Lazily created singleton that builds folders and file paths for images. getDirectory maps a
 * DirType onto a subfolder of a fixed folder under the external storage root, creating it on
 * demand, and createTempFile places timestamped files there; saveBitmapToLocal writes PNGs through
 * it. When the singleton is first built it also creates folders under the app's internal files
 * directory. The application context from the first getInstance call is kept statically for those
 * internal paths.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static final String TEXT_DIR = "Text Dir";
    public static final String CAMERA_DIR = "Camera Dir";
    public static final String GALLERY_DIR = "Indian Army Suits Dir";
    public static final String NOMEDIA = ".nomedia";

    private static final String APP_DIR = "Indian Army Suits";
    public static final String TEMP_DIR = APP_DIR + "/" + ".TEMP";
    private static FileUtils instance;
    private static Context mContext;


    /**
     * Double-checked locking so that concurrent first calls create a single instance; later calls
     * ignore their context argument.
     */
    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (FileUtils.class) {
                if (instance == null) {
                    mContext = context.getApplicationContext();
                    instance = new FileUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new PNG's absolute path, or null if creating or writing the file throws.
     */
    public static String saveBitmapToLocal(DirType localType, Bitmap bmp, Context activity) {
        try {
            File imageFile = FileUtils.getInstance(activity).createTempFile(localType, "IMG_", ".png");
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return imageFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("path", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("path", e.getMessage());
        } catch (Exception e) {
            Log.e("path", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    public File createTempFile(DirType type, String prefix, String postfix) throws IOException {
        // For example, CAMERA with "TEMP_" and ".jpg" gives <parent>/Camera Dir/TEMP_<current
        // millis>.jpg; if that file already exists, createNewFile leaves it and it is returned as
        // is.
        File file = new File(getDirectory(type) + File.separator + prefix + System.currentTimeMillis() + postfix);
        file.createNewFile();
        return file;
    }

    public String getDirectory(DirType type) {
        File file = new File(getParentDirectory() + File.separator + getDirType(type));
        // The .nomedia marker, which keeps media scanners out, is added only for TEXT and only
        // when the folder is newly created.
        if (!file.exists()) {
            file.mkdirs();

            if (type == DirType.TEXT) {
                File nomedia = new File(file.getAbsolutePath() + File.separator + NOMEDIA);
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file.getAbsolutePath();
    }

    private String getDirType(DirType type) {
        if (type == DirType.CAMERA) {
            return CAMERA_DIR;
        } else if (type == DirType.TEXT) {
            // TEXT resolves to TEMP_DIR, a hidden folder nested under the app folder name; GALLERY
            // falls through to GALLERY_DIR.
            return TEMP_DIR;
        }
        return GALLERY_DIR;
    }

    public String getParentDirectory() {
        // A fixed folder at the external storage root, created if absent.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "NaturePhotoFrame");
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    public String getAppDirPath() {
        if (getLocalPath() != null)
            return getLocalPath() + APP_DIR + "/";
        return null;
    }

    private static String getLocalPath() {
        return mContext.getFilesDir().getAbsolutePath() + "/";
    }

    public boolean isSDCanWrite() {
        // True only when external storage is mounted and its root is both writable and readable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite() && Environment.getExternalStorageDirectory().canRead();
    }

    //init
    private FileUtils() {
        // The internal app folder and its .TEMP subfolder are created only when external storage
        // passes isSDCanWrite.
        if (isSDCanWrite()) {
            creatSDDir(APP_DIR);
            creatSDDir(TEMP_DIR);
        }
    }

    public File creatSDDir(String dirName) {
        // mkdirs also creates missing parents; its result is not checked, so dir is returned even
        // if creation failed.
        File dir = new File(getLocalPath() + dirName);
        dir.mkdirs();
        return dir;
    }
}
