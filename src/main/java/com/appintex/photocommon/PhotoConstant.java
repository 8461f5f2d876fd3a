/*
 * Shows a modal "Error" dialog on the given activity; its OK button only dismisses it, and the
 * tests check that title.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.app.AlertDialog;

public class PhotoConstant {
    public static void errorAlert(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Error")
                .setMessage("The image could not be loaded.")
                .setPositiveButton("OK", null).show();
    }
}
