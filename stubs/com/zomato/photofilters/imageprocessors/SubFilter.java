// Stand-in for the photo filter library's sub filter (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a Filter: changes the mutable bitmap in place and returns it.
 */
public interface SubFilter {
    Bitmap process(Bitmap bitmap);
}
