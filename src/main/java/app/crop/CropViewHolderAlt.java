/*
 * Holds a UCropView in a final field as a CropViewListener; it declares no methods of its own.
 */
package app.crop;

import com.yalantis.ucrop.view.UCropView;

import app.common.core.callback.CropViewListener;

public class CropViewHolderAlt implements CropViewListener {

    public final UCropView cropView;

    public CropViewHolderAlt(final UCropView cropView) {
        this.cropView = cropView;
    }

}
