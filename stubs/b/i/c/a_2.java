package b.i.c;

import android.content.Context;

/**
 * Stand-in for AndroidX Core's ContextCompat (R8 name b.i.c.a): the colour lookup.
 */
public class a_2 {
    /** getColor. */
    public static int b(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
