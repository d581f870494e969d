package b.x.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidX SwipeRefreshLayout (androidx.swiperefreshlayout, R8 name b.x.a.e): a frame
 * around one scrolling child; pulling down while the child is at its top starts a refresh.
 */
public class e_2 extends FrameLayout {

    /** OnRefreshListener. */
    public interface h_2 {
        default void a() {
        }
    }

    public int[] colorScheme;
    public h_2 refreshListener;
    public boolean refreshing;
    private float downY;

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** canChildScrollUp. */
    public boolean a() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }

    public void setColorSchemeColors(int... colors) {
        colorScheme = colors;
    }

    public void setOnRefreshListener(h_2 listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !a()) {
            setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.a();
            }
        }
        return false;
    }
}
