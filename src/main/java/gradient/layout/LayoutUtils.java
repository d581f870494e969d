/*
 * Converts dp to pixels and places colour stops from a StopLayoutConfig. getStopPosition picks the
 * start edge for horizontal layouts and the end edge for vertical ones. getItemStart and
 * getItemEnd then use getItemOffset along the main axis and a size-based inset across it, each
 * adding its own padding. The class also holds two request helpers: one decides whether an HTTP
 * method carries a body, and one joins a path and a query.
 */
package gradient.layout;

import android.content.res.Resources;
import android.util.TypedValue;

import app.camera.util.ui.stops.core.config.model.StopLayoutConfig;
import app.camera.util.ui.stops.core.config.model.Orientation;
import app.camera.util.ui.stops.core.anim.mode.DropMode;

import f.r;

public class LayoutUtils {

    /**
     * Uses the system display metrics, not a context's, and the cast truncates: 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(int dpValue){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
    }

    @SuppressWarnings("Duplicates")
    public static int getStopPosition(StopLayoutConfig stopLayoutConfig, int index) {
        if (stopLayoutConfig == null) {
            return 0;
        } else if (stopLayoutConfig.getOrientation() == Orientation.HORIZONTAL) {
            return getItemStart(stopLayoutConfig, index);
        } else {
            return getItemEnd(stopLayoutConfig, index);
        }
    }

    @SuppressWarnings("Duplicates")
    public static int getItemOffset(StopLayoutConfig stopLayoutConfig, int index) {
        final int count = stopLayoutConfig.count;
        final int size = stopLayoutConfig.size;
        final int spacing = stopLayoutConfig.spacing;
        final int gap = stopLayoutConfig.gap;

        int position = 0;
        for (int i = 0; i < count; ++i) {
            final int childSize = size + (spacing / 2);
            final int nextPos = position + childSize;
            if (index == i) {
                return nextPos;
            }

            position = nextPos + size + gap + (spacing / 2);
        }
        if (stopLayoutConfig.getDropMode() == DropMode.DROP) {
            position += size * 2;
        }
        return position;
    }

    /**
     * Horizontal gives the main-axis offset for the index. Vertical ignores the index and uses the
     * cross-axis inset: size, or 3*size in DROP mode (size 20 gives 60). paddingStart is then
     * added.
     */
    public static int getItemStart(StopLayoutConfig stopLayoutConfig, int index) {
        if (stopLayoutConfig == null) {
            return 0;
        }
        int offset;
        if (stopLayoutConfig.getOrientation() == Orientation.HORIZONTAL) {
            offset = getItemOffset(stopLayoutConfig, index);
        } else {
            offset = stopLayoutConfig.size;
            if (stopLayoutConfig.getDropMode() == DropMode.DROP) {
                offset = offset * 3;
            }
        }
        return offset + stopLayoutConfig.paddingStart;
    }

    /**
     * Mirrors getItemStart with the axes swapped and paddingEnd added; horizontal uses the
     * index-free inset (size, tripled in DROP mode).
     */
    public static int getItemEnd(StopLayoutConfig stopLayoutConfig, int index) {
        if (stopLayoutConfig == null) {
            return 0;
        }
        int offset;
        if (stopLayoutConfig.getOrientation() == Orientation.HORIZONTAL) {
            offset = stopLayoutConfig.size;
            if (stopLayoutConfig.getDropMode() == DropMode.DROP) {
                offset = offset * 3;
            }
        } else {
            offset = getItemOffset(stopLayoutConfig, index);
        }

        return offset + stopLayoutConfig.paddingEnd;
    }

    public static boolean hasRequestBody(String method) {
        // The match is exact and case-sensitive, so "get" counts as having a body; a null method
        // throws.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static String buildUrlWithQuery(r url) {
        String path = url.e();
        String query = url.g();
        // The query is appended after '?' only when url.g() is not null; an empty query still adds
        // the '?'.
        return query != null?path + '?' + query:path;
    }

}
