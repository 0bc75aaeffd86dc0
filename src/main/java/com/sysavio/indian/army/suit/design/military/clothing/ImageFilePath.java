/*
 * Maps an image Uri to a path with one stateless static call: a file Uri yields its path part,
 * while a content Uri costs one provider query whose cursor is closed in every case, including on
 * throw or early return.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked or cropped image's Uri into a file path.
 */
public class ImageFilePath {

    /**
     * A file Uri gives its path; a content Uri gives the DATA column its provider lists for it;
     * anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        // equalsIgnoreCase matches "FILE" or "file" alike, and a Uri with no scheme fails both
        // checks and ends in null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor, as for media/9 in ChoosePhotoTest, falls through to null; a
                    // provider without the DATA column makes getColumnIndexOrThrow throw.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
