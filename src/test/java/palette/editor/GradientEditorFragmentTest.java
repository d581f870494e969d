package palette.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.camera.util.Palette;
import c.f.a.a.f_2;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GradientEditorFragmentTest {
    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    public static class Host extends b.b.c.h_2 implements GradientEditorFragment.EditorCallbacks {
        final GradientEditorFragment fragment = new GradientEditorFragment();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container);
            setContentView(container);
            fragment.palette = new Palette().new Entry("Night", COLORS.clone());
            b.m.b.a_2 transaction = new b.m.b.a_2(x());
            transaction.f(R.id.container, fragment, "fragment", 2);
            transaction.d();
        }

        public void onSave() {
        }

        public void onDelete() {
        }

        public void onReset() {
        }
    }

    private final Host host = Robolectric.buildActivity(Host.class).setup().get();
    private final GradientEditorFragment fragment = host.fragment;
    private final ColorStopAdapter adapter = (ColorStopAdapter) fragment.getStopAdapter();

    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        collect(fragment.dragListView.getRecyclerView(), rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        if (view.getId() == R.id.item_layout && view.getVisibility() != View.GONE) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private int[] preview() {
        return ((GradientDrawable) fragment.gradientPreview.getDrawable()).getColors();
    }

    @Test
    public void tapOnAStopPicksItsColour() {
        assertEquals("Night", fragment.nameInput.getText().toString());
        assertArrayEquals(COLORS, preview());
        rows().get(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        f_2 picker = (f_2) host.x().fragments.get(1);
        assertEquals("ffff0000", picker.hexInput.getText().toString());

        picker.hexInput.setText("80123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0x80123456, adapter.getColors()[1]);
        assertEquals(0x80123456, preview()[1]);
        assertTrue(adapter.modified);
        assertEquals(1, host.x().fragments.size());
    }

    @Test
    public void addStopAddsYellowStopsUpToTen() {
        for (int i = 0; i < 7; i++) {
            host.findViewById(R.id.addStopButton).performClick();
        }
        assertEquals(10, adapter.a());
        assertEquals(10, rows().size());
        assertEquals(0xFFFFFF00, preview()[9]);
        assertEquals("Up to ten stops are allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.modified);
    }

    @Test
    public void draggingAStopReordersTheGradient() {
        View row = rows().get(0);
        View handle = row.findViewById(R.id.image);
        int height = row.getHeight();
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5 + height, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5 + 2 * height, 0));

        int[] moved = {0xFFFF0000, 0xFF00FF00, 0xFF000000, 0xFF0000FF};
        assertArrayEquals(moved, adapter.getColors());
        assertArrayEquals(moved, preview());
    }
}
