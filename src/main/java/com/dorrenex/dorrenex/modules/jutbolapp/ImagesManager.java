/*
 * Image helpers: resizeAndCompress decodes a file at a power-of-two downsample, lowers JPEG
 * quality until the result is under 700 KB and writes it to the cache directory. addBorder pads a
 * bitmap, and clearDiskCache empties Glide's disk cache.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dorrenex.dorrenex.DorrenexApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImagesManager {

    /** Deletes Glide's cache in the disk */
    public static void clearDiskCache() {
        // Glide requires clearDiskCache to run off the main thread, hence the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(DorrenexApplication.getContext()).clearDiskCache();
            }
        }).start();
    }

    public static String resizeAndCompress(Context context,
                                           String imagePath, String fileName,
                                           int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode fills only outWidth and outHeight, so the sample size is chosen before any
        // full bitmap is allocated.
        options.inJustDecodeBounds = true;

        // Read only the image bounds
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
        if(bmp == null) {
            return null;
        }

        // Compress bitmap
        int quality = 100;
        do {
            ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
            Log.d("compressBitmap", "Quality: " + quality);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, imgStream);

            byte[] img = imgStream.toByteArray();
            int size = img.length;
            // Quality drops before the size check, so the saved file uses five below the level
            // that passed. For example, 100 gives 900 KB, 95 gives 650 KB and stops, and 90 is
            // written.
            quality -= 5;
            Log.d("compressBitmap", "Size: " + (size/1024) + " kb");

            if (size < 700 * 1024) {
                break;
            }
        } while (true);

        // Save bitmap to disk
        try {
            Log.d("compressBitmap", "cacheDir: " + context.getCacheDir());
            // The cache directory and fileName are joined with no separator, so fileName needs a
            // leading slash to land inside it. The path is returned even if saving failed.
            FileOutputStream fileOutputStream =
                    new FileOutputStream(context.getCacheDir() + fileName);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception error) {
            Log.e("compressBitmap", "Error on saving file");
        }

        return context.getCacheDir() + fileName;
    }

    /**
     * For 4000x3000 with a 1000x1000 limit, the halves are 2000 and 1500. At 1 both exceed 1000,
     * so it doubles to 2; then 1000 is not above 1000, giving 2 and a 2000x1500 decode. Images
     * within the limit get 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("MemoryInformation", "image height: " + height + "---image width: " + width);
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("MemoryInformation", "inSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    public static Bitmap addBorder(Bitmap bmp, int borderColor, int borderSize) {
        // Each side grows by twice the border, e.g. 100x80 with border 4 gives 108x88. The source
        // is drawn inset by the border over the filled color and is not modified.
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(borderColor);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }
}
