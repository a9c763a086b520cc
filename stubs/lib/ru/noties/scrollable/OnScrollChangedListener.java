// Stand-in for the Scrollable library (ru.noties.scrollable): scroll position listener.
package ru.noties.scrollable;

/** Told each time ScrollableLayout's scroll position changes. */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
