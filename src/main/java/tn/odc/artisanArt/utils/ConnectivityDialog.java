/*
 * Shows the no-connection alert through one shared instance. That instance keeps the last dialog
 * it built, so calling show() again while that dialog is still up does nothing.
 */
package tn.odc.artisanArt.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import tn.odc.artisanArt.R;

/**
 * Tells the user that there is no internet connection. Only one such dialog is shown at a time.
 */
public class ConnectivityDialog {
    private static ConnectivityDialog instance;
    private AlertDialog dialog;

    public static synchronized ConnectivityDialog getInstance() {
        if (instance == null)
            instance = new ConnectivityDialog();
        return instance;
    }

    public void show(Context context) {
        // A null context, or an activity that is finishing, gets no dialog, because the dialog
        // would belong to a screen that is closing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.no_connection)
                .setMessage(R.string.utils_no_connection_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }
}
