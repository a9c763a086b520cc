// Stand-in for the Scrollable library (ru.noties.scrollable): asks whether the inner content scrolls.
package ru.noties.scrollable;

/** Tells ScrollableLayout whether its inner content can still scroll in a direction (-1 up, 1 down). */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
