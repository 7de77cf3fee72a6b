// Stand-in for the scrollable library: asks the content whether it can still scroll.
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
