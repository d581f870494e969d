package com.woxthebox.draglistview.swipe;

/**
 * Stand-in for DragListView's swipe.ListSwipeHelper: only holds the swipe
 * listener type; this list does not swipe.
 */
public class ListSwipeHelper {
    public static class OnSwipeListenerAdapter {
    }
}
