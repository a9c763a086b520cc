// Stand-in for the andbase library (com.andbase.library): a dialog around a view.
package com.andbase.library.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows one view in a dialog at a gravity, and closes it again.
 */
public class AbDialogUtil {

    private static Dialog dialog;

    /** Shows the view (inflated with an activity context) in a dialog placed at gravity. */
    public static Dialog showDialog(View view, int gravity) {
        removeDialog(view.getContext());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new Dialog(view.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
        return dialog;
    }

    /** Closes the dialog that showDialog opened, if one is open. */
    public static void removeDialog(Context context) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
