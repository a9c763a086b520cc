// Stand-in for the Scrollable library (ru.noties.scrollable): fling hand-over listener.
package ru.noties.scrollable;

/** Gets the rest of a fling that went past ScrollableLayout's end: distance y over duration ms. */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
