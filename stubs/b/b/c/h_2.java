package b.b.c;

/**
 * Stand-in for AndroidX AppCompatActivity (R8 name b.b.c.h_2), which can't be had here: a
 * FragmentActivity whose support action bar is the platform one.
 */
public class h_2 extends b.m.b.e_2 {
    /** getSupportActionBar: never null; wraps the platform action bar, which may be missing. */
    public a_2 D() {
        return new a_2(this);
    }
}
