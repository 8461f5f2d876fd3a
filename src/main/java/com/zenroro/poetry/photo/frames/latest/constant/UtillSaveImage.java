/*
 * Saves a finished bitmap where other apps can see it: a JPEG in a folder named by the app_name
 * string under the public Pictures directory, followed by a media scan of that single path.
 */
package com.zenroro.poetry.photo.frames.latest.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.zenroro.poetry.photo.frames.latest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtillSaveImage {
    /**
     * Writes the bitmap as a JPEG named by date and time into the app's folder under the public
     * Pictures directory and hands it to the media scanner.
     */
    public static void saveReal(Bitmap bitmap, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        folder.mkdirs();
        // The pattern has one-second resolution, so two saves within the same second share a name
        // and the later write replaces the earlier file.
        File file = new File(folder, "Frame_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
