// Stand-in for the andbase library (com.andbase.library): view sizes.
package com.andbase.library.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class AbViewUtil {

    /** dp to pixels on this screen. */
    public static float dip2px(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    /** The view's height: measured from its layout params (a fixed height) or its content. */
    public static int getViewHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int h = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), h);
        return view.getMeasuredHeight();
    }
}
