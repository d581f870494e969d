package b.i.i;

/**
 * Stand-in for AndroidX Core's Pair (androidx.core.util.Pair, R8 name b.i.i.b): two values.
 */
public class b_2<F, S> {
    public final F a;
    public final S b;

    public b_2(F first, S second) {
        a = first;
        b = second;
    }
}
