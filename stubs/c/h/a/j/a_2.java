package c.h.a.j;

/**
 * Stand-in for DragListView's swipe.ListSwipeHelper (R8 name c.h.a.j.a): only holds the swipe
 * listener type; this list does not swipe.
 */
public class a_2 {
    /** OnSwipeListenerAdapter. */
    public static class d_2 {
    }
}
