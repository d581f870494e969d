package b.m.b;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX BackStackRecord, the fragment transaction (R8 name b.m.b.a): records add
 * and replace operations and runs them on commit.
 */
public class a_2 {
    public final r manager;
    public final List<Object[]> ops = new ArrayList<>();

    public a_2(r manager) {
        this.manager = manager;
    }

    /** doAddOp: opcmd 1 adds, 2 replaces. */
    public void f(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Object[]{containerViewId, fragment, tag, opcmd});
    }

    /** commit: runs the operations now. */
    public int d() {
        for (Object[] op : ops) {
            manager.add((Fragment) op[1], (Integer) op[0], (String) op[2], (Integer) op[3] == 2);
        }
        ops.clear();
        return -1;
    }
}
