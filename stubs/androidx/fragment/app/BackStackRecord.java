package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX BackStackRecord, the fragment transaction: records add and replace
 * operations and runs them on commit.
 */
public class BackStackRecord {
    public final FragmentManager manager;
    public final List<Object[]> ops = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /** opcmd 1 adds, 2 replaces. */
    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Object[]{containerViewId, fragment, tag, opcmd});
    }

    /** Runs the operations now. */
    public int commit() {
        for (Object[] op : ops) {
            manager.add((Fragment) op[1], (Integer) op[0], (String) op[2], (Integer) op[3] == 2);
        }
        ops.clear();
        return -1;
    }
}
