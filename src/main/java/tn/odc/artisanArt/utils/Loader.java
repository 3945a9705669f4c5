package tn.odc.artisanArt.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import tn.odc.artisanArt.R;

/**
 * The one waiting dialog of the app. show() may be called while it is already showing: it then
 * stays up (same screen) or moves to the new screen.
 */
public class Loader {
    private static Loader instance;
    private ProgressDialog dialog;
    private Context owner;

    public static synchronized Loader getInstance() {
        if (instance == null)
            instance = new Loader();
        return instance;
    }

    public void show(Context context) {
        if (dialog != null && dialog.isShowing()) {
            if (owner == context)
                return;
            dismiss();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        owner = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.wait));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        // A dialog whose screen is already gone has no window left to remove.
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().getWindowToken() != null)
            dialog.dismiss();
        dialog = null;
        owner = null;
    }
}
