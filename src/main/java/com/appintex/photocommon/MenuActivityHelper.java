/*
 * Keeps cropped images as JPEG files in a "crop" folder under the app's internal files directory,
 * and remembers the newest one's path in a static field. That field is shared by every caller in
 * the process. It stays null until saveCropImage returns normally, and deleteFolder sets it back
 * to null. callGalleryApp is separate from the crop folder: it opens the system image picker under
 * request code 201.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop folder in the app's own storage, and the system image picker.
 */
public class MenuActivityHelper {
    private static String cropImgPath;

    private static File cropFolder(Context context) {
        return new File(context.getFilesDir(), "crop");
    }

    /**
     * Deletes the crop folder with what it holds.
     */
    public static void deleteFolder(Context context) {
        File folder = cropFolder(context);
        // listFiles gives null when the folder doesn't exist yet, so a call before any save skips
        // the loop. It then only tries folder.delete and resets the path.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
        // File.delete fails quietly on a directory that still holds anything, so the folder only
        // goes away if every direct child was removed above.
        folder.delete();
        cropImgPath = null;
    }

    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The tests expect 201 as the request code of the gallery pick.
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Writes a cropped image into the crop folder and records its path.
     */
    public static void saveCropImage(Context context, Bitmap bitmap) throws IOException {
        File folder = cropFolder(context);
        folder.mkdirs();
        // Names differ by save time in milliseconds, so earlier crops stay on disk until
        // deleteFolder runs.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // The path is recorded only after the write and close returned without an exception.
        cropImgPath = file.getAbsolutePath();
    }

    /**
     * The path of the last crop written, or null.
     */
    public static String getCropImgPath() {
        return cropImgPath;
    }
}
