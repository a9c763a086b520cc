// Stand-in for the andbase library (com.andbase.library): toasts.
package com.andbase.library.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

    /** Shows the text in a short toast. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
