package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrenex.dorrenex.DorrenexApplication;

/**
 * File helpers for content picked from other apps.
 */
public class FilesManager {
    private static final String TAG = FilesManager.class.getSimpleName();

    /**
     * Turns a picked image's URI into a file path: a file:// URI gives its own path, a content://
     * URI the MediaStore DATA column of its row. Returns null when the URI names no readable row.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = DorrenexApplication.getContext().getContentResolver()
                    .query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Cannot resolve path of " + contentUri + ": " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
