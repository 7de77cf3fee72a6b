// Stand-in for the scrollable library: told the distance a fling goes on past the layout's end.
package ru.noties.scrollable;

public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
