/*
 * Abstract base for fragments in a scrollable container: subclasses supply a tab title and tag and
 * answer the container's scroll and fling callbacks.
 */
package com.selrano.paizhuli.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public abstract class BaseScrollFragment extends Fragment implements CanScrollVerticallyDelegate, OnFlingOverListener {

    public abstract CharSequence getTitle(Resources resources);
    public abstract String getSelfTag();

    @SuppressWarnings({"unchecked", "unused"})
    protected <V> V findView(View rootView, int resId) {
        return (V) rootView.findViewById(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
